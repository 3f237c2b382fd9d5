/*
 * Holds DB2 install SQL; setDb2 stores the text through setSql.
 */
package com.ibm.wsam.update.action.updateDB;

public class Db2Sql extends SqlBase {

	private static final long serialVersionUID = 6475470482403535943L;

public void setDb2( String sql ) {
      setSql( sql );
   }
}

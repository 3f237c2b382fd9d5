/*
 * Holds DB2 uninstall SQL; setDb2Uninstall stores the text through setSql.
 */
package com.ibm.wsam.update.action.updateDB;

public class Db2UninstallSql extends SqlBase {

	private static final long serialVersionUID = 6985563948568373770L;

public void setDb2Uninstall( String sql ) {
      setSql( sql );
   }
}

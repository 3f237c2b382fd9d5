/*
 * Holds Oracle install SQL; setOracle stores the text through setSql.
 */
package com.ibm.wsam.update.action.updateDB;

public class OracleSql extends SqlBase {

	private static final long serialVersionUID = 8803340369153898436L;

public void setOracle( String sql ) {
      setSql( sql );
   }
}

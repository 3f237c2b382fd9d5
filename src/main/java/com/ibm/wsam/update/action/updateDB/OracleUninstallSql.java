/*
 * Holds Oracle uninstall SQL; setOracleUninstall stores the text through setSql.
 */
package com.ibm.wsam.update.action.updateDB;

public class OracleUninstallSql extends SqlBase {

	private static final long serialVersionUID = 2450886752895363465L;

public void setOracleUninstall( String sql ) {
      setSql( sql );
   }
}

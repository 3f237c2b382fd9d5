/*
 * Serializable holder for one SQL text and an alreadyAppliedRC string. It is the shared base of
 * the DB2 and Oracle install and uninstall holders, whose vendor-named setters all feed setSql.
 */
package com.ibm.wsam.update.action.updateDB;

import java.io.Serializable;

public class SqlBase implements Serializable {
	private static final long serialVersionUID = -7277599516988431417L;
	private String sql;	
	private String alreadyAppliedRC;
	
    public void setAlreadyAppliedRC( String alreadyAppliedRC ) {
       this.alreadyAppliedRC = alreadyAppliedRC;
    }

    public String getAlreadyAppliedRC(  ) {
       return alreadyAppliedRC;
    }	
	
	public String getSql() {
		return sql;
	}
	public void setSql( String sql ) {
		this.sql = sql;
	}
}

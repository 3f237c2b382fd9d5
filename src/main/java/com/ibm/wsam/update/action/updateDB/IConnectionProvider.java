/*
 * Abstracts opening a JDBC Connection from a driver class name, URL, user and password, so callers
 * can plug in their own lookup.
 */
package com.ibm.wsam.update.action.updateDB;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionProvider {
   public Connection getConnection( String driverName, String url, String user, String password ) throws SQLException, ClassNotFoundException;
}

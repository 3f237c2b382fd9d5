package com.ibm.wsam.update.action.updateDB.alien;

import com.ibm.wsam.update.action.updateDB.IConnectionProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the JDBC connection of updateDB. Built into alien.jar, not the installer's class path: AlienLoader loads it
 * together with the driver jars of JDBC_DRIVER_JAR, so DriverManager lets it use the driver those jars hold.
 */
public class ConnectionProvider implements IConnectionProvider {
    /**
     * Loading the driver class registers it, and DriverManager only hands out drivers visible to
     * this class's loader, which is why this class lives in alien.jar.
     */
    public Connection getConnection( String driverName, String url, String user, String password ) throws SQLException, ClassNotFoundException {
        Class.forName( driverName );
        return DriverManager.getConnection( url, user, password );
    }
}

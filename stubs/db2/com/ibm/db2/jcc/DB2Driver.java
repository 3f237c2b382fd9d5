/* Stand-in for the IBM DB2 JDBC driver (db2jcc.jar): only what a JDBC user calls.
   A URL jdbc:db2://host:port/DB is served by the H2 database server listening at host:port (database DB, in
   DB2 mode); H2's driver comes from h2.jar beside this jar on the driver class path. The SQL errors below
   are reported with DB2's SQLCODE and SQLSTATE, the others as H2 reports them. */
package com.ibm.db2.jcc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {
    private static final String PREFIX = "jdbc:db2://";

    /** H2 error code, DB2 SQLCODE, SQLSTATE */
    private static final String[][] CODES = {
        { "42101", "-601", "42710" },   // the object already exists
        { "42104", "-204", "42704" },   // undefined table
        { "42102", "-204", "42704" },
        { "42122", "-206", "42703" },   // undefined column
        { "23505", "-803", "23505" },   // duplicate key
    };

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Driver h2;
        try {
            h2 = (Driver) Class.forName("org.h2.Driver", true, DB2Driver.class.getClassLoader()).newInstance();
        } catch (Exception e) {
            throw new SQLException("H2 driver (h2.jar) not found: " + e, "08001", -4499);
        }
        String address = url.substring(PREFIX.length());
        int slash = address.indexOf('/');
        String h2Url = "jdbc:h2:tcp://" + address.substring(0, slash) + "/./" + address.substring(slash + 1) + ";MODE=DB2";
        try {
            return (Connection) wrap(h2.connect(h2Url, info), Connection.class);
        } catch (SQLException e) {
            throw db2(e);
        }
    }

    /** The connection and its statements, with DB2's codes on their SQL errors */
    private static Object wrap(final Object target, Class type) {
        return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                try {
                    Object result = m.invoke(target, args);
                    return result != null && Statement.class.isAssignableFrom(m.getReturnType()) ? wrap(result, m.getReturnType()) : result;
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof SQLException ? db2((SQLException) e.getCause()) : e.getCause();
                }
            }
        });
    }

    private static SQLException db2(SQLException e) {
        for (int i = 0; i < CODES.length; i++) {
            if (String.valueOf(e.getErrorCode()).equals(CODES[i][0])) {
                return new SQLException(e.getMessage(), CODES[i][2], Integer.parseInt(CODES[i][1]), e);
            }
        }
        return e;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX) && url.indexOf('/', PREFIX.length()) > 0;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 4;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() {
        return Logger.getLogger(DB2Driver.class.getName());
    }
}

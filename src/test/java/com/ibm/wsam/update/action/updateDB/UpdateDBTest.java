/*
 * Integration tests for the updateDB action on a managing server product whose setenv.sh points a
 * DB2 JDBC URL at an H2 TCP server. setUp starts the server, creates the ROLES table, builds the
 * product and writes setenv.sh and the update properties. Each test builds a fix pack from
 * updateDB actions with update, runs silentUpdate through run, ok or failure, and inspects the
 * database with sql and tables. tearDown stops the server after each test.
 */
package com.ibm.wsam.update.action.updateDB;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * updateDB on a managing server product whose database is DB2 (the stand-in serving H2), as silentUpdate.sh runs it
 * from the installer's directory, where alien.jar is.
 */
public class UpdateDBTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The db2 statements here end with a semicolon and a newline; with a DB2 driver the tables
     * afterwards are ROLES and T only, so the oracle part does not run.
     */
    static final String T = "<updateDB><db2>CREATE TABLE T (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20));\n"
            + "INSERT INTO T VALUES (1, 'one');\nINSERT INTO T VALUES (2, 'two');</db2>"
            + "<oracle>CREATE TABLE ORA (ID INTEGER)</oracle><db2Uninstall>DROP TABLE T</db2Uninstall></updateDB>";

    /** creates ROLES again: DB2's -601 (SQLSTATE 42710) is taken as already applied */
    static final String ROLES = "<updateDB><db2 alreadyAppliedRC='-803 -601:42710'>CREATE TABLE ROLES (ROLEID INTEGER)\n"
            + "INSERT INTO ROLES VALUES (9)</db2><db2Uninstall>DROP TABLE ROLES</db2Uninstall></updateDB>";

    Server db;
    File product;
    File props;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, read later through getPort; -ifNotExists lets a connection
        // create the AMDB database.
        db = Server.createTcpServer("-tcpPort", "0", "-baseDir", tmp.newFolder("db").getPath(), "-ifNotExists").start();
        // prepareInstall checks the connection with the ROLES table, so the table must exist
        // before the product runs.
        sql("CREATE TABLE ROLES (ROLEID INTEGER)");
        product = msProduct(tmp.newFolder("product"), "7.1.0.2");
        // This password matches the one sql uses, so the product and the test both connect as
        // db2inst1.
        setenv("com.ibm.db2.jcc.DB2Driver", "secret");
        props = properties(new File(tmp.getRoot(), "p.properties"), "product.location=" + product,
                "updates.location=" + tmp.newFolder("updates"), "internal.skipis=yes", "uninstall.updates=last");
    }

    @After
    public void tearDown() {
        db.stop();
    }

    void setenv(String driver, String password) throws Exception {
        // The URL uses the server's actual port, so setenv must be written after the server
        // starts; the two driver jars are joined with the platform path separator.
        write(new File(product, "bin/setenv.sh"), "APPSERVER=was\nINSTALL_VE=false\nJDBC_USER=db2inst1\n"
                + "JDBC_PASSWORD=" + password + "\nJDBC_DRIVER_NAME=" + driver + "\n"
                + "JDBC_DRIVER_URL=jdbc:db2://localhost:" + db.getPort() + "/AMDB\nJDBC_DRIVER_JAR="
                + new File("target/db2/db2jcc-standin.jar").getAbsolutePath() + File.pathSeparator
                + new File("target/db2/h2.jar").getAbsolutePath() + "\n");
    }

    /** runs a statement in the product's database; a query gives the values of its first column */
    List sql(String statement) throws SQLException {
        // Connects straight to H2 over TCP as db2inst1.
        Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + db.getPort() + "/./AMDB", "db2inst1", "secret");
        List values = new ArrayList();
        try {
            // execute returns true only when the statement gives a result set; the query is then
            // run a second time to read its rows, so other statements run only once.
            if (c.createStatement().execute(statement)) {
                for (ResultSet rs = c.createStatement().executeQuery(statement); rs.next();) {
                    values.add(rs.getString(1));
                }
            }
        } finally {
            c.close();
        }
        return values;
    }

    String tables() throws SQLException {
        // Public tables sorted by name, for example [ROLES, T].
        return sql("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY 1").toString();
    }

    void update(String actions) throws Exception {
        updatePackage(new File(tmp.getRoot(), "updates/fp3.update"), "<updates><header updateVersion='7.1.0.3'/>"
                + "<update version='7.1.0.2'/><update version='7.1.0.3'><actions>" + actions + "</actions></update></updates>");
    }

    Result run(String action) throws Exception {
        // The installer is run from target/installer, not from the test folder.
        return silentUpdate(new File("target/installer").getAbsoluteFile(), action, props.getPath());
    }

    void ok(String action) throws Exception {
        Result r = run(action);
        assertEquals(r.toString(), 0, r.exitCode);
    }

    String failure(String action) throws Exception {
        Result r = run(action);
        assertEquals(r.toString(), 1, r.exitCode);
        return r.out;
    }

    @Test
    public void installRunsTheDb2SqlAndUninstallItsUninstallSql() throws Exception {
        update(T);
        ok("-prepareInstall");
        ok("-install");
        // Both inserts of T ran, and ORA is absent from the table list.
        assertEquals("[one, two]", sql("SELECT NAME FROM T ORDER BY ID").toString());
        assertEquals("[ROLES, T]", tables());

        ok("-prepareUninstall");
        ok("-uninstall");
        // Uninstall dropped T and left ROLES from setUp.
        assertEquals("[ROLES]", tables());
    }

    @Test
    public void prepareChecksTheConnectionWithTheRolesTable() throws Exception {
        update(T);
        // Without ROLES, prepareInstall fails its connection check.
        sql("DROP TABLE ROLES");
        String out = failure("-prepareInstall");
        assertTrue(out, out.contains("Failed: Error during the DB connection check: "));
    }

    @Test
    public void theDriverNameChoosesTheSql() throws Exception {
        update(T);
        // The H2 driver name matches no vendor, so install fails and names the driver.
        setenv("org.h2.Driver", "secret");
        String out = failure("-install");
        assertTrue(out, out.contains("Unknown DB vendor. Driver type: org.h2.Driver"));
    }

    @Test
    public void aStatementFailingWithAnAlreadyAppliedCodeMarksTheActionApplied() throws Exception {
        update(ROLES + T);
        ok("-install");
        // CREATE TABLE ROLES fails because setUp made the table; the INSERT after it does not run,
        // so ROLES stays empty, while T is still created.
        assertEquals("[]", sql("SELECT ROLEID FROM ROLES").toString());
        assertEquals("[ROLES, T]", tables());

        ok("-uninstall");
        // Uninstall drops T but leaves ROLES, so the already applied action's DROP TABLE ROLES
        // does not run.
        assertEquals("[ROLES]", tables());
    }

    @Test
    public void anotherFailureFailsTheInstallAndRollsBack() throws Exception {
        // The third action inserts into T and then fails on the missing NOPE table.
        update(T + ROLES + "<updateDB><db2>INSERT INTO T VALUES (3, 'three')\nINSERT INTO NOPE VALUES ('cpu', {d '2024-12-25'})</db2></updateDB>");
        String out = failure("-install");
        assertTrue(out, out.contains("Error updating DB. SQL: INSERT INTO NOPE VALUES ('cpu', {d '2024-12-25'})"));
        assertTrue(out, out.contains("Doing rollback"));
        // After the rollback only ROLES from setUp is left; T is gone.
        assertEquals("[ROLES]", tables());
    }

    @Test
    public void updateDbFalseSkipsTheDatabase() throws Exception {
        update(T);
        sql("DROP TABLE ROLES");
        // The properties are rewritten with updateDb=false; with ROLES dropped, install still
        // succeeds and creates no table, so neither the check nor the SQL ran.
        properties(props, "product.location=" + product, "updates.location=" + tmp.getRoot() + "/updates",
                "internal.skipis=yes", "updateDb=false");
        ok("-install");
        assertEquals("[]", tables());
    }

    @Test
    public void anEncryptedPasswordIsDecrypted() throws Exception {
        update(T);
        // setenv.sh gets the password encrypted with AMCryptoManager; install succeeding with data
        // in T shows it was decrypted before connecting.
        setenv("com.ibm.db2.jcc.DB2Driver", AMCryptoManager.getInstance().encrypt("secret"));
        ok("-install");
        assertEquals("[one, two]", sql("SELECT NAME FROM T ORDER BY ID").toString());
    }

    @Test
    public void alreadyAppliedCodesMatchTheCodeAndAGivenState() {
        // The action's parts are null because only its inner DBError class is used.
        Action action = new Action(null, null, null, null);
        SQLException exists = new SQLException("exists", "42710", -601);
        // A code with a state matches an error that has both; a code alone matches any state; a
        // different state or code does not match.
        assertTrue(action.new DBError("-601:42710").equals(action.new DBError(exists)));
        assertTrue(action.new DBError("-601").equals(action.new DBError(exists)));
        assertFalse(action.new DBError("-601:42000").equals(action.new DBError(exists)));
        assertFalse(action.new DBError("-803:42710").equals(action.new DBError(exists)));
    }
}

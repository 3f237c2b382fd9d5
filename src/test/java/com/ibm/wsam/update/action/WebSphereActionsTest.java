/*
 * Runs fix pack installs in a separate JVM against a product whose setenv.sh enables VE, with a
 * wasHome whose bin/wsadmin.sh records the arguments of each call in wsadmin.calls. The updateVe
 * tests compare those lines with the expected command lines: a connection check, then one
 * updateEar call per ear. They also cover a failure with its rollback, settings that rename or
 * skip applications, and an empty updateVe. removeEmptyAmHome is checked with VE on and off.
 * Dc.runJacl, GlobalSecurityParser and ServersProperties are called directly.
 */
package com.ibm.wsam.update.action;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.ServersProperties;
import com.ibm.wsam.update.controller.UpdateContextImpl;
import com.ibm.wsam.update.controller.dc.Server;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * updateVe, removeEmptyAmHome and GlobalSecurityParser, against the wsadmin stand-in.
 */
public class WebSphereActionsTest {
    /**
     * setUp creates the product and the was home in this per-test folder, so wsadmin.calls starts
     * absent in each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Tests may replace product with another one before calling install, which always reads the
     * current field.
     */
    File product;
    /**
     * The bin folder of the was home, where wsadmin.sh keeps its call records.
     */
    File bin;

    static final String HEAD = "<updates><header updateVersion='7.1.0.3' updateTitle='FP3'/><update version='7.1.0.2'/>"
            + "<update version='7.1.0.3'><actions>";
    /**
     * Two ears, applications one and two, whose files are relative to the product location.
     */
    static final String VE = HEAD + "<updateVe><ear appName='one' file='ve/one.ear'/><ear appName='two' file='ve/two.ear'/>"
            + "</updateVe></actions></update></updates>";

    @Before
    public void setUp() throws Exception {
        product = veProduct("product", "INSTALL_VE=true\nWAS_VER=7.0.0.9\n");
        // wasHome returns the was folder; its bin subfolder is kept.
        bin = new File(wasHome(tmp.newFolder("was")), "bin");
    }

    File veProduct(String name, String settings) throws Exception {
        File dir = msProduct(tmp.newFolder(name), "7.1.0.2");
        // Rewrites the setenv.sh that msProduct wrote, so the given settings follow APPSERVER=was.
        write(new File(dir, "bin/setenv.sh"), "APPSERVER=was\n" + settings);
        write(new File(dir, "ve/one.ear"), "1");
        write(new File(dir, "ve/two.ear"), "2");
        return dir;
    }

    /**
     * Packs the update into a fresh updates folder, writes the properties with the product, the
     * updates folder and the was home, appends the extra settings and runs -install in a child
     * JVM. The result is returned unchecked so tests can expect failures.
     */
    Result install(String updateXml, String... settings) throws Exception {
        File updates = tmp.newFolder();
        updatePackage(new File(updates, "fp3.update"), updateXml);
        List lines = new ArrayList(Arrays.asList(new String[] { "product.location=" + product,
                "updates.location=" + updates, "internal.skipis=yes", "updateVe.wasHome=" + bin.getParent() }));
        lines.addAll(Arrays.asList(settings));
        File props = properties(tmp.newFile(), (String[]) lines.toArray(new String[0]));
        return silentUpdate(tmp.getRoot(), "-install", props.getPath());
    }

    String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    List calls() throws Exception {
        File calls = new File(bin, "wsadmin.calls");
        // No file means wsadmin was never called, which gives an empty list.
        return calls.exists() ? Arrays.asList(read(calls).split("\n")) : new ArrayList();
    }

    String prepared(String script) throws Exception {
        // The "-f" fragment for a script copied under the product's update/tmp/prepare, with its
        // canonical path and a trailing space, as it appears in a recorded call.
        return "-f " + new File(product, "update/tmp/prepare/" + script).getCanonicalPath() + " ";
    }

    String ear(String name) throws Exception {
        return new File(product, "ve/" + name).getCanonicalPath() + " ";
    }

    @Test
    public void updateVeChecksTheConnectionThenDeploysEachEar() throws Exception {
        Result r = install(VE, "updateVe.was.soap.host=localhost", "updateVe.was.soap.port=8879",
                "updateVe.was.user=admin", "updateVe.was.password=s3cret", "updateVe.was.node=n1",
                "updateVe.was.server=s1");
        assertEquals(r.toString(), 0, r.exitCode);
        String soap = "-conntype SOAP -host localhost -port 8879 -user admin -password s3cret ";
        String target = "-node=n1 -server=s1 -connType=SOAP";
        // The connection check comes first, then one updateEar call per ear in the XML's order,
        // each ending with the target and the application name.
        assertEquals(Arrays.asList(new String[] { soap + prepared("checkwas.jacl") + target,
                soap + prepared("updateEar.jacl") + ear("one.ear") + target + " one",
                soap + prepared("updateEar.jacl") + ear("two.ear") + target + " two" }), calls());
        // wsadmin.2.script is the script given to the second call, the first updateEar.
        assertTrue(read(new File(bin, "wsadmin.2.script")).contains("$AdminApp install $ear"));

        File[] logs = new File(product, "logs/update").listFiles();
        String log = read(logs[0]);
        // The log shows the password argument masked, and neither the log nor the output contains
        // the password itself.
        assertTrue(log, log.contains("-password, ******, -f"));
        assertFalse(log.contains("s3cret"));
        assertFalse(r.out.contains("s3cret"));
    }

    @Test
    public void anItcamErrorFailsTheInstallAndTheRollbackRedeploys() throws Exception {
        // A call whose arguments match "two.ear" fails.
        write(new File(bin, "wsadmin.fail"), "two.ear");
        Result r = install(VE);
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.out, r.out.contains("Doing rollback\nRollback finished successfully\n"
                + "Failed: Failed to update application two with EAR " + ear("two.ear").trim()));
        List calls = calls();
        // Four calls: the check, one.ear, the failing two.ear, and the rollback's redeploy of
        // one.ear, which repeats call 1 exactly; no connection settings are given, so the type is
        // NONE.
        assertEquals(4, calls.size());
        assertEquals("-conntype NONE " + prepared("updateEar.jacl") + ear("one.ear") + "-connType=NONE one", calls.get(1));
        assertEquals(calls.get(1), calls.get(3));
        // The rollback leaves no update state.properties behind.
        assertFalse(new File(product, "update/state.properties").exists());
    }

    @Test
    public void commandLineOfWASPerformer() throws Exception {
        // WAS 6.0.2, with VE_EAR_NAME_one giving application one the extra name "first".
        write(new File(product, "bin/setenv.sh"), "APPSERVER=was\nINSTALL_VE=true\nWAS_VER=6.0.2\nVE_EAR_NAME_one=first\n");
        write(new File(product, "ve/help.ear"), "h");
        Result r = install(HEAD + "<updateVe><ear appName='one' file='ve/one.ear'/><ear appName='two' file='ve/two.ear'/>"
                + "<ear appName='gone' file='ve/gone.ear'/><ear appName='help-was61' file='ve/help.ear'/>"
                + "<ear appName='help-others' file='ve/help.ear'/></updateVe></actions></update></updates>",
                "updateVe.was.soap.port=8879", "updateVe.appName.two=myTwo");
        assertEquals(r.toString(), 0, r.exitCode);
        String jacl = "-conntype SOAP -port 8879 -user wasadmin " + prepared("updateEar.jacl");
        // Without settings the user defaults to wasadmin and no host is passed. one gets "first
        // one", two is renamed by updateVe.appName.two, gone has no ear file and is uninstalled,
        // help-was61 is skipped and help-others is deployed.
        assertEquals(Arrays.asList(new String[] { "-conntype SOAP -port 8879 -user wasadmin " + prepared("checkwas.jacl")
                + "-connType=SOAP", jacl + ear("one.ear") + "-connType=SOAP first one",
                jacl + ear("two.ear") + "-connType=SOAP myTwo", jacl + "uninstall -connType=SOAP gone",
                jacl + ear("help.ear") + "-connType=SOAP help-others" }), calls());
    }

    @Test
    public void anUpdateVeWithoutEarsDeploysNothing() throws Exception {
        Result r = install(HEAD + "<updateVe/></actions></update></updates>");
        assertEquals(r.toString(), 0, r.exitCode);
        // Without ears there is not even a connection check.
        assertEquals(0, calls().size());
    }

    @Test
    public void aServerTheLaunchCheckerSkipsIsNotProcessed() throws Exception {
        File dc = tmp.newFolder("dc");
        // One configured server, s1, under the DC product's _uninst/configured folder.
        write(new File(dc, "_uninst/configured/s1/dcInputs.txt"), "APP_SERVER_ID=s1\n");
        Properties input = new Properties();
        input.setProperty("product.location", dc.getPath());
        // checkLaunch rejects s1, so runJacl returns an empty list.
        assertEquals(0, Dc.runJacl(new UpdateContextImpl(input, false), "x.jacl", new Dc.GetArgs() {
            public boolean checkLaunch(Properties dcInput) {
                return false;
            }

            public ArrayList getArgs(Server server) {
                return new ArrayList();
            }
        }).size());
    }

    @Test
    public void removeEmptyAmHomeRunsItsScriptOnlyWhenVeIsInstalled() throws Exception {
        String action = HEAD + "<javaAction name='removeEmptyAmHome'/></actions></update></updates>";
        product = veProduct("noVe", "INSTALL_VE=false\n");
        // With VE off, the action finishes without any wsadmin call.
        assertEquals(0, install(action).exitCode);
        assertEquals(0, calls().size());

        product = veProduct("ve", "INSTALL_VE=true\n");
        Result r = install(action);
        assertEquals(r.toString(), 0, r.exitCode);
        // With VE on there is a single jython call, with no connection options beyond NONE and no
        // trailing space.
        assertEquals(Arrays.asList(new String[] { "-conntype NONE -lang jython " + prepared("removeEmptyAmHome.py").trim() }),
                calls());
        assertTrue(read(new File(bin, "wsadmin.1.script")).contains("AM_HOME"));
    }

    @Test
    public void globalSecurityParserPrintsTheSecurityState() throws Exception {
        // Pairs of the enabled value written to security.xml and the state that should be printed;
        // null means no security.xml at all, which should print -1.
        String[] states = { "true", "1", "false", "0", null, "-1" };
        for (int i = 0; i < states.length; i += 2) {
            File profile = tmp.newFolder();
            if (states[i] != null) {
                write(new File(profile, "config/cells/c1/security.xml"), "<?xml version='1.0'?>\n"
                        + "<security:Security xmi:version='2.0' appEnabled=\"false\" enabled=\"" + states[i] + "\">\n");
            }
            Result r = java(tmp.getRoot(), new ArrayList(),
                    "com.ibm.wsam.update.action.javaaction.custom.utils.GlobalSecurityParser", profile.getPath(), "c1");
            assertEquals(profile + " cell=c1 WAS Global Security " + states[i + 1] + "\n", r.out);
        }
    }

    @Test
    public void serversPropertiesFallBackToThePlainKey() {
        Properties input = new Properties();
        input.setProperty("connection.port", "1");
        // The key suffixed with cell, node and server overrides the plain key for that server
        // only.
        input.setProperty("connection.port.c.n.s", "2");
        ServersProperties props = new ServersProperties(input);
        assertEquals("2", props.getProperty("c", "n", "s", "connection.port", "0"));
        // Server t has no key of its own, so the plain key is used.
        assertEquals("1", props.getProperty("c", "n", "t", "connection.port", "0"));
        // With neither key present the given default comes back.
        assertEquals("0", props.getProperty("c", "n", "s", "connection.user", "0"));
    }
}

/*
 * Exercises data collector updates on OS/400 end to end, against fixture DC homes built under a
 * temporary root in setUp. The tests run the update tool through os400Update, or SwitchTool in its
 * own JVM through java; each returns a Result with an exit code, and the test then checks the
 * files left behind. Other tests call ConfiguredServers, Server and StringUtil directly. All tests
 * share the root field and the dcInput and instance helpers, which write the per-server input
 * files and configuredServers.xml entries that the code under test reads.
 */
package com.ibm.wsam.update.controller.dc;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.wsam.update.TestSupport.Result;
import com.ibm.wsam.update.controller.dc.config.ConfiguredServers;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.StringUtil;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data collectors on OS/400: a DC update installed onto a DC root, and the switch of a configured server
 * to another DC version by an outside tool.
 */
public class DataCollectorUpdateTest {
    /**
     * JUnit makes a new folder for each test method, so files written by one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The DC root, holding one directory per DC version; setUp sets it again before every test.
     */
    File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("dc");
        write(new File(dcHome(root, "7.1.0.1"), "itcamdc/etc/datacollector.properties"), "am.socket.port=1111\n");
        File home = dcHome(root, "7.1.0.2");
        write(new File(home, "itcamdc/etc/datacollector.properties"), "am.socket.port=7777\nkernel.rfs.address=old\n");
        write(new File(home, "toolkit/etc/cyn-cclog.properties"), "handler.file.maxFiles=9\n");
    }

    /**
     * Decodes the whole file as UTF-8; the EBCDIC cclog file is decoded by hand as Cp037 instead.
     */
    String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    String dcInput(String dcHome, String was) {
        return "RUNTIME_NAME=srv1\nAPP_SERVER_ID=srv1\nWS_SERVER_KEY=srv1\nWAS_BASEDIR=" + was + "\nWAS_HOME=" + was
                + "\nDC_HOME=" + dcHome + "\nITCAMDCHOME=" + dcHome + "\nRUNTIME_DIR=" + dcHome + "/runtime/srv1"
                + "\nAPP_SERVER_NAME=cells/c1/nodes/n1/servers/srv1\nWS_HOST=localhost\nWS_PORT=8880\n";
    }

    @Test
    public void installOntoADcRootAndUninstall() throws Exception {
        // The server's input starts in the old DC's runtime directory; after install it must sit
        // under config/configured/srv1 and that runtime directory must be gone.
        write(new File(root, "7.1.0.2/runtime/srv1/dcInput.txt"), dcInput(root + "/7.1.0.2", "/was"));
        File updates = tmp.newFolder("updates");
        updatePackage(new File(updates, "fp3.update"), "<updates><header updateVersion='7.1.0.3'/><update version='7.1.0.2'/>"
                + "<update version='7.1.0.3'><actions><updateFiles><nonasciiFiles encoding='native'>"
                + "<fileset include='**/cyn-cclog.properties'/></nonasciiFiles></updateFiles></actions></update></updates>",
                "dc/Installer-DC/etc/bom.dc", "", "files/7.1.0.3/itcamdc/etc/version.properties",
                read(new File(root, "7.1.0.2/itcamdc/etc/version.properties")).replace("=2", "=3"),
                "files/7.1.0.3/itcamdc/etc/datacollector.properties", "am.socket.port=8800\nkernel.rfs.address=new\n",
                "files/7.1.0.3/toolkit/etc/cyn-cclog.properties", "handler.file.maxFiles=3\n");
        File props = properties(new File(tmp.getRoot(), "p.properties"), "product.location=" + root,
                "updates.location=" + updates, "internal.skipis=yes", "uninstall.updates=last");

        Result r = os400Update(tmp.getRoot(), "-install", props.getPath());
        // The Result is the assertion message, so a failing run reports what it returned.
        assertEquals(r.toString(), 0, r.exitCode);
        String servers = read(new File(root, "config/configuredServers.xml"));
        assertTrue(servers, servers.contains("<instance id=\"srv1\">") && servers.contains("DC_HOME=" + root + "/7.1.0.2")
                && servers.contains("CONFIG_FILE_STORE_DIR=" + root + "/config/configured/srv1"));
        assertTrue(new File(root, "config/configured/srv1/dcInput.txt").exists());
        assertFalse(new File(root, "7.1.0.2/runtime/srv1").exists());
        File home = new File(root, "7.1.0.3");
        // The user's 7777 survives over the shipped 8800, while kernel.rfs.address takes the new
        // release's value.
        assertEquals("am.socket.port=7777\nkernel.rfs.address=new\n", read(new File(home, "itcamdc/etc/datacollector.properties")));
        File cclog = new File(home, "toolkit/etc/cyn-cclog.properties");
        // The native file must be tagged CCSID 37, and its bytes read as Cp037 must give the
        // user's maxFiles=9, not the shipped 3.
        assertEquals(37, new IFSFile(new AS400(), cclog.getPath()).getCCSID());
        assertEquals("handler.file.maxFiles=9\n", new String(Files.readAllBytes(cclog.toPath()), "Cp037"));
        assertTrue(read(new File(home, "installer/dcupdate.properties")).contains("custom.settings.migrated=true"));

        r = os400Update(tmp.getRoot(), "-uninstall", props.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertFalse(new File(home, "itcamdc/etc/version.properties").exists());
        assertFalse(cclog.exists());
        assertEquals("am.socket.port=7777\nkernel.rfs.address=old\n", read(new File(root, "7.1.0.2/itcamdc/etc/datacollector.properties")));
        assertTrue(read(new File(root, "7.1.0.2/itcamdc/etc/version.properties")).contains("probe.ptf.version=2"));
    }

    String instance(String name) throws IOException {
        write(new File(root, "config/configured/" + name + "/dcInput.txt"), "RUNTIME_NAME=" + name + "\nAPP_SERVER_ID=" + name + "\n");
        return "<instance id='" + name + "'><node>WAS_BASEDIR=/was</node><node>CONFIG_FILE_STORE_DIR=" + root
                + "/config/configured/" + name + "</node><node>DC_HOME=" + root + "/7.1.0.2</node></instance>";
    }

    @Test
    public void deletedServersLeaveTheWrittenFile() throws Exception {
        String xml = write(new File(root, "config/configuredServers.xml"), "<vendors><vendor serverType='was'>"
                + instance("del1") + instance("del2") + "</vendor></vendors>").getPath();
        ConfiguredServers servers = new ConfiguredServers();
        servers.readFromXml(xml);
        servers.delServer("del1");
        servers.writeToXml(xml);
        // readFromOldXml reads the file the new-format writer just produced, so del2 is removed
        // through the old-format calls; neither name may remain at the end.
        servers.readFromOldXml(xml);
        servers.delOldServer("del2");
        servers.writeToOldXml(xml);
        String text = read(new File(xml));
        assertFalse(text, text.contains("del1") || text.contains("del2"));
    }

    @Test
    public void aServerMadeFromItsPropertiesSavesItsConfigXml() throws Exception {
        File dir = new File(root, "config/configured/srv3");
        write(new File(dir, "config.xml"), "<dc home='" + root + "/7.1.0.2/itcamdc'/>\n");
        Properties props = new Properties();
        props.setProperty("APP_SERVER_ID", "srv3");
        props.setProperty("ITCAMDCHOME", root + "/7.1.0.2");
        Server server = Server.create(props, dir.getPath());
        // The clone keeps props as the starting state while moved carries ITCAMDCHOME 7.1.0.3.
        Properties moved = (Properties) props.clone();
        moved.setProperty("ITCAMDCHOME", root + "/7.1.0.3");
        server.migrateTo(moved);
        server.save();
        // save must rewrite only the home path in config.xml, leaving the rest of the line as it
        // was.
        assertEquals("<dc home='" + root + "/7.1.0.3/itcamdc'/>\n", read(new File(dir, "config.xml")));
    }

    /** The outside tool: moves the configured server to the newest DC, configuring its runtime there as it would */
    public static class SwitchTool {
        /**
         * args[0] is the DC root; the configurator only writes kwjdc.properties with agentport 0
         * into the server's runtime, so the test can see whether the update keeps the old
         * runtime's 7777 instead.
         */
        public static void main(String[] args) throws Exception {
            DCUpdateController controller = DCUpdateController.init(args[0]);
            controller.setConfigurator(new DCUpdateController.IConfigurator() {
                public void configure(Server server, DataCollector collector, boolean migrate) throws UpdateException {
                    try {
                        write(new File(server.getRuntime(), "kwjdc.properties"), "com.ibm.tivoli.kwj.agentport=0\n");
                    } catch (IOException e) {
                        // configure may throw only UpdateException, so the IOException is wrapped
                        // with the server id and cause.
                        throw new UpdateException("Failed to configure {0}: {1}", server.getServerId(), e);
                    }
                }
            });
            // Moves the first configured server to the newest DC found by DCRepository, with
            // migrate set to true.
            controller.update(controller.getConfiguredServers()[0], DCRepository.getInstance().getLatestDataCollector(), true);
            DCUpdateController.close();
        }
    }

    @Test
    public void updateMovesAConfiguredServerToAnotherDc() throws Exception {
        dcHome(root, "7.1.0.3");
        File was = wasHome(tmp.newFolder("was"));
        Files.copy(new File(was, "bin/wsadmin.sh").toPath(), new File(was, "bin/wsadmin").toPath()); // no .sh in Qshell
        String oldHome = root + "/7.1.0.2";
        String newHome = root + "/7.1.0.3";
        write(new File(root, "config/configured/srv1/dcInput.txt"), dcInput(oldHome, was.getPath()));
        write(new File(root, "config/configuredServers.xml"), "<vendors><vendor serverType='was'><instance id='srv1'>"
                + "<node>WAS_BASEDIR=" + was + "</node><node>CONFIG_FILE_STORE_DIR=" + root + "/config/configured/srv1</node>"
                + "<node>DC_HOME=" + oldHome + "</node></instance></vendor></vendors>");
        // The old runtime holds agentport 7777 and an id file; both must arrive in the new
        // runtime, so the configurator's agentport 0 must not win.
        write(new File(oldHome, "runtime/srv1/kwjdc.properties"), "com.ibm.tivoli.kwj.agentport=7777\n");
        write(new File(oldHome, "runtime/srv1/id"), "server id");

        // os.name is set to OS/400 only in the child JVM; the expected wsadmin line ends with
        // os400.
        Result r = java(tmp.getRoot(), Arrays.asList(new String[] { "-Dos.name=OS/400" }), SwitchTool.class.getName(), root.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertEquals("com.ibm.tivoli.kwj.agentport=7777\n", read(new File(newHome, "runtime/srv1/kwjdc.properties")));
        assertEquals("server id", read(new File(newHome, "runtime/srv1/id")));
        String dcInput = read(new File(root, "config/configured/srv1/dcInput.txt"));
        assertTrue(dcInput, dcInput.contains("DC_HOME=" + newHome) && dcInput.contains("RUNTIME_DIR=" + newHome + "/runtime/srv1"));
        assertTrue(read(new File(root, "config/configuredServers.xml")).contains("DC_HOME=" + newHome));
        String script = new File(root, "update/tmp/prepare/changeDCPath.py").getCanonicalPath();
        // Expected wsadmin arguments: SOAP to localhost:8880 from dcInput, node n1 and server srv1
        // from APP_SERVER_NAME, then the old and new homes, and AM7102 and AM7103 matching the two
        // versions.
        assertEquals("-conntype SOAP -host localhost -port 8880 -lang jython -f " + script + " n1 srv1 " + oldHome + " "
                + newHome + " LD_LIBRARY_PATH srv1 os400 AM7102 AM7103\n", read(new File(was, "bin/wsadmin.calls")));
        // The script passed to wsadmin must be the changeDCPath.py that the run prepared under
        // update/tmp/prepare.
        assertEquals(read(new File(script)), read(new File(was, "bin/wsadmin.1.script")));
    }

    @Test
    public void theOldDcPathIsReplacedAsPlainText() throws Exception {
        Properties p = new Properties();
        p.setProperty("DC_HOME", "/opt/dc (1)/7.1.0.2");
        p.setProperty("RUNTIME_DIR", "/opt/dc (1)/7.1.0.2/runtime/srv1");
        Server.updateProperties(p, "/opt/dc (1)/7.1.0.3");
        assertEquals("/opt/dc (1)/7.1.0.3/runtime/srv1", p.getProperty("RUNTIME_DIR"));
        String os = System.getProperty("os.name");
        // os.name is switched to Windows only for replacePath and restored in finally, so later
        // tests see the real value.
        System.setProperty("os.name", "Windows 7");
        try {
            assertEquals("D=C:/dc/7.1.0.3\\lib", StringUtil.replacePath("D=c:\\DC/7.1.0.2\\lib", "C:\\dc\\7.1.0.2", "C:\\dc\\7.1.0.3"));
        } finally {
            System.setProperty("os.name", os);
        }
    }
}

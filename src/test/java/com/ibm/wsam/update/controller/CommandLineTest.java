/*
 * Integration tests of silentUpdate's command line: the version banner, help, bad syntax, the
 * product.location checks, the log created when there is nothing to install, and the FilePattern
 * tool run as its own main class.
 */
package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionPrintsTheBanner() throws Exception {
        // Run with no properties file; the banner is the whole trimmed output.
        Result r = silentUpdate(tmp.getRoot(), "-version");
        assertEquals(r.toString(), 0, r.exitCode);
        assertEquals("Update installer version 7.1.0.3, build 20121120", r.out.trim());
    }

    @Test
    public void helpForHQuestionMarkAndNoArguments() throws Exception {
        // Each of the three calls, the last with no argument at all, prints the help and exits 0.
        String[][] calls = { { "-h" }, { "-?" }, {} };
        for (int i = 0; i < calls.length; i++) {
            Result r = silentUpdate(tmp.getRoot(), calls[i]);
            assertEquals(r.toString(), 0, r.exitCode);
            assertTrue(r.out, r.out.contains("Command line syntax:\n silentUpdate.sh action [update.properties]"));
            assertTrue(r.out, r.out.contains("   -displayInstalledUpdates\n   -version"));
        }
    }

    @Test
    public void wrongSyntaxFails() throws Exception {
        Result r = silentUpdate(tmp.getRoot(), "-bogus");
        assertEquals(1, r.exitCode);
        // The failure line is the last line of the output.
        assertTrue(r.out, r.out.endsWith("Failed: Command line syntax is wrong\n"));
    }

    @Test
    public void productLocationIsRequiredAndMustBeADirectory() throws Exception {
        // A properties file without product.location fails prepareInstall; below, one naming a
        // folder that does not exist fails too.
        write(new File(tmp.getRoot(), "p.properties"), "internal.skipis=yes\n");
        Result r = silentUpdate(tmp.getRoot(), "-prepareInstall", "p.properties");
        assertEquals(1, r.exitCode);
        assertTrue(r.out, r.out.contains("Failed: Required property product.location is missing from the input file"));

        write(new File(tmp.getRoot(), "p.properties"), "product.location=" + new File(tmp.getRoot(), "none") + "\n");
        r = silentUpdate(tmp.getRoot(), "-prepareInstall", "p.properties");
        assertEquals(1, r.exitCode);
        assertTrue(r.out, r.out.contains("Failed: Wrong product location specified: "));
    }

    @Test
    public void prepareWithoutUpdatesLogsAndFails() throws Exception {
        File product = msProduct(tmp.newFolder("product"), "7.1.0.2");
        File updates = tmp.newFolder("updates");
        // A valid product with an empty updates folder, skipping the wizard through
        // internal.skipis.
        write(new File(tmp.getRoot(), "p.properties"), "product.location=" + product + "\nupdates.location=" + updates
                + "\ninternal.skipis=yes\n");
        Result r = silentUpdate(tmp.getRoot(), "-prepareInstall", "p.properties");
        assertEquals(1, r.exitCode);
        assertTrue(r.out, r.out.contains("Failed: No updates to install."));
        File[] logs = new File(product, "logs/update").listFiles();
        // One log named update_ plus 14 digits plus .log is created although prepare fails, and
        // the output names it.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("update_\\d{14}\\.log"));
        assertTrue(r.out.contains("Logging details into " + logs[0]));
    }

    @Test
    public void filePatternTool() throws Exception {
        Result r = java(tmp.getRoot(), new ArrayList(), "com.ibm.wsam.update.utils.FilePattern", "lib/*.jar", "lib/a.jar");
        assertEquals("Matches:true", r.out.trim());
    }
}

package com.ibm.wsam.update.action.savfrestoring;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * savfRestore on OS/400, through the InstallShield wizard and its os400Service: the CL commands of the save-file
 * list, run on this machine as the AS/400 (its QSYS.LIB in QSYS.LIB of the test folder).
 */
public class SavfRestoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File root;
    /**
     * Folder whose contents the tests read after the commands ran.
     */
    File qsys;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("dc");
        dcHome(root, "7.1.0.2");
        new File(root, "etc").mkdirs(); // the wizard path takes the owner of new files from etc
        new File(root, "logs/update").mkdirs(); // and sets the owner of the logs
        qsys = new File(tmp.getRoot(), "QSYS.LIB");
    }

    /** Installs 7.1.0.3, whose home holds lib/A.savf and lib/B.savf, through the wizard; returns the commands run */
    List install(String libraries, String savfA, int exitCode) throws Exception {
        // A new updates folder for each call.
        File updates = tmp.newFolder();
        updatePackage(new File(updates, "fp3.update"), "<updates><header updateVersion='7.1.0.3'/><update version='7.1.0.2'/>"
                + "<update version='7.1.0.3'><actions><updateFiles/><savfRestore><libraries>" + libraries + "</libraries></savfRestore></actions>"
                + "</update></updates>", "dc/Installer-DC/etc/bom.dc", "", "files/7.1.0.3/itcamdc/etc/version.properties",
                "probe.release.version=7.1\nprobe.ptf.version=3\n", "files/7.1.0.3/lib/A.savf", savfA,
                "files/7.1.0.3/lib/B.savf", "SAVLIB/B.SRVPGM b\n");
        File props = properties(new File(tmp.getRoot(), "p.properties"), "product.location=" + root,
                "updates.location=" + updates);
        // The exit code is checked here, before the log is read, so each test passes the code it
        // expects.
        Result r = os400Update(tmp.getRoot(), "-install", props.getPath());
        assertEquals(r.toString(), exitCode, r.exitCode);
        List commands = new ArrayList();
        // Only the first file listed in update/logs is read.
        File[] logs = new File(root, "update/logs").listFiles();
        String[] lines = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains(" - Executing: ")) {
                // 14 is the length of " - Executing: ", so the command text starts right after it.
                commands.add(lines[i].substring(lines[i].indexOf(" - Executing: ") + 14));
            }
        }
        return commands;
    }

    String cp(String savf) {
        return "STRQSH CMD('/usr/bin/cp " + root + "/7.1.0.3/lib/" + savf + " /QSYS.LIB/QGPL.LIB/TMPSAVF.FILE')";
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(qsys, path).toPath()), "UTF-8");
    }

    @Test
    public void restoresAServiceProgramFromItsSaveFile() throws Exception {
        // Fields as used here: save file, save library, object, restore library, final object
        // name, then two more fields; the savf text names SAVLIB/A.SRVPGM with content a.
        List commands = install("lib/A.savf SAVLIB A RSTLIB A V5R4M0 1.5", "SAVLIB/A.SRVPGM a\n", 0);
        // For one line: delete the old service program, recreate the temporary save file, copy the
        // save file in, restore the object into RSTLIB, then run UPDSRVPGM on it.
        assertEquals(Arrays.asList(new String[] { "DLTSRVPGM RSTLIB/A", "DLTF QGPL/TMPSAVF", "CRTSAVF QGPL/TMPSAVF", cp("A.savf"),
                "RSTOBJ OBJ(A) SAVLIB(SAVLIB) DEV(*SAVF) SAVF(QGPL/TMPSAVF) OBJTYPE(*SRVPGM) RSTLIB(RSTLIB)",
                "UPDSRVPGM SRVPGM(RSTLIB/A) MODULE(*NONE)" }), commands);
        assertEquals("SAVLIB/A.SRVPGM a\n", read("QGPL.LIB/TMPSAVF.FILE"));
        assertEquals("a", read("RSTLIB.LIB/A.SRVPGM"));
    }

    @Test
    public void aWrongMessageFailsTheInstall() throws Exception {
        // The save file holds SAVLIB/OTHER.SRVPGM instead of the A object, so RSTOBJ fails and the
        // install exits 1.
        List commands = install("lib/A.savf SAVLIB A RSTLIB A V5R4M0 1.5", "SAVLIB/OTHER.SRVPGM a\n", 1);
        assertEquals(5 + 6, commands.size()); // stopped at RSTOBJ, then rolled back: the six commands again
        assertFalse(new File(qsys, "RSTLIB.LIB/A.SRVPGM").exists());
        // The rollback also takes away the save file copied into the product home.
        assertFalse(new File(root, "7.1.0.3/lib/A.savf").exists());
        String log = new String(Files.readAllBytes(new File(root, "update/logs").listFiles()[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("Error occured during execution OS/400 command: Error code CPF3770"));
    }

    @Test
    public void eachSaveFileOfTheListIsRestoredInTurnThroughANewTemporarySaveFile() throws Exception {
        // The comment line and the blank line give no commands; the B line names B2 as its final
        // object.
        List commands = install("# service programs\n\nlib/A.savf SAVLIB A RSTLIB A V5R4M0 1.5\n"
                + "lib/B.savf SAVLIB B RSTLIB B2 V5R4M0 1.5", "SAVLIB/A.SRVPGM a\n", 0);
        // For B, both B2 and B are deleted first, B is restored under its own name and then moved
        // to B2, which is why B.SRVPGM is gone and B2.SRVPGM holds b.
        assertEquals(Arrays.asList(new String[] { "DLTSRVPGM RSTLIB/A", "DLTF QGPL/TMPSAVF", "CRTSAVF QGPL/TMPSAVF", cp("A.savf"),
                "RSTOBJ OBJ(A) SAVLIB(SAVLIB) DEV(*SAVF) SAVF(QGPL/TMPSAVF) OBJTYPE(*SRVPGM) RSTLIB(RSTLIB)",
                "UPDSRVPGM SRVPGM(RSTLIB/A) MODULE(*NONE)", "DLTSRVPGM RSTLIB/B2", "DLTSRVPGM RSTLIB/B", "DLTF QGPL/TMPSAVF",
                "CRTSAVF QGPL/TMPSAVF", cp("B.savf"),
                "RSTOBJ OBJ(B) SAVLIB(SAVLIB) DEV(*SAVF) SAVF(QGPL/TMPSAVF) OBJTYPE(*SRVPGM) RSTLIB(RSTLIB)",
                "UPDSRVPGM SRVPGM(RSTLIB/B) MODULE(*NONE)",
                "MOV OBJ('/qsys.lib/RSTLIB.lib/B.srvpgm') TOOBJ('/qsys.lib/RSTLIB.lib/B2.srvpgm')" }), commands);
        assertEquals("b", read("RSTLIB.LIB/B2.SRVPGM"));
        assertFalse(new File(qsys, "RSTLIB.LIB/B.SRVPGM").exists());
    }

    @Test
    public void aLineOfTooFewFieldsFailsTheInstall() throws Exception {
        // The three-field C line fails the install with no command run, not even for the valid A
        // line before it, so the list is checked before any command.
        assertEquals(0, install("lib/A.savf SAVLIB A RSTLIB A V5R4M0 1.5\nlib/C.savf SAVLIB C", "SAVLIB/A.SRVPGM a\n", 1).size());
        String log = new String(Files.readAllBytes(new File(root, "update/logs").listFiles()[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("Exception: Too few fields in the save file list line: lib/C.savf SAVLIB C"));
    }
}

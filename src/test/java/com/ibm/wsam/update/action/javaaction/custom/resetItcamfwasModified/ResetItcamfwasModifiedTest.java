/*
 * Checks that the resetItcamfwasModified java action leaves the replaced itcamfwas.jar with the
 * modification time it had before the install.
 */
package com.ibm.wsam.update.action.javaaction.custom.resetItcamfwasModified;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResetItcamfwasModifiedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theReplacedJarKeepsItsModificationTime() throws Exception {
        File props = msSetup(tmp.getRoot());
        fixPack(new File(tmp.getRoot(), "updates/fp3.update"), "<updateFiles/>" + javaAction("resetItcamfwasModified"),
                "files/jars/itcamfwas.jar", "new");
        File jar = new File(tmp.getRoot(), "product/jars/itcamfwas.jar");
        // With no jar in the product yet, prepareInstall exits 1 and reports the jar's absolute
        // path as a file it cannot open.
        Result r = silentUpdate(tmp.getRoot(), "-prepareInstall", props.getPath());
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.out, r.out.contains("Failed: Unable to open file " + jar.getAbsolutePath() + "\n"));

        // The old jar gets the fixed time 1000000000000 ms, so the check after install can tell a
        // kept time from a fresh one.
        write(jar, "old").setLastModified(1000000000000L);
        ok(props, "-install");
        assertEquals("new", read(jar));
        assertEquals(1000000000000L, jar.lastModified());
    }
}

/*
 * Checks appendProperties on an ISO-8859-1 properties file: install appends the block once after
 * the old content, and uninstall removes it with a pattern bounded by the anchors, restoring the
 * file exactly. The child JVM runs with UTF-8 as its default encoding while the file is read as
 * ISO-8859-1, so the non-ASCII characters show that the action keeps the file's encoding.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendprops;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppendPropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File props;

    /** silentUpdate under a UTF-8 platform encoding */
    void run(String action) throws Exception {
        Result r = java(tmp.getRoot(), Arrays.asList("-Dfile.encoding=UTF-8"),
                "com.ibm.wsam.update.controller.UpdateController", action, props.getPath());
        // A run passes only on exit code 0 and a final "Finished successfully" line.
        assertTrue(r.toString(), r.exitCode == 0 && r.out.endsWith("Finished successfully\n"));
    }

    String readLatin1(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    @Test
    public void installAppendsTheBlockOnceAndUninstallRemovesIt() throws Exception {
        props = msSetup(tmp.getRoot());
        String old = "name=Caf\u00e9\n\nlast=1\n";
        File file = new File(tmp.getRoot(), "product/etc/x.properties");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), old.getBytes("ISO-8859-1"));
        // Each &#10; in the attribute becomes a newline, and the remove pattern matches the block
        // whatever the fix value is.
        fixPack(new File(tmp.getRoot(), "updates/fp3.update"), javaAction("appendProperties", "fileMask", "etc/x.properties",
                "append", "# fix 3&#10;fix=\u00fc&#10;# end fix 3",
                "remove", "{BEGIN_ANCHOR}# fix 3&#10;fix=.*&#10;{END_ANCHOR}# end fix 3"));
        run("-install");
        assertEquals(old + "# fix 3\nfix=\u00fc\n# end fix 3\n", readLatin1(file));
        run("-uninstall");
        assertEquals(old, readLatin1(file));
    }
}

package com.ibm.wsam.update.action.javaaction.custom.addItcamdataToUninstall;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddItcamdataToUninstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String XML = "<product>\n<property name=\"applications\" length=\"3\">\n"
            + "<arrayItem>Server</arrayItem>\n<arrayItem>Agent</arrayItem>\n<arrayItem>Data</arrayItem>\n</property>\n</product>\n";

    String entry(File zip, String name) throws Exception {
        ZipFile z = new ZipFile(zip);
        // The \A delimiter makes next() return the whole entry at once.
        String text = new Scanner(z.getInputStream(z.getEntry(name)), "UTF-8").useDelimiter("\\A").next();
        z.close();
        return text;
    }

    @Test
    public void uninstallDataGetsItcamdataUntilUninstallOrRollback() throws Exception {
        File props = msSetup(tmp.getRoot());
        File dat = new File(tmp.getRoot(), "product/_uninst/uninstall.dat");
        dat.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dat));
        // A directory entry with no data goes through the rewrite along with the others.
        zip.putNextEntry(new ZipEntry("dir/")); // an empty entry
        zip.putNextEntry(new ZipEntry("dir/product.xml"));
        zip.write(XML.getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("other.txt"));
        zip.write("other".getBytes("UTF-8"));
        zip.close();
        fixPack(new File(tmp.getRoot(), "updates/fp3.update"), javaAction("addItcamdataToUninstall") + javaAction("resetItcamfwasModified"));
        File jar = write(new File(tmp.getRoot(), "product/jars/itcamfwas.jar"), "jar");

        ok(props, "-prepareInstall");
        jar.delete(); // resetItcamfwasModified fails the install after addItcamdataToUninstall has run
        Result r = silentUpdate(tmp.getRoot(), "-install", props.getPath());
        assertTrue(r.toString(), r.exitCode == 1 && r.out.contains("Doing rollback"));
        assertEquals(XML, entry(dat, "dir/product.xml"));

        write(jar, "jar");
        ok(props, "-install");
        assertEquals(XML.replace("\"3\"", "\"4\"").replace("</property>", "<arrayItem>Itcamdata</arrayItem>\n</property>"),
                entry(dat, "dir/product.xml").replace("                        <", "<"));
        assertEquals("other", entry(dat, "other.txt"));
        ok(props, "-uninstall");
        assertEquals(XML, entry(dat, "dir/product.xml"));
    }
}

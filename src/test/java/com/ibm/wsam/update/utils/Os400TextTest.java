/*
 * Checks OS400FileWriter on the IFS: files written in a named encoding must carry the matching
 * CCSID tag and read back as the same text. An update package's native file must also arrive
 * tagged CCSID 37 after an appendProperties action. The ccsid helper reads the tag back through
 * IFSFile, and TEXT supplies non-ASCII characters that every encoding must keep.
 */
package com.ibm.wsam.update.utils;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text files on the IFS of OS/400: tagged with their CCSID, converted on the way in and out.
 */
public class Os400TextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * é and ¢ fall outside ASCII, so a wrong conversion shows up as changed text.
     */
    static final String TEXT = "greeting=caf\u00e9 \u00a2\n";

    int ccsid(File file) throws Exception {
        return new IFSFile(new AS400(), file.getPath()).getCCSID();
    }

    @Test
    public void aNativeFileArrivesInEbcdicAndAppendPropertiesWorksOnIt() throws Exception {
        File root = tmp.newFolder("dc");
        dcHome(root, "7.1.0.2");
        File updates = tmp.newFolder("updates");
        // msg.properties is marked native and then appended to in the same encoding, so the
        // appended ü must survive the conversion too.
        updatePackage(new File(updates, "fp3.update"), "<updates><header updateVersion='7.1.0.3'/><update version='7.1.0.2'/>"
                + "<update version='7.1.0.3'><actions><updateFiles><nonasciiFiles encoding='native'>"
                + "<fileset include='7.1.0.3/etc/msg.properties'/></nonasciiFiles></updateFiles>"
                + "<javaAction name='appendProperties'><arg name='fileMask' value='7.1.0.3/etc/msg.properties'/>"
                + "<arg name='encoding' value='native'/><arg name='append' value='added=\u00fc'/></javaAction>"
                + "</actions></update></updates>", "dc/Installer-DC/etc/bom.dc", "", "files/7.1.0.3/itcamdc/etc/version.properties",
                "probe.release.version=7.1\nprobe.ptf.version=3\n", "files/7.1.0.3/etc/msg.properties", TEXT);
        File props = properties(new File(tmp.getRoot(), "p.properties"), "product.location=" + root,
                "updates.location=" + updates, "internal.skipis=yes");
        Result r = os400Update(tmp.getRoot(), "-install", props.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        File msg = new File(root, "7.1.0.3/etc/msg.properties");
        assertEquals(37, ccsid(msg));
        // The appended line must end with a newline and follow TEXT unchanged.
        assertEquals(TEXT + "added=\u00fc\n", OS400FileWriter.readFile(msg.getPath()));
    }

    @Test
    public void textWrittenInACcsidReadsBackAsTheSameText() throws Exception {
        // Parallel arrays of encoding name, expected CCSID and expected first byte; native is
        // expected to write the same CCSID 37 as EBCDIC.
        String[] encodings = { "UTF16", "EBCDIC", "native", "ASCII" };
        int[] ccsids = { 1200, 37, 37, 819 };
        byte[] first = { (byte) 0xFE, (byte) 0x87, (byte) 0x87, 'g' };
        for (int i = 0; i < encodings.length; i++) {
            File file = new File(tmp.getRoot(), encodings[i] + ".properties");
            OS400FileWriter.writeToFile(file.getPath(), TEXT, encodings[i]);
            assertEquals(encodings[i], ccsids[i], ccsid(file));
            // The raw first byte shows the bytes really were converted, which a matching tag and
            // readFile round trip alone would not prove; for ASCII it is the "g" of greeting
            // itself.
            assertEquals(encodings[i], first[i], Files.readAllBytes(file.toPath())[0]);
            assertEquals(encodings[i], TEXT, OS400FileWriter.readFile(file.getPath()));
        }
    }
}

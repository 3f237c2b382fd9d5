/*
 * Checks the migrateProperties action end to end on one property file, and that an LList with a
 * removed entry reads back from serialization with the same text.
 */
package com.ibm.wsam.update.action.migrateprops;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigratePropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void includedCustomValuesSurviveTheNewFile() throws Exception {
        File props = msSetup(tmp.getRoot());
        String old = "host=myhost\nport=1\n#gone=1\nlevel=custom\nkeep=old\nmine=1\n";
        File file = write(new File(tmp.getRoot(), "product/etc/app/a.properties"), old);
        fixPack(new File(tmp.getRoot(), "updates/fp3.update"), "<updateFiles/>" + javaAction("migrateProperties",
                "fileMask", "etc/app/*.properties", "includeProperties", "host,level,keep,mine,gone",
                "excludeProperties", "keep"), "files/etc/app/a.properties", "host=localhost\nport=2\nlevel=default\nkeep=new\n");
        ok(props, "-prepareInstall");
        ok(props, "-install");
        // Traced: host and level keep their customized values; port, not included, and keep,
        // excluded, take the new values 2 and new; mine, absent from the new file, stays; the
        // commented gone line is dropped.
        assertEquals("host=myhost\nport=2\nlevel=custom\nkeep=new\nmine=1\n", read(file));
        ok(props, "-uninstall");
        // Uninstall restores the old text exactly.
        assertEquals(old, read(file));
    }

    @Test
    public void aListWithALineRemovedSurvivesSerialization() throws Exception {
        LList list = new LList();
        list.append("a");
        // append returns an object whose remove drops b again before the list is serialized.
        list.append("b").remove();
        list.append("c");
        Object read = new ObjectInputStream(new ByteArrayInputStream(serialized(list))).readObject();
        // The two lists are compared through toString.
        assertEquals(list.toString(), read.toString());
    }
}

/*
 * Runs the migrateDal java action through a full install and uninstall on a managing server
 * product and checks how the product's dal.properties changes.
 */
package com.ibm.wsam.update.action.javaaction.custom.migratedal;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrateDalTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void temaSettingsGoToTheNewItmsoapKeys() throws Exception {
        File props = msSetup(tmp.getRoot());
        // The product's dal.properties holds only dal.tema keys; the fix pack's copy brings
        // dal.itmsoap keys with default values.
        File dal = write(new File(tmp.getRoot(), "product/etc/dal/dal.properties"),
                "dal.tema.hostName=tema1\ndal.tema.port=1920\ndal.tema.useHttps=true\n");
        fixPack(new File(tmp.getRoot(), "updates/fp3.update"), "<updateFiles/>" + javaAction("migrateDal"),
                "files/etc/dal/dal.properties", "# new\ndal.itmsoap.hostName=localhost\ndal.itmsoap.port=0\n");
        ok(props, "-prepareInstall");
        ok(props, "-install");
        Properties p = new Properties();
        p.load(new StringReader(read(dal)));
        // After install each dal.itmsoap key has the value of the matching dal.tema key, useHttps
        // included, although the new file has no such key.
        assertEquals("tema1", p.getProperty("dal.itmsoap.hostName"));
        assertEquals("1920", p.getProperty("dal.itmsoap.port"));
        assertEquals("true", p.getProperty("dal.itmsoap.useHttps"));
        ok(props, "-uninstall");
        // Uninstall puts the product's file back exactly as it was.
        assertEquals("dal.tema.hostName=tema1\ndal.tema.port=1920\ndal.tema.useHttps=true\n", read(dal));
    }
}

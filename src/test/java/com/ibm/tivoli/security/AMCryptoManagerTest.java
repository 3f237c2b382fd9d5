/*
 * Tests AMCryptoManager by running its main in a separate Java process inside a temporary folder
 * and checking what it prints and its exit code. value asserts exit code 0 and takes the last
 * printed line. roundTrips encrypts and decrypts with the default key and with a generated one,
 * then encrypts and decrypts a property file; the other test checks the usage text.
 */
package com.ibm.tivoli.security;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** amcrypto.sh, run in a directory of its own */
public class AMCryptoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The temporary folder is handed to the run so that relative names such as "db.properties" are
     * found in it.
     */
    Result amcrypto(List options, String... args) throws Exception {
        return java(tmp.getRoot(), options, AMCryptoManager.class.getName(), args);
    }

    /** the value printed on the last line of a successful run */
    String value(List options, String... args) throws Exception {
        Result r = amcrypto(options, args);
        assertEquals(r.toString(), 0, r.exitCode);
        // split drops trailing empty strings, so output ending in a newline still yields the value
        // as the last element.
        String[] lines = r.out.split("\n");
        return lines[lines.length - 1];
    }

    Properties load(String name) throws Exception {
        Properties p = new Properties();
        FileInputStream is = new FileInputStream(new File(tmp.getRoot(), name));
        p.load(is);
        is.close();
        return p;
    }

    @Test
    public void roundTrips() throws Exception {
        List none = new ArrayList();
        String encrypted = value(none, "-encrypt", "secret");
        // With the default key the result is dash-separated numbers, at least two, like "12-34".
        assertTrue(encrypted, encrypted.matches("\\d+(-\\d+)+"));
        assertEquals("secret", value(none, "-decrypt", encrypted));

        String key = value(none, "-genkey");
        // A generated key is exactly eight dash-separated numbers.
        assertTrue(key, key.matches("\\d+(-\\d+){7}"));
        List withKey = Arrays.asList("-Dam.encode.key=" + key);
        String encryptedWithKey = value(withKey, "-encrypt", "secret");
        // The key given as a system property must change the ciphertext of the same text.
        assertFalse(encryptedWithKey.equals(encrypted));
        assertEquals("secret", value(withKey, "-decrypt", encryptedWithKey));

        write(new File(tmp.getRoot(), "db.properties"), "JDBC_USER=db2inst1\nJDBC_PASSWORD=secret\n");
        value(none, "-encyptPropertyFile", "db.properties");
        // The encrypted file must not hold JDBC_PASSWORD under its plain name.
        assertNull(load("db.properties.enc.props").getProperty("JDBC_PASSWORD"));
        value(none, "-decryptPropertyFile", "db.properties.enc.props");
        // Decrypting the encrypted file must give back the very properties of the original file.
        assertEquals(load("db.properties"), load("db.properties.enc.props.des.props"));
    }

    @Test
    public void noArgumentsPrintTheUsage() throws Exception {
        Result r = amcrypto(new ArrayList());
        assertEquals(1, r.exitCode);
        // Without arguments the tool exits with 1 and prints exactly this one line.
        assertEquals("amcrypto.sh [-genkey] [-encrypt <input>] [-encyptPropertyFile < file>]\n", r.out);
    }
}

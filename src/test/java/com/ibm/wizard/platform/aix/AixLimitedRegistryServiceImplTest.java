/*
 * Checks that AixLimitedRegistryServiceImpl reads system properties on each call: compatibility is
 * 5 only for os.name AIX with user root, else 0, and the VPD file moves to user.home when
 * overrideVPDLoc is "true".
 */
package com.ibm.wizard.platform.aix;

import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;

public class AixLimitedRegistryServiceImplTest {
    @Test
    public void compatibleOnlyOnAixAsRootAndTheVpdFile() throws Exception {
        // The clone lets the finally restore every property, overrideVPDLoc included, for the
        // tests that follow.
        Properties saved = (Properties) System.getProperties().clone();
        AixLimitedRegistryServiceImpl service = new AixLimitedRegistryServiceImpl();
        try {
            System.setProperty("os.name", "AIX");
            System.setProperty("user.name", "root");
            assertEquals(5, service.getSystemCompatibility());
            System.setProperty("user.name", "guest");
            assertEquals(0, service.getSystemCompatibility());
            System.setProperty("os.name", "Linux");
            System.setProperty("user.name", "root");
            assertEquals(0, service.getSystemCompatibility());

            assertEquals("/usr/lib/objrepos/vpd.properties", service.getVPDFileName());
            System.setProperty("overrideVPDLoc", "true");
            assertEquals(System.getProperty("user.home") + "/vpd.properties", service.getVPDFileName());
        } finally {
            System.setProperties(saved);
        }
    }
}

/*
 * Carries only the agentport setting of kwjdc.properties from the server's previous runtime
 * directory into its current one. It uses PropertiesMigrator with a table built once at class
 * initialization.
 */
package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.util.Properties;

public class RuntimeFilesBackMigrator {
    private static Properties props = loadProps();
    
    public static void migrate(Server server)  throws UpdateException {
        migrate(server.getRuntime(), server.getPreviousProperty("RUNTIME_DIR"));
    }
    
    public static void migrate(String dst, String src) throws UpdateException {
        PropertiesMigrator.migrateProperties(dst, src, props);
    }
    
    private static Properties loadProps() {
        Properties p = new Properties();
        
        // No .maskTrg is given, so PropertiesMigrator passes a null target for this group.
        p.setProperty("file1.mask" , "kwjdc.properties");
        p.setProperty("file1.include" , "com.ibm.tivoli.kwj.agentport");

        return p;
    }
}

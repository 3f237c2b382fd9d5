/*
 * Migrates settings from a server's previous runtime directory, read from its RUNTIME_DIR previous
 * property, into its current runtime directory through PropertiesMigrator. The migrateAll flag
 * chooses between a short table of required settings and a broader one. Unlike the other migrators
 * here, the table is rebuilt on every call instead of being kept in a static field. In both tables
 * custom/toolkit_custom.properties is the only group with .maskTrg, and that exact mask makes
 * PropertiesMigrator attach its handler for XML path properties.
 */
package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.util.Properties;

public class RuntimeFilesMigrator 
{

    public static final String COPYRIGHT = "Licensed Materials - Property of Example\n\n5724-L62\n\n(C) Copyright Example Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)96   1.9   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/migrate/RuntimeFilesMigrator.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 5/27/10 15:08:39\n\n";
    public static final String ID = "@(#)96   1.9   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/migrate/RuntimeFilesMigrator.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 5/27/10 15:08:39";
    public static final String MAINT = "@(#) 207749";
    public static void migrate(Server server, boolean migrateAll) throws UpdateException  {
        migrate(server.getRuntime(), server.getPreviousProperty("RUNTIME_DIR"), migrateAll);
    }
    
    /**
     * Each call gets a fresh Properties object, so no table state is shared between runs.
     */
    public static void migrate(String dst, String src, boolean migrateAll) throws UpdateException  {
        PropertiesMigrator.migrateProperties(dst, src, loadProps(migrateAll));
    }
    
    private static Properties loadProps(boolean migrateAll) {
        if (migrateAll)
            return loadAllProps();
        else
            return loadMandatoryProps();
    }
    
    /**
     * Every group here uses include, so only the named keys are listed. Groups without .maskTrg
     * reach PropertyMigrator2 with a null target.
     */
    private static Properties loadMandatoryProps() {
        Properties p = new Properties();
        
        p.setProperty("file1.mask" , "custom/toolkit_custom.properties");
        p.setProperty("file1.maskTrg" , "custom/toolkit_custom.properties");
        p.setProperty("file1.include" , "com.ibm.tivoli.itcam.dc.ttapi.enable,com.ibm.tivoli.itcam.dc.ttapi.ttas.transport");
        
        p.setProperty("file2.mask" , "kwjdc.properties");
        p.setProperty("file2.include" , "TEMAGCCollector.gclog.path,com.ibm.tivoli.kwj.serveralias");

        p.setProperty("file3.mask" , "datacollector.properties");
        p.setProperty("file3.include" , "kernel.codebase,kernel.rfs.address");
        
        p.setProperty("file4.mask" , "dc.java.properties");
        p.setProperty("file4.include" , "java.rmi.server.codebase,am.ms.home");

        return p;
    }
    
    /**
     * This broader table mixes groups that name keys to exclude with groups that name keys to
     * include. file4 names neither, so both arrive as empty strings.
     */
    private static Properties loadAllProps() {
        Properties p = new Properties();

        p.setProperty("file1.mask" , "datacollector.properties");
        p.setProperty("file1.exclude" , "am.was5pmi.settings.*,am.itcam.enabled,probe.library.name,certificate.path,keystore.location");

        p.setProperty("file2.mask" , "cynlogging.properties");
        // CYN.handler.file.* ends in .*, and it is passed as part of the include string.
        p.setProperty("file2.include" , "jlog.noLogCmd,CYN.handler.file.*");

        p.setProperty("file3.mask" , "dc.java.properties");
        p.setProperty("file3.exclude" , "CCLOG_COMMON_DIR,jlog.common.dir,itcam61.home,ibm.common.log.dir,com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.classpath,jlog.propertyFileDir.CYN,native.lib.path,itcam.home,java.security.policy");

        p.setProperty("file4.mask" , "custom/toolkit_custom.properties");
        p.setProperty("file4.maskTrg" , "custom/toolkit_custom.properties");

        p.setProperty("file5.mask" , "cyn-cclog.properties");
        p.setProperty("file5.include" , "handler.file.maxFileBytes,handler.file.maxFiles,handler.ffdc.maxDiskSpace,handler.ffdc.firstWarning,handler.ffdc.secondWarning");
        // As in CommonFilesMigrator, only the cyn-cclog group sets an encoding; the other groups
        // pass null.
        p.setProperty("file5.encoding" , "native");

        p.setProperty("file6.mask" , "dc.env.properties");
        p.setProperty("file6.exclude" , "CCLOG_COMMON_DIR");

        p.setProperty("file7.mask" , "kwjdc.properties");
        p.setProperty("file7.include" , "TEMAGCCollector.gclog.path,com.ibm.tivoli.kwj.serveralias,com.ibm.tivoli.kwj.connector.security.enabled,com.ibm.tivoli.kwj.agentport,com.ibm.tivoli.kwj.agenthostname");

        return p;
    }
}

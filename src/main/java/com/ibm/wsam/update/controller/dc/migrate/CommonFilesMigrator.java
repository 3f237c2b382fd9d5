/*
 * Describes which settings to carry from a previous data collector home into a new one, and hands
 * that description to PropertiesMigrator.migrateProperties, which does the copying. The
 * description is one Properties table built once when the class initializes. Each group of entries
 * shares an alias such as file1: .mask names the file relative to each home, .maskTrg names the
 * target file, and the optional .include, .exclude and .encoding keys refine it. Both migrate
 * overloads reuse this one table, so any change to it affects every call.
 */
package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.controller.dc.DataCollector;
import com.ibm.wsam.update.exception.UpdateException;

import java.util.Properties;

public class CommonFilesMigrator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example\n\n5724-L62\n\n(C) Copyright Example Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)94   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/migrate/CommonFilesMigrator.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 6/2/11 06:01:15\n\n";
    public static final String ID = "@(#)94   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/migrate/CommonFilesMigrator.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 6/2/11 06:01:15";
    public static final String MAINT = "@(#) 209388";

    /**
     * Built once during class initialization and never rebuilt in this class, so both migrate
     * overloads share the same table.
     */
    private static Properties props = loadProps();

    /**
     * The new collector's home is the destination and the previous collector's home is the source;
     * swapping the two arguments would copy settings from the new installation back into the old
     * one.
     */
    public static void migrate(DataCollector dataCollector, DataCollector prevDC) throws UpdateException {
        migrate(dataCollector.getHomeDir(), prevDC.getHomeDir());
    }

    /**
     * dst and src become the base directories for migrateProperties, so the mask paths below, such
     * as itcamdc/etc/..., are relative to these home roots and not to their etc or bin
     * subdirectories.
     */
    public static void migrate(String dst, String src) throws UpdateException {
        PropertiesMigrator.migrateProperties(dst, src, props);
    }

    /**
     * PropertiesMigrator finds each group by its .mask key, so an alias without one is ignored.
     * Every group here sets .maskTrg explicitly, so a non-null target equal to the source path is
     * passed on, rather than the null a group without .maskTrg would produce.
     */
    private static Properties loadProps() {
        Properties p = new Properties();

        p.setProperty("file1.mask", "itcamdc/etc/datacollector.properties");
        p.setProperty("file1.maskTrg", "itcamdc/etc/datacollector.properties");
        // This group names keys to exclude rather than to include. The first entry ends in .*, and
        // the whole comma-separated string goes unchanged to PropertyMigrator2.
        p.setProperty("file1.exclude", "am.was5pmi.settings.*,am.itcam.enabled,probe.library.name,certificate.path,keystore.location,kernel.codebase,kernel.rfs.address");

        p.setProperty("file2.mask", "toolkit/etc/cynlogging.properties");
        p.setProperty("file2.maskTrg", "toolkit/etc/cynlogging.properties");
        // Unlike file1, this group uses include and names only three keys from the logging
        // configuration.
        p.setProperty("file2.include", "jlog.noLogCmd,CYN.handler.file.msg.fileName,CYN.handler.file.trc.fileName");

        p.setProperty("file3.mask", "itcamdc/etc/dc.java.properties");
        p.setProperty("file3.maskTrg", "itcamdc/etc/dc.java.properties");
        p.setProperty("file3.exclude", "itcam61.home,itcam.home,com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.classpath,java.rmi.server.codebase");

        // file4 has neither include nor exclude, so both reach PropertyMigrator2 as empty strings.
        p.setProperty("file4.mask", "itcamdc/etc/toolkit_custom.properties");
        p.setProperty("file4.maskTrg", "itcamdc/etc/toolkit_custom.properties");

        p.setProperty("file5.mask", "toolkit/etc/cyn-cclog.properties");
        p.setProperty("file5.maskTrg", "toolkit/etc/cyn-cclog.properties");
        p.setProperty("file5.include", "handler.file.maxFileBytes,handler.file.maxFiles,handler.ffdc.maxDiskSpace,handler.ffdc.firstWarning,handler.ffdc.secondWarning");
        // Only this group sets an encoding; for every other group migrateProperties passes a null
        // encoding.
        p.setProperty("file5.encoding", "native");
        
        p.setProperty("file6.mask", "itcamdc/etc/proxy.properties");
        p.setProperty("file6.maskTrg", "itcamdc/etc/proxy.properties");
        p.setProperty("file6.include", "am.use.ssl,am.socket.bindip,am.socket.exportip,PORT_KERNEL_CODEBASE01");
        
        // Groups file7 to file12 cover the .bat and .sh variants of three control scripts, and all
        // six carry the same include list of script variable names. Keeping them identical means
        // editing each of the six lists.
        p.setProperty("file7.mask", "itcamdc/bin/proxyserverctrl_j2ee.bat");
        p.setProperty("file7.maskTrg", "itcamdc/bin/proxyserverctrl_j2ee.bat");
        p.setProperty("file7.include", "JAVA_HOME,TK_HOME,AM_HOME,DC_HOME,AM_MS_HOME,AM_VERSION,APPSERVER_VERSION,PROXY_PORT,KERNEL_HOST01,KERNEL_HOST02,PORT_KERNEL_CODEBASE01,PORT_KERNEL_CODEBASE02,PORT_KERNEL_RFS01,PORT_KERNEL_RFS02,CODEBASE_ADDRESS01,CODEBASE_ADDRESS02,JAVA_RMI_SERVER_HOSTNAME,LOG_COMMON_DIR,LOGS_HOME");
        p.setProperty("file8.mask", "itcamdc/bin/proxyserverctrl_j2ee.sh");
        p.setProperty("file8.maskTrg", "itcamdc/bin/proxyserverctrl_j2ee.sh");
        p.setProperty("file8.include", "JAVA_HOME,TK_HOME,AM_HOME,DC_HOME,AM_MS_HOME,AM_VERSION,APPSERVER_VERSION,PROXY_PORT,KERNEL_HOST01,KERNEL_HOST02,PORT_KERNEL_CODEBASE01,PORT_KERNEL_CODEBASE02,PORT_KERNEL_RFS01,PORT_KERNEL_RFS02,CODEBASE_ADDRESS01,CODEBASE_ADDRESS02,JAVA_RMI_SERVER_HOSTNAME,LOG_COMMON_DIR,LOGS_HOME");
        
        p.setProperty("file9.mask", "itcamdc/bin/proxyserverctrl_wl.bat");
        p.setProperty("file9.maskTrg", "itcamdc/bin/proxyserverctrl_wl.bat");
        p.setProperty("file9.include", "JAVA_HOME,TK_HOME,AM_HOME,DC_HOME,AM_MS_HOME,AM_VERSION,APPSERVER_VERSION,PROXY_PORT,KERNEL_HOST01,KERNEL_HOST02,PORT_KERNEL_CODEBASE01,PORT_KERNEL_CODEBASE02,PORT_KERNEL_RFS01,PORT_KERNEL_RFS02,CODEBASE_ADDRESS01,CODEBASE_ADDRESS02,JAVA_RMI_SERVER_HOSTNAME,LOG_COMMON_DIR,LOGS_HOME");
        p.setProperty("file10.mask", "itcamdc/bin/proxyserverctrl_wl.sh");
        p.setProperty("file10.maskTrg", "itcamdc/bin/proxyserverctrl_wl.sh");
        p.setProperty("file10.include", "JAVA_HOME,TK_HOME,AM_HOME,DC_HOME,AM_MS_HOME,AM_VERSION,APPSERVER_VERSION,PROXY_PORT,KERNEL_HOST01,KERNEL_HOST02,PORT_KERNEL_CODEBASE01,PORT_KERNEL_CODEBASE02,PORT_KERNEL_RFS01,PORT_KERNEL_RFS02,CODEBASE_ADDRESS01,CODEBASE_ADDRESS02,JAVA_RMI_SERVER_HOSTNAME,LOG_COMMON_DIR,LOGS_HOME");
        
        p.setProperty("file11.mask", "itcamdc/bin/proxyserverctrl_ws.bat");
        p.setProperty("file11.maskTrg", "itcamdc/bin/proxyserverctrl_ws.bat");
        p.setProperty("file11.include", "JAVA_HOME,TK_HOME,AM_HOME,DC_HOME,AM_MS_HOME,AM_VERSION,APPSERVER_VERSION,PROXY_PORT,KERNEL_HOST01,KERNEL_HOST02,PORT_KERNEL_CODEBASE01,PORT_KERNEL_CODEBASE02,PORT_KERNEL_RFS01,PORT_KERNEL_RFS02,CODEBASE_ADDRESS01,CODEBASE_ADDRESS02,JAVA_RMI_SERVER_HOSTNAME,LOG_COMMON_DIR,LOGS_HOME");
        p.setProperty("file12.mask", "itcamdc/bin/proxyserverctrl_ws.sh");
        p.setProperty("file12.maskTrg", "itcamdc/bin/proxyserverctrl_ws.sh");
        p.setProperty("file12.include", "JAVA_HOME,TK_HOME,AM_HOME,DC_HOME,AM_MS_HOME,AM_VERSION,APPSERVER_VERSION,PROXY_PORT,KERNEL_HOST01,KERNEL_HOST02,PORT_KERNEL_CODEBASE01,PORT_KERNEL_CODEBASE02,PORT_KERNEL_RFS01,PORT_KERNEL_RFS02,CODEBASE_ADDRESS01,CODEBASE_ADDRESS02,JAVA_RMI_SERVER_HOSTNAME,LOG_COMMON_DIR,LOGS_HOME");
        
        return p;
    }
}

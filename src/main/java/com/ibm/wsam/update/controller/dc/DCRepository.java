package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.controller.dc.config.ConfiguredServers;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.FilePattern;
import com.ibm.wsam.update.utils.FileUtils;
import com.ibm.wsam.update.utils.OSInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Handles the collection of installed dcs and configured servers.
 */
public class DCRepository implements Serializable {
    private static final long serialVersionUID = 1722929082898950854L;

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + "\n" + "5724-C02\n" + "\n"
            + "(C) Copyright IBM Corp. 2012 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" + "\n"
            + "@(#)32 1.29 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCRepository.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:22:52\n"
            + "\n";
    public static final String ID = "@(#)32 1.29 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCRepository.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:22:52";
    public static final String MAINT = "@(#) 206783 206629.2 PM66247";

    private static Logger logger = Logger.get(DCRepository.class);

    private static final char FSEP = File.separatorChar;
    private static final String CONFIGSERVERS_FILENAME = "configuredServers.xml";
    private static final String CONFIGSERVERS_SUBDIR = "config";
    private static final String CONFIGURED_SUBDIR = "config/configured";
    private static final String DC_VERSION_PROPERTIES = "**/itcamdc/etc/version.properties";

    private ConfiguredServers configuredServers;
    private String dcRoot;
    private HashMap dataCollectors = new HashMap();
    private List dcList = new LinkedList();
    private OSInfo osInfo;

    private static AS400Wrapper as400Wrapper = null; // Handle to i5 Cmd

    private static DCRepository instance;

    public File i5File(String pathname) {
        return as400Wrapper.getIFSJavaFile(pathname, true);
    }

    public File i5File(String pathname,
                       boolean normalizeit) {
        return as400Wrapper.getIFSJavaFile(pathname, normalizeit);
    }

    /**
     * Constructor
     * @param dcRoot root dir of dcs and runtimes
     * @throws UpdateException fail to create the configuredServers.xml file
     */
    private DCRepository(String dcRoot) throws UpdateException {
        // dataCollectors and dcList are already set by their initializers here, so the first
        // refreshDataCollectors() can look up and fill them.
        this.dcRoot = dcRoot;
        osInfo = new OSInfo();
        refreshDataCollectors();
        configuredServers = new ConfiguredServers();

        File configServersFile;
        // A null as400Wrapper selects plain java.io.File paths; otherwise every path goes through
        // the i5 IFS wrapper.
        if (as400Wrapper == null) {
            configServersFile = new File(getConfigServersFileName(dcRoot));
        } else {
            configServersFile = i5File(getConfigServersFileName(dcRoot));
        }
        // A missing file is built from the runtimes found under dcRoot; its parent directories
        // must exist first or the write fails.
        if (!configServersFile.exists()) {
            String configServersDirName = getConfigServersDirName(dcRoot);
            logger.info("File {0} does not exist", CONFIGSERVERS_FILENAME);
            if (as400Wrapper == null) {
                if (!FileUtils.createParentDirs(configServersFile)) {
                    throw new UpdateException("Failed to create the configured servers file subdirectories {0}", 
                                              configServersDirName);
                }
            } else {
                if (!AS400Wrapper.createi5ParentDirs(configServersFile)) {
                    throw new UpdateException("Failed to create the configured servers file subdirectories {0}", 
                                              configServersDirName);
                }
            }
            genConfigServers(configServersFile);
        } else {
            logger.info("File {0} exist", CONFIGSERVERS_FILENAME);
            if (as400Wrapper == null) {
                configuredServers.readFromXml(configServersFile.getAbsolutePath());
            } else {
                configuredServers.readFromi5Xml(configServersFile.getAbsolutePath(), as400Wrapper);
            }
            // An existing but empty file is treated like a missing one and rebuilt from the
            // runtimes found on disk.
            if (configuredServers.getServers().size() == 0) {
                logger.info("File does not contain any configured servers");
                genConfigServers(configServersFile);
            }
        }
    }

    /**
     * Initialize singleton instance
     * 
     * @notbtc
     * @throws UpdateException fail to create the configuredServers.xml file
     */
    public static void init(String dcRoot, AS400Wrapper as400Wrapper) throws UpdateException {
        // The wrapper is stored only when the first instance is created; later calls refresh the
        // existing instance and ignore both dcRoot and the wrapper passed in.
        if (instance == null) {
            DCRepository.as400Wrapper = as400Wrapper;
            instance = new DCRepository(dcRoot);
        } else {
            instance.refresh();
        }
    }

    /**
     * Initialize singleton instance
     * 
     * @notbtc
     * @throws UpdateException fail to create the configuredServers.xml file
     */
    public static void init(String dcRoot) throws UpdateException {
        // A second call does not switch to a new dcRoot; it only re-reads the current one.
        if (instance == null) {
            instance = new DCRepository(dcRoot);
        } else {
            instance.refresh();
        }
    }

    /**
     * repository instance singleton
     * 
     * @notbtc
     * @return instance
     */
    public static DCRepository getInstance() {
        return instance;
    }

    /**
     * keep pointer to instance in deserialized object (see java.io.Serializable#readResolve())
     * @notbtc
     * @return instance
     */
    protected Object readResolve() {
        // A deserialized copy replaces the singleton only when none exists yet; otherwise the live
        // instance is returned and the copy is dropped.
        if (instance == null) {
            instance = this;
        }
        return instance;
    }

    /**
     * Sets instance to null
     *
     */
    public void clearInstance() {
        // The singleton is dropped before the server caches are cleared, so the next init() builds
        // a fresh instance from disk.
        instance = null;
        Iterator iter = configuredServers.getServers().iterator();
        while (iter.hasNext()) {
            Server server = (Server) iter.next();
            server.clearCache();
        }

    }

    /**
     * Generate the configuredServers.xml file
     * @param configServersFile
     * @throws UpdateException  occurs occur while writing to file
     */
    private void genConfigServers(File configServersFile) throws UpdateException {
        // Each properties file found under dcRoot is moved into config/configured/<runtime
        // directory name>. Two runtimes whose directories share a name land in the same target
        // directory.
        DCPropertiesFinder finder = new DCPropertiesFinder(dcRoot);
        String[] dcPropFileNameArray = finder.findDcPropFiles();
        String configuredDirName = getConfiguredDir();
        File configuredDir;
        if (as400Wrapper != null) {
            configuredDir = i5File(configuredDirName);
        } else {
            configuredDir = new File(configuredDirName);
        }

        logger.info("Creating {0} directory", configuredDirName);
        if (!configuredDir.exists()) {
            if (!configuredDir.mkdirs()) {
                throw new UpdateException("Failed to create {0} directory", configuredDirName);
            }
        }

        for (int i = 0; i < dcPropFileNameArray.length; i++) {
            DcProperties dcProperties = new DcProperties(dcPropFileNameArray[i]);

            File dcPropRuntimeDir;
            File configuredRuntimeDir;

            if (as400Wrapper != null) {
                dcPropRuntimeDir = i5File(dcPropFileNameArray[i]).getParentFile();
                configuredRuntimeDir = i5File(configuredDirName + "/" + dcPropRuntimeDir.getName());
            } else {
                dcPropRuntimeDir = new File(dcPropFileNameArray[i]).getParentFile();
                configuredRuntimeDir = new File(configuredDirName + FSEP + dcPropRuntimeDir.getName());
            }
            logger.info("Copying founded runtime {0} to the configured directory {1}", 
                        dcPropRuntimeDir.getAbsolutePath(), configuredRuntimeDir.getAbsolutePath());

            // On i5 only the properties file is copied and then deleted; elsewhere the whole
            // runtime directory is copied and then deleted.
            if (as400Wrapper != null) {
                File runtimeDcPropFile = i5File(dcPropFileNameArray[i]);
                String configuredDcPropFileName = 
                    configuredDirName + "/" + dcPropRuntimeDir.getName() + "/" + runtimeDcPropFile.getName();

                File configuredDcPropFile = i5File(configuredDcPropFileName);

                if (!configuredRuntimeDir.exists()) {
                    if (!configuredRuntimeDir.mkdirs()) {
                        throw new UpdateException("Failed to create {0} directory", 
                                                  configuredRuntimeDir.getAbsolutePath());
                    }
                }

                FileUtils.copy(runtimeDcPropFile, configuredDcPropFile);
                runtimeDcPropFile.delete();
            } else {
                FileUtils.copydir(dcPropRuntimeDir, configuredRuntimeDir);
                FileUtils.deldir(dcPropRuntimeDir);
            }

            // The server must point at its new location, because the original runtime directory no
            // longer exists after the move.
            dcProperties.setConfigFileDir(configuredRuntimeDir.getAbsolutePath());
            logger.info("Adding configured server from {0} property file", dcPropFileNameArray[i]);
            configuredServers.addServer(dcProperties);
        }

        logger.info("Generating {0} file", CONFIGSERVERS_FILENAME);

        // The file is read back right after writing, so the in-memory servers match exactly what
        // was written.
        if (as400Wrapper == null) {
            configuredServers.writeToXml(configServersFile.getAbsolutePath());
            configuredServers.readFromXml(configServersFile.getAbsolutePath());
        } else {
            configuredServers.writeToi5Xml(configServersFile.getAbsolutePath(), as400Wrapper);
            configuredServers.readFromi5Xml(configServersFile.getAbsolutePath(), as400Wrapper);
        }
     
    }

    /**
     * return os information
     * @return OSInfo 
     */
    public OSInfo getOSInfo() {
        return osInfo;
    }

    /**
     * return the installed data collectors.
     * @return array of data collectors
     */
    public DataCollector[] getDataCollectors() {
        return (DataCollector[])dataCollectors.values().toArray(new DataCollector[0]);
    }

    /**
     * get config servers directory file name
     * 
     * @param dcRoot
     * @return config servers directory file name
     */
    private static String getConfigServersDirName(String dcRoot) {
        // Always joined with '/'; the file name getConfigServersFileName adds uses
        // File.separatorChar off i5.
        return dcRoot + "/" + CONFIGSERVERS_SUBDIR;
    }

    /**
     * get config servers property file.
     * 
     * @param dcRoot
     * @return config servers property file.
     */
    public static String getConfigServersFileName(String dcRoot) {
        if (as400Wrapper != null) {
            return getConfigServersDirName(dcRoot) + "/" + CONFIGSERVERS_FILENAME;
        } else {
            return getConfigServersDirName(dcRoot) + FSEP + CONFIGSERVERS_FILENAME;
        }
    }

    /**
     * get configured properties directory root.
     * @return configured directory value
     */
    public String getConfiguredDir() {
        return dcRoot + "/" + CONFIGURED_SUBDIR;
    }

    /**
     * get configured servers.
     * @return configured servers
     */
    public Server[] getConfigured() {
        return (Server[])configuredServers.getServers().toArray(new Server[0]);
    }

    /**
     * return a server from configured servers by name
     * 
     * @param serverId
     * @return server in list for key
     */
    public Server getConfigured(String serverId) {
    	Server result = null;
        
        Iterator itr = configuredServers.getServers().iterator();
        while (itr.hasNext()) {
            Server server = (Server)itr.next();
            // A null serverId never matches, so the result is null.
            if (server == null || serverId == null) {
            	continue;
            }
            // APP_SERVER_NAME wins. Without it, the text after the first '|' of the server id is
            // used, e.g. "node1|server1" gives "server1"; an id with no '|' is used whole, since
            // indexOf returns -1 and the substring starts at 0.
            String appServerName = server.getProperty("APP_SERVER_NAME");
            if (appServerName == null) {
            	String serverID = server.getServerId();
            	appServerName = serverID.substring(serverID.indexOf("|") + 1);
            }
            if (appServerName != null && serverId.equals(appServerName)) {
            	result = server;
            	break;
            }
        }
        
        return result;
    }

    /**
     * getter for the dcRoot member.
     * @return dc root
     */
    public String getDcRoot() {
        return dcRoot;
    }

    /**
     * read information from disk (Installed data collectors, servers from configuredServers.xml) load it all into memory.
     * @throws UpdateException see below.
     * @notbtc
     */
    public void refresh() throws UpdateException {
        refreshDataCollectors();
        // Server.cleanRemoved() runs before the XML is re-read, so servers reloaded from the file
        // are not affected by it.
        Server.cleanRemoved();
        if (as400Wrapper == null) {
            configuredServers.readFromXml(getConfigServersFileName(dcRoot));
        } else {
            configuredServers.readFromi5Xml(getConfigServersFileName(dcRoot), as400Wrapper);
        }
    }

    /**
     * write the information from memory structure into configuredServers.xml, and 
     * call save() on each server (which will cause all properties to be written to disk).
     * @throws UpdateException  failed to save the xml file
     */
    public void save() throws UpdateException {
    	// Create new servers list from servers in configuredServers		
        ConfiguredServers newConfiguredServers = new ConfiguredServers();
        Iterator iter = configuredServers.getServers().iterator();
        while (iter.hasNext()) {
            Server server = (Server)iter.next();
            // Each server writes its own properties before the list is rebuilt from them, so
            // configuredServers.xml reflects the saved state.
            server.save();
            if (as400Wrapper == null) {
                newConfiguredServers.addServer(new DcProperties(server.getProperties()));
            } else {
                newConfiguredServers.addServer(new DcProperties(server.getProperties()), as400Wrapper);
            }
           
        }
        logger.debug("Saving current state of object to {0}", CONFIGSERVERS_FILENAME);

        if (as400Wrapper == null) {
            newConfiguredServers.writeToXml(getConfigServersFileName(dcRoot));
        } else {
            newConfiguredServers.writeToi5Xml(getConfigServersFileName(dcRoot), as400Wrapper);
        }
        // Reloads from the file just written, so the in-memory list is the one on disk.
        refresh();
        
		// Set by removeOldConfiguredServer(); while it is true, every save() also rewrites the old
		// root's file.
		if (DCRepository.isThisUpgrade  ) {
			  saveOld();		    
		}
        
    }

    
    /** 
	 * This method will call the saveOld for each old configured server
     * This is meant to complete the upgrade
	 */
    public void saveOld() throws UpdateException {
    	// Create new servers list from servers in configuredServers		
        ConfiguredServers newConfiguredServers = new ConfiguredServers();
        Iterator iter = configuredServers.getOldServers().iterator();
        while (iter.hasNext()) {
            Server server = (Server)iter.next();
   
            // Uses the static oldDCConfig and writes to oldDCRoot, both set by
            // removeOldConfiguredServer(); they must be set before this runs.
            server.saveOld(oldDCConfig);
  
            if (as400Wrapper == null) {
                newConfiguredServers.addServer(new DcProperties(server.getProperties()));
            } else {
                newConfiguredServers.addServer(new DcProperties(server.getProperties()), as400Wrapper);
            }             
        }
        logger.debug("Saving current state of object to {0}", CONFIGSERVERS_FILENAME);

        if (as400Wrapper == null) {
            newConfiguredServers.writeToXml(getConfigServersFileName(oldDCRoot));
        } else {
            newConfiguredServers.writeToi5Xml(getConfigServersFileName(oldDCRoot), as400Wrapper);
        }

    }
    
    
    /**
     * Remove an old data collector.
     * 
     * @param dc data collector
     * @throws UpdateException error: Can't remove used DataCollector
     */
    public void removeDc(DataCollector dc) throws UpdateException {
        // Only a collector that reports itself unused has its home directory deleted.
        if (dc.isUnused()) {
            FileUtils.deldir(new File(dc.getHomeDir()));
        } else {
            throw new UpdateException("Can't remove used DataCollector: {0}", dc.getVersion());
        }
    }

    /** 
	 * Return the normalized data collector home path
	 * 
	 * @param dcHome 
	 * @return normalized path
	 */
	private String getNormalizedDcHome(String dcHome) {
		String normalizedPath;
		// Map keys go through this method, so homes spelled differently map to one entry. On
		// case-insensitive systems the key is also lower-cased; on i5 the path is used unchanged.
		if(as400Wrapper == null){
			normalizedPath = FileUtils.normalizePath(dcHome, getOSInfo());
			if (getOSInfo().isCaseInsensitivePath()) { 
				normalizedPath = normalizedPath.toLowerCase();
			}
		} else {
			normalizedPath = dcHome;
		}
		return normalizedPath;
	}
	
    /**
     * Given a dcHome, return the respective data collector.
     * @param dcHome data collector home
     * @return returns the data collector
     */
    public DataCollector getDataCollector(String dcHome) {
        return (DataCollector)dataCollectors.get(getNormalizedDcHome(dcHome));
    }

    /**
     * Given a version, return the respective data collector 
     * @param dcVer
     * @return data collector
     */
    public DataCollector getDataCollectorByVer(String dcVer) {
    	DataCollector dc = null;
        UpdateVersion ver = new UpdateVersion();
        try {
            ver.setUpdateVersion(dcVer);
            Iterator iter = dataCollectors.values().iterator();

            while (iter.hasNext()) {
                DataCollector thisDC = (DataCollector)iter.next();
                // A version string that fails to parse is logged and gives null, the same result
                // as no match.
                if (thisDC.getVersion().equals(ver)) {
                    dc = thisDC;
                    break;
                }
            }
        } catch (UpdateException e) {
            logger.error("Error in getDataCollectorByVer() with version: " + dcVer, e);
            dc = null;
        }

        return dc;
    }
    
    /**
     * return the most recent (by version number) data collector.
     * @return latest data collector
     */
    public DataCollector getLatestDataCollector() {
        // dcList is kept in increasing version order by addToList(), so the last entry is the
        // newest; an empty list gives null.
        return (DataCollector)(dcList.size() > 0 ? dcList.get(dcList.size() - 1) : null);
    }

    /**
     * given a server, return the respective data collector.
     * @param server
     * @return data collector for server
     */
    public DataCollector getDataCollector(Server server) {
        return getDataCollector(server.getDcHome());
    }

    /**
     * return the data collector which was released before the specified one.
     * @param dc 
     * @return previous data collector
     */
    public DataCollector getPreviousDataCollector(DataCollector dc) {
        DataCollector prev = null;

        // Returns null when dc is first. When dc is not in the list, the loop runs to the end and
        // returns the last entry.
        Iterator iter = dcList.iterator();
        while (iter.hasNext()) {
            DataCollector thisDC = (DataCollector)iter.next();
            if (thisDC.equals(dc)) {
                break;
            }
            prev = thisDC;
        }
        return prev;
    }

    /**
     * return the data collector which was released after the specified one.
     * @param dc
     * @return next data collector
     */
    public DataCollector getNextDataCollector(DataCollector dc) {
        Iterator iter = dcList.iterator();
        while (iter.hasNext()) {
            DataCollector thisDC = (DataCollector)iter.next();
            if (thisDC.equals(dc)) {
                break;
            }
        }
        // Null when dc is the last entry or is not in the list, since the iterator is then
        // exhausted.
        return iter.hasNext() ? (DataCollector)iter.next() : null;
    }

    /**
     * return the most recent (by version number) data collector, scanning the given
     * old dc home on i5 if none are known yet.
     * @param oldDCHome old data collector home
     * @return latest data collector
     */
    public DataCollector getLatesti5DataCollector(String oldDCHome) {

        // The old home is scanned only while no collector is known; a non-empty list is returned
        // as it stands.
        if (dcList.size() == 0) {
            refreshi5DataCollectors(oldDCHome);
        }
        return (DataCollector)(dcList.size() > 0 ? dcList.get(dcList.size() - 1) : null);
    }

    
    // TODO: Refresh current itcam collectors so that they are refreshed in DCRepository
    private void refreshi5DataCollectors(String oldDCHome) {
        HashMap newDCs = new HashMap();
        dcList.clear(); // TODO: Call cleanRemoved

        FilePattern dcPropsPattern = new FilePattern("**/**/itcamdc/etc/version.properties");
        File fOldDCHome = i5File(oldDCHome, true);

        List files = dcPropsPattern.findMatchingi5Files(fOldDCHome);
        Iterator itr = files.iterator();

        while (itr.hasNext()) {
            String versionFile = (String)itr.next();
            
            // Each match has the form <home>/itcamdc/etc/version.properties, so three
            // getParentFile() calls climb from etc to the home, e.g.
            // .../7.1/itcamdc/etc/version.properties gives .../7.1.
            String dcHomeDir = 
                    i5File(oldDCHome + "/" + versionFile).getParentFile().getParentFile().getParentFile().getAbsolutePath();
            // The backslash-to-slash form is used only with the i5 wrapper.
            String tmpDCHomeDir = dcHomeDir.replace('\\', '/');
            String normDCHomeDir;
            if (as400Wrapper != null) {
                normDCHomeDir = tmpDCHomeDir;
            } else {
                normDCHomeDir = dcHomeDir;
            }
            // The lookup still uses the previous map, so a known collector keeps its object and is
            // only refreshed.
            DataCollector dc = getDataCollector(normDCHomeDir);
            if (dc == null) {
                if (as400Wrapper != null) {
                    dc = new DataCollector(normDCHomeDir, this, as400Wrapper);
                } else {
                    dc = new DataCollector(normDCHomeDir, this);
                }
            } else {
                dc.refresh();
            }
            newDCs.put(getNormalizedDcHome(normDCHomeDir), dc);
            addToList(dc);
        }
        // Collectors whose version file was not found are dropped when the old map is replaced.
        dataCollectors = newDCs;
    }   
    
    /**
     * refresh data collectors from disk.
     */
    private void refreshDataCollectors() {
        HashMap newDCs = new HashMap();
        dcList.clear(); // TODO: Call cleanRemoved

		FilePattern dcPropsPattern = new FilePattern("**/**/itcamdc/etc/version.properties");
        List files = dcPropsPattern.findMatchingFiles(dcRoot);
        Iterator itr = files.iterator();
        while (itr.hasNext()) {
            String versionFile = (String)itr.next();
            // Same three-level climb as on i5: etc, then itcamdc, then the collector home.
            String dcHomeDir = new File(dcRoot, versionFile).getParentFile().getParentFile().getParentFile()
                    .getAbsolutePath();
            // dataCollectors still holds the previous map during the loop, so existing
            // DataCollector objects are reused rather than recreated.
            DataCollector dc = getDataCollector(dcHomeDir);
            if (dc == null) {
                dc = new DataCollector(dcHomeDir, this);
            } else {
                dc.refresh();
            }
            newDCs.put(getNormalizedDcHome(dcHomeDir), dc);
            addToList(dc);
        }
        // Replacing the map drops any collector whose version file has disappeared.
        dataCollectors = newDCs;
    }

    /**
     * add new data collector to list.
     * @param dc data collector
     */
    private void addToList(DataCollector dc) {
        ListIterator iter = dcList.listIterator();
        while (iter.hasNext()) {
            // Stops at the first strictly newer version and steps back, so add() inserts before
            // it. Equal versions go after the ones already present, and when nothing is newer the
            // collector is appended.
            if (((DataCollector)iter.next()).getVersion().compareTo(dc.getVersion()) > 0) {
                iter.previous();
                break;
            }
        }
        iter.add(dc); // puts the list in increasing order by version
    }


    /** Adds the data collector
     * @param dcProps 
     * @param as400Wrapper
     * @throws UpdateException error occurs
     */
    public void addConfiguredServer(DcProperties dcProps, AS400Wrapper as400Wrapper) throws UpdateException {
        configuredServers.addServer(dcProps, as400Wrapper);
    }

    
    /** Adds the data collector
     * @param dcProps
     * @throws UpdateException error occurs
     */
    public void addConfiguredServer(DcProperties dcProps) throws UpdateException {
        configuredServers.addServer(dcProps);
    }

    /**
     * Deletes from configuredServers.xml, and deletes directories under "configured" and under 
     * each runtime's "config" directories .
     * @param name server
     * @throws UpdateException occurs occur while it tries to remove files
     */
    public void removeConfiguredServer(String name) throws UpdateException {
        // The configured directory is removed only when the server was in the list. The
        // per-runtime directories are removed for every known collector either way.
        if (configuredServers.delServer(name)) {
            FileUtils.deldir(new File(getConfiguredDir(), name));
        }

        Iterator iter = dcList.iterator();
        while (iter.hasNext()) {
            DataCollector dc = (DataCollector)iter.next();
            FileUtils.deldir(new File(dc.getRuntimeDir(), name));
        }
    }
    
    // Upgrade state used by saveOld()
    public static boolean isThisUpgrade = false;
    public static String oldDCRoot;
    public static String oldDCConfig;
    

    /**
     * Deletes a server from configuredServers.xml in the old version.
     * @param oldRoot old dc root
     * @param fullServerName server
     * @param oldConfigDir old config directory
     * @throws UpdateException occurs occur while it tries to remove files
     */
     public void removeOldConfiguredServer(String oldRoot, String fullServerName, String oldConfigDir) throws UpdateException {
 
    	 // These static fields drive the old-root write in save() and saveOld(); they must be set
    	 // before the old file is read.
    	 DCRepository.isThisUpgrade = true;
    	 DCRepository.oldDCRoot = oldRoot;
    	 DCRepository.oldDCConfig = oldConfigDir;
    	 
    	 
         configuredServers.readFromOldXml(getConfigServersFileName(oldDCRoot));

         configuredServers.delOldServer(fullServerName);
         
     }  
}

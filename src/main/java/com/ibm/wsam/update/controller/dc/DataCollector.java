/*
 * Models one installed data collector directory: its home, its version read from
 * version.properties, its runtime directory and an installer marker file that records preparation.
 * Identity comes from the home directory through equals and hashCode, while ordering comes from
 * the version alone. The owning DCRepository is queried for servers configured to this collector,
 * servers configured elsewhere that still have runtime files here, and whether the collector is
 * unused. cleanUp removes the collector's files and refreshes the repository, and readResolve
 * swaps a deserialized copy for the repository's instance.
 */
package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Properties;

public class DataCollector implements Comparable, Serializable {
	public static final String ID =
		"@(#)84 " +
		"1.21 " +
		"itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DataCollector.java, " +
		"itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:54:32";

	public static final String COPYRIGHT =  "Licensed Materials - Property of Example Vendor\n\n" +
            "5724-C02\n\n" +
            "(C) Copyright Example Vendor Ltd. 2012 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n\n" +
            ID + "\n\n";

    public static final String MAINT  = "@(#) PM66247";

    private static final long serialVersionUID = 6162705216600680650L;
    private static Logger logger = Logger.get(DataCollector.class);

	private static final String DC_VERSION_FILE = "version.properties";
	private static final String RELEASE_VER = "probe.release.version";
	private static final String PTF_VER = "probe.ptf.version";
	private static final String PATCH_LEVEL = "probe.patch.level";
	private static final String DC_UPDATE_FILE = "installer/dcupdate.properties";
	private static final String RUNTIME = "runtime";
	private static final String UPDATE_PROPERTY_NAME = "custom.settings.migrated";
	private String homeDir = "";
	private UpdateVersion version;
	private DCRepository repository;
	private String updateFile;
	private String runtimeDir;
	/**
	 * True when the marker file or the runtime directory exists; recomputed only by refresh, so
	 * setPrepared alone does not change it.
	 */
	private boolean isPrepared;
	private boolean isCustomChangesApplied;

	public File i5File(String pathname, boolean normalizeit, AS400Wrapper as400Wrapper){
			return as400Wrapper.getIFSJavaFile(pathname, normalizeit);
	}

	/**
	 * Initializes the repository on the parent directory of dcHome and returns its instance for
	 * that home; any exception is swallowed and a new instance without a repository is built
	 * instead.
	 */
	public static DataCollector create(String dcHome) {
		DataCollector dc = null;
		try {
			DCRepository.init(new File(dcHome).getParent());
			dc = DCRepository.getInstance().getDataCollector(dcHome);
		} catch (Exception e) {}
		if (dc == null)
			dc = new DataCollector(dcHome, null);
		return dc;
	}

	/*
	 * Resolves a deserialized instance to the one held by the repository, if any.
	 */
	protected Object readResolve() {
		// Keeps one in-memory instance per home directory when a repository is available; without
		// one, or when it does not know this home, the deserialized object itself is kept.
		DCRepository instance = DCRepository.getInstance();
		if(instance == null) {
			return this;
		}
		DataCollector dataCollector = instance.getDataCollector(homeDir);
		if(dataCollector == null) {
			return this;
		} else {
			return dataCollector;
		}
	}

	/**
	 * homeDir is set first because initDcVersion and both path fields derive from it, and refresh
	 * runs last because it reads updateFile and runtimeDir. Backslashes become forward slashes
	 * here only, not in the other constructor.
	 */
	DataCollector(String dcHome, DCRepository repository, AS400Wrapper as400Wrapper) {
			homeDir = i5File(dcHome, true, as400Wrapper).getAbsolutePath();
			homeDir = homeDir.replace('\\', '/');
			this.repository = repository;
			initDcVersion();
			updateFile = homeDir + "/" + DC_UPDATE_FILE;
			runtimeDir = homeDir + "/" + RUNTIME;
			refresh();
	}

	DataCollector(String dcHome, DCRepository repository) {
		homeDir = new File(dcHome).getAbsolutePath();
		this.repository = repository;
		initDcVersion();
		updateFile = homeDir + "/" + DC_UPDATE_FILE;
		runtimeDir = homeDir + "/" + RUNTIME;
		refresh();
	}

	public UpdateVersion getVersion() {
		return version;
	}

	public String getHomeDir() {
		return homeDir;
	}

	public String getRuntimeDir() {
		return runtimeDir;
	}

	/**
	 * Hashes only homeDir, the same field equals compares.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((homeDir == null) ? 0 : homeDir.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DataCollector other = (DataCollector) obj;
		if (homeDir == null) {
			if (other.homeDir != null)
				return false;
		} else if(!new File(homeDir).equals(new File(other.homeDir))) {
			return false;
		}
		return true;
	}

	/**
	 * A missing file leaves the flag as it is; a file without custom.settings.migrated gives false
	 * through Boolean.valueOf(null).
	 */
	private void initCustomChangesApplied() {
		File updFile = new File(updateFile);
		if (updFile.exists()) {
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(updFile);
				Properties props = new Properties();
				props.load(fileInputStream);
				isCustomChangesApplied = Boolean.valueOf(props.getProperty(UPDATE_PROPERTY_NAME));
			} catch (IOException e) {
				logger.error("Error while loading properties from file.");
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
		}
	}


	public boolean isCustomChangesApplied() {
		return isCustomChangesApplied;
	}

	public boolean hasConfiguredServers() {
		Server[] servers = getConfiguredServers();
		return servers != null && servers.length > 0;
	}

	/**
	 * Keeps the repository's configured servers whose data collector home names this homeDir under
	 * the repository's OS rules, so path spelling differences the OS ignores still match.
	 */
	public Server[] getConfiguredServers() {
		Server[] allServers = repository.getConfigured();
		LinkedList<Server> servers = new LinkedList<Server>();
		for (int i = 0; i < allServers.length; ++i) {
			if (FileUtils.equalFiles(allServers[i].getDcHome(), homeDir, repository.getOSInfo()))
				servers.add(allServers[i]);
		}
		return servers.toArray(new Server[0]);
	}

	/**
	 * Selects servers configured to another collector that still have
	 * runtime/<RUNTIME_NAME>/dc.java.properties under this collector, the same test
	 * hasRuntimeDirFor uses.
	 */
	public Server[] getPreviouslyConfiguredServers() {
		Server[] allServers = repository.getConfigured();
		LinkedList<Server> servers = new LinkedList<Server>();
		for (int i = 0; i < allServers.length; ++i) {
			if (! FileUtils.equalFiles(allServers[i].getDcHome(), homeDir, repository.getOSInfo())) {
				File rf = new File(runtimeDir + "/" + allServers[i].getProperty("RUNTIME_NAME"));
				if (rf.exists() && new File(rf, "dc.java.properties").exists())
					servers.add(allServers[i]);
			}
		}
		return servers.toArray(new Server[0]);
	}

	/**
	 * Parses like DCVersion.getDCVersion: missing or empty ptf and patch count as 0. On any
	 * exception the version already built is kept; since version is assigned before the patch
	 * level is parsed, a bad patch value keeps 7.1.0 with the ptf, and only a failure before that
	 * falls back to 7.1.0.
	 */
	private void initDcVersion() {
		String etcPath = homeDir + File.separator + "itcamdc" + File.separator + "etc" + File.separator + DC_VERSION_FILE;
		File verFile = new File(etcPath);
		Properties props = new Properties();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(verFile);
			props.load(fileInputStream);
			String[] v = props.getProperty(RELEASE_VER).split("\\.");
			int ver = Integer.parseInt(v[0]);
			int release =Integer.parseInt(v[1]);
			String ptfVersion = props.getProperty(PTF_VER, "0");
			String patchLevel = props.getProperty(PATCH_LEVEL, "0");
			if("".equals(ptfVersion)) {
				ptfVersion = "0";
			}
			if("".equals(patchLevel)) {
				patchLevel = "0";
			}
			version = new UpdateVersion(ver, release, 0, Integer.parseInt(ptfVersion));
			version.setFix(Integer.parseInt(patchLevel));
		} catch (Exception e) {
			logger.error("initDcVersion", e);
			if (version == null) {
				version = new UpdateVersion(7, 1, 0); // the initial version, as DCVersion.getDCVersion takes it
			}
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Compares by version only, so two collectors in different homes at the same version compare
	 * as 0 while not being equal.
	 */
	public int compareTo(Object o) {
		return version.compareTo(((DataCollector)o).getVersion());
	}

	/**
	 * Unused means no server is configured to this collector and it is not the repository's latest
	 * one.
	 */
	public boolean isUnused() {
		return !hasConfiguredServers() && !this.equals(repository.getLatestDataCollector());
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	/**
	 * Writes custom.settings.migrated=true to the marker file, creating parent directories first;
	 * I/O errors are only logged.
	 */
	public void setPrepared() {
		File file = new File(updateFile);
		if(! file.getParentFile().exists()) {
			FileUtils.createParentDirs(file);
		}
		Properties props = new Properties();
		props.setProperty(UPDATE_PROPERTY_NAME, Boolean.TRUE.toString());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(updateFile);
			props.store(out, null);
			out.close();
		} catch (IOException e) {
			logger.error("Exception occured while saving file: " + e.getMessage(), e);//$NON-NLS-1$
		} finally {
			if (out != null){
				try {
					out.close();
				} catch (IOException e1) {
					logger.error("Exception occured while closing file: " + updateFile);//$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Runtime files count only when runtime/<RUNTIME_NAME>/dc.java.properties exists for the
	 * server.
	 */
	public boolean hasRuntimeDirFor(Server server) {
		File rf = new File(runtimeDir + "/" + server.getProperty("RUNTIME_NAME"));
				return rf.exists() && new File(rf, "dc.java.properties").exists();
	}

	private boolean isRootDC(){
		return FileUtils.equalFiles(getHomeDir(), repository.getDcRoot(), repository.getOSInfo());
	}


	/**
	 * A collector at the repository root keeps its home and loses only itcamdc, toolkit and
	 * runtime; any other collector's whole home is deleted. result reports whether every deletion
	 * succeeded.
	 */
	public boolean cleanUp() throws UpdateException {
		String homeDir = getHomeDir();
		boolean result = true;

		if (! isRootDC() ) {
			// sub data collector. All its folder(including itself) should be deleted

			String toDeleteDirName = homeDir;
			logger.info("Deleting directory: " + toDeleteDirName);//$NON-NLS-1$
			result = deleteFolder(toDeleteDirName);
		} else {
			// ROOT data collector. "itcamdc", "toolkit" and "runtime" should be deleted
			String[] subFoldersToRemove = { "itcamdc", "toolkit", "runtime"};//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// 0. First move the cyn_os400_collector out of the way
			File cynCollectorScriptBak = new File(homeDir + "/cyn_os400_collector.sh");
			File  cynCollectorScript = new File(homeDir + "/itcamdc/bin/cyn_os400_collector.sh");
			cynCollectorScript.renameTo(cynCollectorScriptBak);

			//Now do cleanup of valid ROOT dc
			for (int i = 0; i < subFoldersToRemove.length; i++) {
				String folder = subFoldersToRemove[i];
				String toDeleteDirName = homeDir + File.separatorChar + folder;
				// deleteFolder is called before the && so every folder is attempted even after an
				// earlier failure.
				result = deleteFolder(toDeleteDirName) && result;
			}

			// Now restore the cyn_os400_collector back to its place
			FileUtils.createParentDirs(cynCollectorScript);
			cynCollectorScriptBak.renameTo(cynCollectorScript);
		}
		// The repository re-reads its state so deleted collectors are not reported afterwards.
		repository.refresh();
		return result;
	}

	private boolean deleteFolder(String toDeleteFolderName) throws UpdateException {
		logger.info("Deleting folder: " + toDeleteFolderName);//$NON-NLS-1$
		// recursive delete
		boolean deleteResult = FileUtils.deldir(new File(toDeleteFolderName));
		if (!deleteResult){
			logger.error("Unable to delete folder \"" + toDeleteFolderName + "\".");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return deleteResult;
	}

	/**
	 * Recomputes isPrepared from the disk and re-reads the custom settings flag from the marker
	 * file.
	 */
	public void refresh() {
		isPrepared = new File(updateFile).exists() || new File(runtimeDir).exists();
		initCustomChangesApplied();
	}
}

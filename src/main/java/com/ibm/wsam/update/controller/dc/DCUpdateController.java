/*
 * Moves an application server's data collector configuration from one installed data collector to
 * another under a common root, and prepares newly installed collectors. init builds a controller,
 * creates an UpdateContextImpl when none is given, initializes the shared DCRepository for the
 * root and passes the controller to UpdateController.init; close passes null to that method.
 * updateDataCollector prepares a collector once, copying common files from its predecessor. update
 * moves a server forward in one step, or backward in up to two steps through the nearest collector
 * that still holds runtime files for it. Each step rewrites server properties, migrates runtime
 * files, updates paths and saves the repository, and reverts the server on UpdateException.
 */
package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.controller.UpdateContextImpl;
import com.ibm.wsam.update.controller.UpdateController;
import com.ibm.wsam.update.controller.dc.migrate.CommonFilesMigrator;
import com.ibm.wsam.update.controller.dc.migrate.RuntimeFilesBackMigrator;
import com.ibm.wsam.update.controller.dc.migrate.RuntimeFilesMigrator;
import com.ibm.wsam.update.controller.dc.reconfig.WASDCPathUpdater;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.FileUtils;

import java.util.Properties;

public class DCUpdateController extends UpdateController {
    public static final String ID =
		"@(#)33 " +
		"  1.16 " +
		"  itcam.installer/update/java/" +
		"com/ibm/wsam/update/controller/dc/DCUpdateController.java, " +
		"itcam.installer-update, itcam_wr_dev 7/20/12 22:57:42";

	public static final String COPYRIGHT =  "Licensed Materials - Property of Example Vendor\n\n" +
            "5724-L62\n\n" +
            "(C) Copyright Example Vendor Ltd. 2010 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n\n" +
            ID + "\n\n";

    public static final String MAINT  = "@(#) ";

	private static final String MIGRATE_COMMON_SETTINGS = "MIGRATE_COMMON_SETTINGS";
	private static final Logger logger = Logger.get(DCUpdateController.class);

	private String dcRoot;
	/**
	 * The default listener answers every error with CANCEL; setListener replaces it.
	 */
	private Listener listener = new Listener() {
		public int onError(UpdateException exception, Server server) {
			return Listener.CANCEL;
		}
	};

	/**
	 * Must be set through setConfigurator before any step that configures rather than
	 * back-migrates, otherwise oneStepUpdate throws UpdateException("Configurator was not set").
	 */
	private IConfigurator configurator;

	public static interface Listener {
		final int RETRY = 1;
		final int CANCEL = 2;
		int onError(UpdateException e, Server s);
	}

	public static interface IConfigurator {
		 void configure(Server server, DataCollector collector, boolean migrate) throws UpdateException;
	}

	/**
	 * props carries only product.location and is used only when no context is supplied;
	 * DCRepository.init(dcRoot) sets up the shared repository that every later getInstance call in
	 * this class reads.
	 */
	private DCUpdateController(String dcRoot, UpdateContextImpl updateContext, boolean initLogging) throws UpdateException {
		this.dcRoot = dcRoot;
		Properties props = new Properties();
    	props.setProperty("product.location", dcRoot);
		if (updateContext != null)
			this.updateContext = updateContext;
		else
			this.updateContext = new UpdateContextImpl(props, initLogging);
		DCRepository.init(dcRoot);
	}
	
	/**
	 * Leaves dcRoot and configurator null; in this class the repository is initialized here only
	 * when install runs.
	 */
	public DCUpdateController() {
		
	}

	public static DCUpdateController init(String dcRoot) throws UpdateException {
		return init(dcRoot, true);
	}

	/**
	 * The initLogging flag reaches only a newly created UpdateContextImpl.
	 */
	public static DCUpdateController init(String dcRoot, boolean initLogging) throws UpdateException {
		DCUpdateController updateController = new DCUpdateController(dcRoot, null, initLogging);
		UpdateController.init(updateController);
		return updateController;
	}

	public String getDcRoot() {
		return dcRoot;
	}

	public static void close() {
		UpdateController.init(null);
	}
	
	public void setListener(DCUpdateController.Listener listener) {
		this.listener = listener;
	}
	
	public DCUpdateController.Listener getListener() {
		return listener;
	}

	public Server[] getConfiguredServers() {
		return DCRepository.getInstance().getConfigured();
	}

	/**
	 * A collector is prepared at most once: when isPrepared is already true nothing is migrated.
	 * Common files are copied only when migrate is set and the repository knows a previous
	 * collector; setPrepared runs after a skipped or successful migration, but not when
	 * CommonFilesMigrator throws.
	 */
	public void updateDataCollector(DataCollector collector, boolean migrate) throws UpdateException {
		if (collector.isPrepared())
			logger.info("The data collector {0} is already prepared", collector.getHomeDir());
		else {
			logger.info("Preparing data collector {0}", collector.getHomeDir());
			if (migrate) {
				DataCollector prevDC = DCRepository.getInstance().getPreviousDataCollector(collector);
				if (prevDC == null) {
					logger.info("No previous data collector found");
				} else {
					logger.info("Migrating custom settings from {0}", prevDC.getHomeDir());
					CommonFilesMigrator.migrate(collector, prevDC);
					logger.info("Custom settings migration were migrated");
				}
			} else
				logger.info("Custom settings migration is skipped");
			collector.setPrepared();
		}
	}

	public void update(Server server, DataCollector collector, boolean migrate) throws UpdateException {
		DataCollector dcFrom = DCRepository.getInstance().getDataCollector(server);
		boolean isForward = dcFrom.getVersion().compareTo(collector.getVersion()) < 0;
		if (!isForward) {
			DataCollector dcToUse = collector;
			// Walks back from the target through previous collectors until one has runtime files
			// for this server, or the chain ends, leaving dcToUse on the oldest collector reached.
			while (!dcToUse.hasRuntimeDirFor(server)) {
				DataCollector prevDc = DCRepository.getInstance().getPreviousDataCollector(dcToUse);
				if (prevDc == null)
					break;
				dcToUse = prevDc;
			}
			boolean needSecondStep = !dcToUse.equals(collector);
			oneStepUpdate(server, dcToUse, false /* no migrate custom settings*/, false, needSecondStep);
			if (!dcToUse.equals(collector))
				oneStepUpdate(server, collector, migrate, true, false);
		} else
			oneStepUpdate(server, collector, migrate, true, false);
	}

	private void oneStepUpdate(Server server, DataCollector collector, boolean migrate, boolean isForward, boolean isTemporal) throws UpdateException {
		try {
			// The server's properties are copied, rewritten for the new home and applied through
			// migrateTo before any file work, because copyPreviousFiles reads both
			// getPreviousProperty and getProperty of RUNTIME_DIR.
			Properties props = new Properties();
	    	props.putAll(server.getProperties());
	    	Server.updateProperties(props, collector.getHomeDir());
			server.migrateTo(props);
			// Back-migration is used only when moving backward to a collector that already has
			// runtime files for this server; every other case configures the server anew and
			// migrates its files.
			if (!isForward && collector.hasRuntimeDirFor(server)) {
				RuntimeFilesBackMigrator.migrate(server);
			} else {
				if (configurator == null)
					throw new UpdateException("Configurator was not set");
				// The configurator is always called with migrate false; settings migration is done
				// by RuntimeFilesMigrator just after.
				configurator.configure(server, collector, false);
				if (migrate) {
					logger.info("Migrating custom settings from {0}", collector.getHomeDir());
		    		RuntimeFilesMigrator.migrate(server, true /* migrate custom and mandatory settings*/);
					logger.info("Custom settings migration were migrated");
				} else {
					logger.info("Migrating mandatory settings from {0}", collector.getHomeDir());
		    		RuntimeFilesMigrator.migrate(server, false /* migrate mandatory settings only*/);
					logger.info("Mandatory settings migration were migrated");
				}
	    		copyPreviousFiles(server);
	    	}
			WASDCPathUpdater.update(updateContext, server, collector);
	    	// The repository is saved only once every step above has succeeded.
	    	DCRepository.getInstance().save();
		} catch (UpdateException ue) {
			logger.error("Exception occured while update.", ue);//$NON-NLS-1$
    		server.revert();
			throw ue;
		}
	}

	/**
	 * Copies the id file from the previous runtime directory into the new one; a failed copy is
	 * logged as a warning and does not stop the update.
	 */
	private void copyPreviousFiles(Server server) throws UpdateException {
		String srcIDFile = server.getPreviousProperty("RUNTIME_DIR") + "/id"; //$NON-NLS-1$
		String dstIDFile = server.getProperty("RUNTIME_DIR") + "/id"; //$NON-NLS-1$
    	if (! FileUtils.copy(srcIDFile, dstIDFile))
    		logger.warn("Can't copy DC id file: {0}", srcIDFile);
	}
	
	public IConfigurator getConfigurator() {
		return configurator;
	}
	
	public void setConfigurator(IConfigurator configurator) {
		this.configurator = configurator;
	}
	
	/**
	 * After the superclass install, the repository is re-initialized from the product directory.
	 * For a data collector product the collector matching the new version is prepared;
	 * MIGRATE_COMMON_SETTINGS defaults to "true", and Boolean.valueOf makes any value other than
	 * "true" (in any case) false.
	 */
	protected void install() throws UpdateException
	{
		super.install();
		DCRepository.init(updateContext.getProductDir());
		if (updateContext.isDcProduct()) {
			boolean migrationFlag = Boolean.valueOf( updateContext.getInputProperty(MIGRATE_COMMON_SETTINGS, "true"));
			String newVersion = updateContext.getNewProductVersion().getVersionString();
			DataCollector newDC = DCRepository.getInstance().getDataCollectorByVer(newVersion);
			updateDataCollector(newDC, migrationFlag);
		}
	}
}

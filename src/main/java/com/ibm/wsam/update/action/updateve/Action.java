/*
 * Drives EAR deployment for the updateVe action through the framework's install, uninstall and
 * rollback hooks. Both prepare hooks run actionPrepare. When the INSTALL_VE product property is
 * "true", it checks the server connection once and extracts the JACL script resource into the
 * temporary prepare directory. The other four hooks run actionPerform, which hands the
 * definition's EAR list to WASPerformer. WASPerformer reads the script back from that same
 * directory, so prepare must run before perform.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.action.bean.ITransactionAction;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;

/**
 * Deploy EAR files.
 * 
 */
public class Action extends ActionBean implements ITransactionAction {

	private static final long serialVersionUID = -2648966049690165340L;

	private static Logger logger = Logger.get(Action.class);

	/**
	 * Static, so the connection check runs at most once per loaded class, shared by every Action
	 * instance and by both prepare hooks.
	 */
	private static boolean isWasConnectionChecked = false;

	/*
	 * Prepare action
	 */
	private void actionPrepare() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		ProductEnvironment env = updateContext.getProductEnvironment();

		logger.info("Checking whether VE was installed");
		String installVe = env.getProperty("INSTALL_VE", "");
		// The comparison ignores case, so "TRUE" also enables the update; an unset property
		// defaults to "" and takes the skip branch.
		if (installVe.equalsIgnoreCase("true")) {
			logger.info("VE was installed, preparing for update");

			String appServer = env.getRequiredProperty("APPSERVER");
			// Only product code 1 is handled; any other code fails the prepare with an
			// UpdateException that names the APPSERVER value.
			switch (env.getAppServerProduct()) {
			case 0:
				throw new UpdateException("Can''t deploy EAR files to \"{0}\" application server", appServer);
			case 1:
			{
				if (isWasConnectionChecked == false) {
					WASPerformer wasPerformer = new WASPerformer(updateContext);
					wasPerformer.checkWasConnection();
					isWasConnectionChecked = true;
				}

				UpdateFileService fs = updateContext.getFileService(); 
				String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
				String jaclFile = prepareDirSp + WASPerformer.JACL_FILE;
				// Writes the script to the same path that WASPerformer.perform later builds from
				// the prepare directory and JACL_FILE.
				fs.extractResource(this.getClass(), WASPerformer.JACL_FILE, jaclFile);
				break;
			}
			default:
				throw new UpdateException("Can''t deploy EAR files to \"{0}\" application server", appServer);
			}
		}
		else {
			logger.info("VE was not installed, skipping VE update");
		}
	}

	/*
	 * Perform action
	 */
	private void actionPerform() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		ProductEnvironment env = updateContext.getProductEnvironment();

		String installVe = env.getProperty("INSTALL_VE", "");
		// Repeats the prepare check, so nothing is marked or deployed when prepare skipped the
		// extraction.
		if (!installVe.equalsIgnoreCase("true")) {
			return;
		}
		
		PerformerContext cxt = getActionContext().getPerfContext();
		// The state becomes performing before deployment, and markPerformed is reached only after
		// every EAR succeeds, so an exception leaves the state at performing.
		ActionStateChecker.markPerforming(cxt);

		String appServer = env.getRequiredProperty("APPSERVER");
		ArrayList ears = ((UveDefinition) getActionContext().getActionDefinition())
				.getEarList();

		switch (env.getAppServerProduct()) {
		case 1:
			WASPerformer wasPerformer = new WASPerformer(updateContext);
			wasPerformer.perform(ears);

			ActionStateChecker.markPerformed(cxt);
			break;

		// Code 2 shares the default branch and is rejected like any code other than 1.
		case 2:
		default:
			throw new UpdateException("Can''t deploy EAR files to \"{0}\" application server", appServer);
		}
	}
	
	public void prepareInstall() throws UpdateException {
		actionPrepare();
	}
	
	public void prepareUninstall() throws UpdateException {
		actionPrepare();
	}

	public void rollbackInstall() throws UpdateException {
		actionPerform();
	}

	public void rollbackUninstall() throws UpdateException {
		actionPerform();
	}

	public void uninstall() throws UpdateException {
		actionPerform();
	}

	public void install() throws UpdateException {
		actionPerform();
	}
}

/*
 * Runs the phase that changes the runtime. It checks or auto-prepares the required state, loads
 * the effect info saved by prepare, and records the next state. It then builds one performer per
 * saved entry and runs them, copies the prepared files and updates the product version. If an
 * UpdateException occurs, RollbackController undoes the work before the state and temp files are
 * removed. Subclasses supply the action code, the required and next states, the post-perform hook
 * and the prepare controller.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Base controller for the actions that modify state after install, uninstall and rollback
 */
public abstract class EffectController extends ControllerBase {
    private static final Logger logger = Logger.get(EffectController.class);
	protected UpdateEffectInfo effectInfo;

	EffectController(UpdateContext updateContext) {
		super(updateContext);
	}

    /**
     * Executes the specific actions and performs the whole processing
     * @throws UpdateException in case of errors
     */
	void execute()  throws UpdateException {
		// With no recorded state, the subclass's prepare controller runs first, so this phase
		// works without an explicit prepare step. Any other state must equal getRequiredState or
		// an exception is thrown.
		checkState();
		((UpdateContextImpl)updateContext).setAction(getAction());
		// This must come after checkState, because the auto-prepare writes the installInfo file
		// that is loaded here.
		effectInfo = readEffectInfo();
		((UpdateContextImpl)updateContext).setNewProductVersion(effectInfo.getNewVersion());
		// The next state, the log file and the update list are written before any performer runs.
		updateState();
		createPerformers();
		checkDiskSpace();
		try {
			// If any of these four steps throws an UpdateException, rollback starts. If rollback
			// itself throws, that exception propagates and the state and temp files are left in
			// place.
			perform();
			copyPreparedFiles();
			updateVersion();
			postPerform();
		} catch(UpdateException e) {
    		MessageService.printStdout("Action failed: {0}", e);
    		logger.error("Action failed: {0}", e);
			rollback();
    		MessageService.printStdout("Rollback finished successfully", e);
			removeState();
			removeTmp();
			// We throw this exception to signify that rollback was successfull
			throw new RollbackException(e);
		}

		// Remove state and files
		removeState();
		// On success, the state and temp directory are removed. removeTmp ignores deletion errors.
		removeTmp();
	}
	
	private void copyPreparedFiles() throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();
		// These are the files collected during prepare and saved in the effect info.
		fs.installFiles(effectInfo.getPreparedFiles());
	}

	abstract int getAction();
	
	private void checkState() throws UpdateException {
		UpdateState updateState = UpdateState.read(updateContext);
		// STATE_NONE means no prepare has been recorded.
		if(updateState.getState() == UpdateState.STATE_NONE) {
			// Auto prepare
			ControllerBase prepareController = createPrepareController();
			prepareController.execute();
		} else if(updateState.getState() != getRequiredState()) {
			throw new UpdateException("Product runtime is in state {0} but state {1} is required.",
					                  UpdateState.getStateName(updateState.getState()), UpdateState.getStateName(getRequiredState()));
		}
	}
	
	private void removeState() throws UpdateException {
		UpdateState.remove(updateContext);
	}
	
	private void updateVersion() throws UpdateException 
	{
		ProductVersion newVersion = effectInfo.getNewVersion();
		// The new version comes from the saved effect info and is written into the runtime.
		newVersion.updateRuntime(updateContext);
	}

    /**
     * Updates the state to the next one.
     */
    private void updateState() throws UpdateException {
		UpdateState updateState = new UpdateState();
		updateState.setState(getNextState());
		updateState.setLogFile(updateContext.getLogFile());
		updateState.setUpdates(effectInfo.getUpdatesAsString());
		updateState.write(updateContext);
    }

    abstract int getNextState();
    abstract int getRequiredState();

    /**
     * Opration to perform after the list of performers is executed
     * @throws UpdateException exception
     */
    abstract void postPerform() throws UpdateException;

    private void createPerformers() throws UpdateException {
		Iterator iter = effectInfo.getEffectActionInfoList().iterator();
		while(iter.hasNext()) {
			EffectActionInfoEntry actionInfoEntry = (EffectActionInfoEntry)iter.next();
			// Each performer gets the shared UpdateContext together with its own ActionInfo, whose
			// id readEffectInfo set to the entry's list position.
			PerformerContext cxt = new PerformerContext(updateContext, actionInfoEntry.getActionInfo());
			performers.add(actionInfoEntry.getEffectActionInfo().createEffectPerformer(cxt));
		}
    }
    
    private void rollback()  throws UpdateException {
		MessageService.printStdout("Doing rollback");
		logger.error("Doing rollback");
    	// The loaded effect info is passed so the rollback covers the same actions.
    	RollbackController rc = new RollbackController(updateContext, effectInfo);
		rc.rollback();
    }
    
    protected void packBackup() throws UpdateException {
    	UpdateFileService fileService = updateContext.getFileService();
    	String backupFilename = fileService.getBackupPackagesDir() + File.separator;
    	// The pattern gives 14 digits, such as update plus 14 digits plus .backup, so names sort
    	// by time to the second. Two packs within the same second get the same name. Locale.US
    	// keeps the digits ASCII.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    	String timeStamp  = simpleDateFormat.format(new Date());
    	backupFilename += "update" + timeStamp + ".backup";
    	// The temporary backup directory is packed into this file.
    	BackupPackage.create(backupFilename, fileService.getTmpBackupDir());
    }

    abstract ControllerBase createPrepareController();
}

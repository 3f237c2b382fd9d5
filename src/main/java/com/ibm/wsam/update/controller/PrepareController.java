package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PrepareActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Base controller for the actions that only prepare to install, and don't actually modify the runtime.
 */
abstract class PrepareController extends ControllerBase {

	/**
	 * Filled by processPackages. Its order sets both the merge order and the saved action ids.
	 */
	ArrayList prepareInfoEntries = new ArrayList();
	
	/**
	 * performer stays null until createPerformer, and createEffectInfoEntry needs it set.
	 */
	static class PrepareInfoEntry {
		PreparePerformerContext context;
		PrepareActionInfo info;
		PreparePerformer performer;
		ActionInfo actionInfo;
		
		PrepareInfoEntry(PreparePerformerContext cxt, PrepareActionInfo info, ActionInfo actionInfo) {
			this.context = cxt;
			this.info = info;
			this.actionInfo = actionInfo;
		}
		
		PreparePerformer createPerformer() throws UpdateException {
			performer = info.createPreparePerformer(context);
			return performer;
		}
		
		EffectActionInfoEntry createEffectInfoEntry() throws UpdateException {
			return new EffectActionInfoEntry(performer.getPreparedInfo(), actionInfo);
		}

		ActionInfo getActionInfo() {
			return actionInfo;
		}
		PreparePerformer getPerformer() {
			return performer;
		}
		/**
		 * Matches by action name only; an entry without ActionInfo matches nothing.
		 */
		public boolean equalsAction(PrepareInfoEntry entry) {
			return actionInfo != null && entry.getActionInfo() != null && 
			           actionInfo.getActionName().equals(entry.getActionInfo().getActionName());
		}
	}
	
	PrepareController(UpdateContext updateContext) {
		super(updateContext);
	}
	
	/**
	 * Updates the state and logs after the action is performed
	 * @throws UpdateException in case of failure
	 */
	abstract void updateState() throws UpdateException;
	
    /**
     * Runs action independent phase of the controller action
     * @throws UpdateException in case of errors
     */
	abstract void processPackages() throws UpdateException;
	
	/**
	 *  Creates update the prepared info used for install.
	 *  This information is needed only during the install from the prepared state.
	 * @return the effect info object
	 */
	abstract UpdateEffectInfo createUpdateEffectInfo();

	/**
	 * Executes the specific actions and performs the whole processing
	 * @throws UpdateException in case of errors
	 */
	void execute() throws UpdateException {
		// Order matters. The state is reset before tmp is wiped, and prerequisites are checked
		// before anything is performed. The new state is written only after the installInfo file
		// is saved.
		checkState();
		cleanTmpDirs();
		processPackages();
		createPerformers();
		checkDiskSpace();
		checkPrerequisites();
		perform();
		savePreparedInfo();
		updateState();	
	}
	
	/**
	 * Creates prepare performers
	 * @throws UpdateException in case of errors
	 */
	private void createPerformers() throws UpdateException {
		Iterator iter = prepareInfoEntries.iterator();
		// Merge and create performers by iterating entries
		while(iter.hasNext()) {
			PrepareInfoEntry entry = (PrepareInfoEntry)iter.next();
			PreparePerformer performer = entry.createPerformer();
			// Walks from the start up to the current entry, which is always in the list, so next()
			// never runs past the end. For three entries of one action A1, A2, A3: A1 merges A2;
			// then A1 and A2 each merge A3.
			Iterator piter = prepareInfoEntries.iterator();
			
			// loop through the earlier entries, for each one of the same action merge
			// its performer with this newer performer
			while(true) {
				PrepareInfoEntry prevEntry = (PrepareInfoEntry)piter.next();
				if(prevEntry == entry)
					break;
				if(prevEntry.equalsAction(entry)) {
					prevEntry.getPerformer().mergeWithNewer(performer);
				}
			}
			// Merged performers are still added; each one stays in the list.
			performers.add(performer);
		}
	}
	
    /**
     * Saves the information created by prepare operation, needed for install stage.
     * @throws UpdateException in case of errors
     */
	private void savePreparedInfo() throws UpdateException {
		ObjectOutputStream os = null;
		FileOutputStream fs = null;
		try {
			UpdateEffectInfo effectInfo = createUpdateEffectInfo();
			ArrayList effectInfoList = new ArrayList();
			
			// Collect actions prepared info
			Iterator iter = prepareInfoEntries.iterator();
			while(iter.hasNext()) {
				PrepareInfoEntry entry = (PrepareInfoEntry)iter.next();
				// Saved in the same order as prepareInfoEntries; readEffectInfo derives the action
				// ids from this order.
				effectInfoList.add(entry.createEffectInfoEntry());
			}
			effectInfo.setEffectActionInfoList(effectInfoList);
			
			// Collect the list of files prepared to update runtime
			ArrayList preparedFiles = new ArrayList(updateContext.getFileService().getPreparedFiles());
			effectInfo.setPreparedFiles(preparedFiles);
			
			fs = new FileOutputStream(getInstallInfoFilename());
            os = new ObjectOutputStream(fs);
            os.writeObject(effectInfo);
            os.close();
        } catch(Exception e) {
        	throw new UpdateException("Failed to write file {0}: {1}", getInstallInfoFilename(), e);
        } finally {
            if(fs != null) {
                try {
                	fs.close(); // closed already unless writing failed
                } catch(IOException e) {
                	// ignore
                }
            }
        }
	}
	
    /**
     * Removes the whole temporary update directory and recreates its working subdirectories
     */
	protected void cleanTmpDirs() throws UpdateException {
		UpdateFileService fileService = updateContext.getFileService();
		// Removes everything under tmp, including an earlier installInfo file, then recreates the
		// working directories.
		fileService.removeDirTree(fileService.getTmpDir());
		UpdateFileService.createDir(fileService.getTmpProductPrepareDir());
		UpdateFileService.createDir(fileService.getTmpProductBackupDir());
		UpdateFileService.createDir(fileService.getBackupPackagesDir());
		UpdateFileService.createDir(fileService.getTmpBackupActionsDir());
	}
	
	private void checkState() throws UpdateException {
		UpdateState updateState = UpdateState.read(updateContext);
		// A failed rollback blocks any new prepare until it is dealt with.
		if(updateState.isFailedRollback()) {
			throw new UpdateException("Rollback failed, look into log {0}.", updateState.getLogFile());
		}
		// Reset the state, a new one is written after prepare
		updateState = new UpdateState();
		updateState.write(updateContext);
	}
	
	protected void updateState(int state, String updates) throws UpdateException {
		UpdateState updateState = new UpdateState();
		updateState.setState(state);
		updateState.setUpdates(updates);
		updateState.setLogFile(updateContext.getLogFile());
		updateState.write(updateContext);
	}
	
	protected String getActionsToBeSkipped() {
		// By default no action is skipped.
		return "";
	}
		
	protected boolean isActionToSkip(String actionName) {
		String actionsToSkip = getActionsToBeSkipped();
		StringBuffer regExtStr = new StringBuffer();
		
		// Builds (^|,)\s*name\s*($|,), so for "a, b ,c" the name b matches. The name is not
		// quoted, so any regex characters in it act as pattern syntax.
		regExtStr.append("(^|").append(",");
		regExtStr.append(")\\s*").append(actionName).append("\\s*($|");
		regExtStr.append(",").append(")");
		
		Pattern ptrn = Pattern.compile(regExtStr.toString());
        return  ptrn.matcher(actionsToSkip).find() ;
	}
}

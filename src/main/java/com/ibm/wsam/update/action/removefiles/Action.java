/*
 * Removes product files and directories during an update and can reverse that. prepareInstall
 * expands each entry of the definition's removeFileList into product-relative paths, backs them up
 * and stores them in actionInfo. prepareUninstall swaps the roles: files removed at install become
 * files to add back, and files added become files to remove. install and uninstall both run
 * actionPerform, which removes and then installs. Both rollbacks run actionRollback, which
 * restores and then removes, but only when ActionStateChecker reports that a rollback is needed.
 */
package com.ibm.wsam.update.action.removefiles;

import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * Remove files action performer
 */
public class Action extends ActionBean
{

    private static final long serialVersionUID = -6368599787765092956L;
        
    /**
     * Written by the prepare methods and read by the perform and rollback steps, so a prepare
     * method must run before install, uninstall or either rollback.
     */
    private RemoveFilesActionInfo actionInfo = new RemoveFilesActionInfo();

    /* (non-Javadoc)
     * @see com.ibm.wsam.update.action.ActionPerformer#prepareInstall()
     */
    public void prepareInstall() throws UpdateException 
    {
        Collection filesToRemove = new ArrayList();

        
        RemoveFilesDefinition ad = (RemoveFilesDefinition) getActionContext().getActionDefinition();
        Iterator iterR = ad.getRemoveFileList().iterator();
        while (iterR.hasNext()) {
            String removeFile = (String)iterR.next();
            // Each entry may be a file pattern or a directory; a directory also adds every file
            // under it.
            addFilesByMask(filesToRemove, removeFile);
        }
        
        UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
        // The backup comes before any removal so that actionRollback can restore these files; the
        // copy result is not used here.
        fileService.backupFiles(filesToRemove);
                
        actionInfo.setFilesToRemove(filesToRemove);
    } 

    /* (non-Javadoc)
     * @see com.ibm.wsam.update.action.ActionPerformer#prepareUninstall()
     */
    public void prepareUninstall() throws UpdateException 
    {
    	// The perform context is cast to PreparePerformerContext, so any other context type fails
    	// here with a ClassCastException.
    	ZipPackage pkg = ((PreparePerformerContext) getActionContext().getPerfContext()).getPkg();        
        // Files added during install are the candidates to remove during uninstall.
        Collection filesToRemove = actionInfo.getFilesToAdd();
        
        UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
    	// Extracts the files removed at install from the package's "productRoot" entry into the
    	// prepare product directory.
    	pkg.extractFiles(fileService.getPrepareProductDir(), "productRoot", actionInfo.getFilesToRemove(), fileService);    	
                
        UpdateFileService.CopyResult backupResult = fileService.backupFiles(actionInfo.getFilesToRemove());
        // Entries the backup reports as not found become the files to add back during uninstall.
        Collection filesToAdd = backupResult.notFoundFiles;
        // Only previously added files that were actually copied to backup are kept for removal.
        filesToRemove = fileService.backupFiles(filesToRemove).copiedFiles;
        
        actionInfo.setFilesToAdd(filesToAdd);
        actionInfo.setFilesToRemove(filesToRemove);
    }    
	
	/* (non-Javadoc)
	 * @see com.ibm.wsam.update.action.ActionPerformer#install()
	 */
	public void install() throws UpdateException 
	{
		actionPerform();		
	}    	
    
	/* (non-Javadoc)
	 * @see com.ibm.wsam.update.action.ActionPerformer#uninstall()
	 */
	public void uninstall() throws UpdateException 
	{
		actionPerform();
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.wsam.update.action.ActionPerformer#rollbackInstall()
	 */
	public void rollbackInstall() throws UpdateException 
	{
		actionRollback();		
	}

	/* (non-Javadoc)
	 * @see com.ibm.wsam.update.action.ActionPerformer#rollbackUninstall()
	 */
	public void rollbackUninstall() throws UpdateException 
	{
		actionRollback();
	}
	
	
	private void actionPerform() throws UpdateException 
	{
		// The action is marked performing before any file changes and marked performed after both
		// steps; actionRollback relies on this state.
		ActionStateChecker.markPerforming(getActionContext().getPerfContext());

        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fileService = updateContext.getFileService();
        
        // remove files
        fileService.removeFiles(updateContext.getProductDir(), actionInfo.getFilesToRemove());
        
        // install files to add
        fileService.installFiles(actionInfo.getFilesToAdd());        
        
        ActionStateChecker.markPerformed(getActionContext().getPerfContext());
	}
	

	private void actionRollback() throws UpdateException 
	{
        UpdateContext updateContext = getActionContext().getUpdateContext();
        // When the checker says no rollback is needed, nothing is restored or removed.
        if(ActionStateChecker.needToPerformRollback(getActionContext().getPerfContext())) {
            
            UpdateFileService fileService = updateContext.getFileService();
            
            // restore files which were removed
            fileService.restoreFiles(actionInfo.getFilesToRemove());
            
            // remove files which were added
            fileService.removeFiles(fileService.getProductDir(), actionInfo.getFilesToAdd());
            
            ActionStateChecker.markPerformed(getActionContext().getPerfContext());
        }
	}
	
	
	/**
	 * Add files to remove to remove collection.
	 * If fileNamesExp is a directory, all files under it and the directory itself are added.
	 */
	private void addFilesByMask(Collection files, String fileNamesExp) {
		String prodDir = getActionContext().getUpdateContext().getProductDir(); 
		
		// if fileNamesExp is a directory include all files under it recursively
		boolean isDir = new File(prodDir, fileNamesExp).isDirectory();
		
		FilePattern filePattern = new FilePattern(isDir ? (fileNamesExp + "/**") : fileNamesExp);
		ArrayList matches = filePattern.findMatchingFiles(prodDir);
		
		// create a list of files for future "matching" and modifying
		for (Iterator iter = matches.iterator(); iter.hasNext();) {
			String fileName = (String)iter.next();
			// Backslashes become forward slashes, so "lib\\a.jar" is stored as "lib/a.jar".
			files.add(fileName.replace('\\', '/'));
		}
		
		// The directory entry is added after its contents and is stored as given, without slash
		// normalisation.
		if(isDir){
			// also add dir itself
			files.add(fileNamesExp);
		}
	}
    
    
}

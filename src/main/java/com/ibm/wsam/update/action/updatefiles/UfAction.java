/*
 * Carries out an update-files action in two phases. The prepare methods work out which product
 * files are removed, replaced or newly added, extract new content into a temporary prepare
 * directory, back up the current copies, and record the three lists in a UfActionInfo. install and
 * uninstall then delete and copy files according to those lists, and the rollback methods restore
 * backups and delete added files. Perform and rollback read only the lists that prepare stored, so
 * a prepare method must run first. Uninstall reuses the lists install recorded to decide what to
 * extract from the package's productRoot area.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Implementation of update files action.
 * 
 */
public class UfAction extends ActionBean  {

	private static final long serialVersionUID = 7375495144097620132L;
	/**
	 * Lists shared by every phase: each prepare method overwrites them, while perform and rollback
	 * only read them. A new instance holds three empty lists.
	 */
	private UfActionInfo actionInfo = new UfActionInfo();
	

	public void prepareInstall() throws UpdateException {
		// filesToUpdate and templateFileInstances are filled only on the definition that
		// UfDefinition.merge kept.
		UfDefinition definition = (UfDefinition) getActionContext().getActionDefinition();
		
		// back up removed files
		ArrayList filesToRemove = new ArrayList();
		// Removed files are expanded from filesets against the current product directory and
		// backed up before any extraction, so rollback can restore them. With no removed section
		// nothing is backed up here and the removal list stays empty.
		if (definition.getRemovedFiles() != null && definition.getRemovedFiles().getFilesetList() != null) {
			for (Iterator iterR = definition.getRemovedFiles().getFilesetList().iterator(); iterR.hasNext();) {
				Fileset fileset = (Fileset) iterR.next();
				addFilesByFileset(filesToRemove, fileset);
			}				
	        UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
			fileService.backupFiles(filesToRemove);
		}
		
		Set filesToUpdate = definition.getFilesToUpdate();		
		Set templateFileInstances = definition.getTemplateFileInstances();
		
		// extract files to be added place on install, to be added on uninstall, to be updated
		Collection filePairs = new ArrayList();
		for (Iterator filesIter = filesToUpdate.iterator(); filesIter.hasNext();) {
			String filename = (String) filesIter.next();
			
			// Package entries live under files/ while the target is the product-relative path,
			// e.g. lib/a.jar is read from files/lib/a.jar. The flag marks template files, which
			// get substitutions after extraction.
			filePairs.add(new FilePair("files/" + filename, filename, templateFileInstances.contains(filename)));
			
		}
		
		UpdatePackage updatePackage = (UpdatePackage) ((PreparePerformerContext)getActionContext().getPerfContext()).getPkg();
		UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
		
		// Only the pairs returned by the filter are extracted and backed up.
		filePairs = FilePairFilters.getInstance().filter(filePairs);
		ArrayList filesToBackup = new ArrayList();
		// Targets are written beneath the temporary prepare directory, so the product directory
		// itself is not touched until install.
		String prepareDirSep = getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir() + File.separator;
		for (Iterator iter = filePairs.iterator(); iter.hasNext();) {
			FilePair filePair = (FilePair) iter.next();
			
			ZipPackage.checkInDir(prepareDirSep, filePair.getTargetFile());
			String targetFilename = (new StringBuffer()).append(prepareDirSep).append(filePair.getTargetFile()).toString();
			
			String encoding = definition.getFileEncoding(filePair.getTargetFile());
			
			// The encoding is null unless merge matched the file to a non-ASCII rule. Substitution
			// then runs on the extracted copy with that same encoding.
			updatePackage.extractFile(filePair.getSourceFile(), targetFilename, encoding);
			if (filePair.isSubstitutionRule())
				getActionContext().getUpdateContext().getProductEnvironment().processFileSubstitutions(targetFilename, encoding);
			filesToBackup.add(filePair.getTargetFile());	
		}
				
		// Try to duplicate (nls) properties for each dup plug-in id
		MSComponentDuplicator.duplicatePropertiesFiles(getActionContext().getUpdateContext(), filesToBackup);
		
		
		// Backup sorts targets by whether a current copy existed: copied ones become updates, and
		// not-found ones become additions that rollback deletes rather than restores.
		UpdateFileService.CopyResult backupFiles = fileService.backupFiles(filesToBackup);
		actionInfo.setFilesToUpdate(backupFiles.copiedFiles);
		actionInfo.setFilesToAdd(backupFiles.notFoundFiles);
		actionInfo.setFilesToRemove(filesToRemove);
         
	}
	
	public void prepareUninstall() throws UpdateException {
		// Files install added are backed up and become removals, while files install updated or
		// removed are re-extracted from the package's productRoot area.
		ZipPackage pkg = ((PreparePerformerContext)getActionContext().getPerfContext()).getPkg();
		Collection filesToRemove = this.actionInfo.getFilesToAdd();
		UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
		
		Collection filesToExtract = UfActionInfo.join(actionInfo.getFilesToUpdate(), actionInfo.getFilesToRemove());
		pkg.extractFiles(fileService.getPrepareProductDir(), "productRoot", filesToExtract, fileService);
		
		// Extracted paths with an existing product copy become updates.
		UpdateFileService.CopyResult backupResult = fileService.backupFiles(filesToExtract);
		actionInfo.setFilesToUpdate(backupResult.copiedFiles);
		actionInfo.setFilesToRemove(fileService.backupFiles(filesToRemove).copiedFiles);
		// files the install removed are added back
		actionInfo.setFilesToAdd(backupResult.notFoundFiles);
	}
	
	public void install() throws UpdateException {
		actionPerform();
	}
	
	public void uninstall() throws UpdateException {
		actionPerform();
	}
	
	public void rollbackInstall() throws UpdateException {
		actionRollback();
	}
	
	public void rollbackUninstall() throws UpdateException {
		actionRollback();
	}
	
	/**
	 * Common functionality of performing action.
	 * 
	 * @throws UpdateException
	 */
	private void actionPerform()
		throws UpdateException {
		
		// Removal runs before copying, so a path in both lists ends up holding the copied file.
		ActionStateChecker.markPerforming(getActionContext().getPerfContext());
		
		UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fileService = updateContext.getFileService();
		
		fileService.removeFiles(updateContext.getProductDir(), actionInfo.getFilesToRemove());
        
        Collection filesToCopy = UfActionInfo.join(actionInfo.getFilesToAdd(), actionInfo.getFilesToUpdate());
        fileService.installFiles(filesToCopy);
        
        ActionStateChecker.markPerformed(getActionContext().getPerfContext());
	}
	
	/**
	 * Common functionality of rolling back action perform.
	 * 
	 * @throws UpdateException
	 */
	private void actionRollback()
		throws UpdateException {
		
		UpdateContext updateContext = getActionContext().getUpdateContext();
		
		// Rollback acts only when the state checker reports it is needed: backed-up removed and
		// updated files are restored, then added files are deleted from the product directory.
		if (ActionStateChecker.needToPerformRollback(getActionContext().getPerfContext())) {
	        UpdateFileService fileService = updateContext.getFileService();
	        
	        Collection filesToRestore = UfActionInfo.join(actionInfo.getFilesToRemove(), actionInfo.getFilesToUpdate());
	        fileService.restoreFiles(filesToRestore);
			
			fileService.removeFiles(fileService.getProductDir(), actionInfo.getFilesToAdd());
	        ActionStateChecker.markPerformed(getActionContext().getPerfContext());
		}
	}
	
	private void addFilesByFileset(Collection files, Fileset fileset) {
		ArrayList newFiles = new ArrayList();
		
		String[] patterns = fileset.getInclude().split("[ ,]");
		
		boolean isDir = false;
		
		for(int i = 0; i < patterns.length; i++)
			if (addFilesByMask(newFiles, patterns[i]))
				isDir = true;
			
		if (!isDir) {
			newFiles = fileset.apply(newFiles);
		}
		// add all collected to endresult
		files.addAll(newFiles);
	}
	
	private boolean addFilesByMask(Collection files, String fileNamesExp) {
		
		String prodDir = getActionContext().getUpdateContext().getProductDir();
		
		boolean isDir = (new File(prodDir, fileNamesExp)).isDirectory();
		
		FilePattern filePattern = new FilePattern(isDir ? (new StringBuffer()).append(fileNamesExp).append("/**").toString() : fileNamesExp);
		
		ArrayList matches = filePattern.findMatchingFiles(prodDir);
		for (Iterator iter = matches.iterator(); iter.hasNext();) {
			String fileName = (String) iter.next();
			// need for platform independent file name path
			files.add(fileName.replace('\\', '/'));
		}
		
		if (isDir)
			files.add(fileNamesExp);
		
		return isDir;
	}
}

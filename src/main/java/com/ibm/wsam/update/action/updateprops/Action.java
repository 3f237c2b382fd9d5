/*
 * Applies property edits to the product's properties files during an update and records how to
 * reverse them. prepareInstall takes each group from the UpDefinition and resolves its file
 * entries, which may be patterns, against the product directory. It loads each matched file once,
 * applies the group's set and remove definitions, and writes the result under the temporary
 * prepare directory. Alongside, it records a save group holding each key's prior value in
 * installInfo. install, uninstall and prepareUninstall then work only from
 * installInfo.getUpdatedFiles(), so prepareInstall must run first.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.EnhancedProperties;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Action extends ActionBean {

	private static final long serialVersionUID = -7737756606225220742L;

	private static Logger logger = Logger.get(Action.class);

	/**
	 * Filled by prepareGroup and read by the install, uninstall and prepareUninstall steps. It is
	 * the only state shared between those phases.
	 */
	private UpInstallInfo installInfo = new UpInstallInfo();
		
	/**
	 * Marks a value that is written only when the key is absent. For example, "(CreateOnly):8080"
	 * sets 8080 on a missing key and leaves an existing key untouched.
	 */
	private static final String CREATE_ONLY_PREFIX = "(CreateOnly):";

	private void prepareGroup(PropertyFilesGroup group) throws UpdateException {
		UpdateFileService fs = getActionContext().getUpdateContext().getFileService();
		String productDirSp = fs.getProductDir() + File.separator;
		String tmpPrepareDirSp = fs.getTmpProductPrepareDir() + File.separator;
		ArrayList patternFiles = new ArrayList();
		PropertyFilesGroup baseFileSave = null;
		
		for (Iterator iter = group.getFileList().iterator(); iter.hasNext();) {
			String file = (String) iter.next();
			FilePattern pattern = new FilePattern(file);
			ArrayList matchingFiles = pattern.findMatchingFiles(
				getActionContext().getUpdateContext().getProductDir());
			// Every match is handed to backupFiles before any edit, including files that an
			// earlier group has already prepared.
			fs.backupFiles(matchingFiles);
			
			if (pattern.isPattern()) {
				patternFiles.add(file);
			}

			for (Iterator matchFileIter = matchingFiles.iterator(); matchFileIter.hasNext();) {
				String matchedFile = (String) matchFileIter.next();
				
				// Each file is prepared at most once across all groups. If a later group or
				// pattern matches the same file, none of its edits are applied to that file.
				if (! installInfo.getUpdatedFiles().contains(matchedFile)) {
					
					logger.info("Preparing properties file {0}", matchedFile);					
					installInfo.getUpdatedFiles().add(matchedFile);
					
					String productFile = productDirSp + matchedFile;
					String prepareFile = tmpPrepareDirSp + matchedFile;

					PropertyFilesGroup saveGroup = new PropertyFilesGroup();
					saveGroup.getFileList().add(matchedFile);
					installInfo.getPropertyFilesGroupList().add(saveGroup);
					// Remembers the save group of the first matched file that came from a literal,
					// non-pattern entry. The loop after this one copies it.
					if (! pattern.isPattern() && baseFileSave == null) {
						baseFileSave = saveGroup;
					}

					EnhancedProperties properties = new EnhancedProperties();
					try {
						properties.load(productFile);
					} catch (IOException e) {
						throw new UpdateException("Failed to load properties from {0}: {1}", productFile, e);
					}
					
					for (Iterator propsIter = group.getPropertyList().iterator(); propsIter.hasNext();) {
						PropertyDefinition pd = (PropertyDefinition) propsIter.next();
						String oldValue = properties.getProperty(pd.getKey());
						String newValue = pd.getValue();
						// A CreateOnly definition on an existing key is skipped entirely, so no
						// save entry is recorded for it. On a missing key, the prefix is stripped
						// and processing continues with the bare value.
						if (newValue.startsWith(CREATE_ONLY_PREFIX)) {
							if (oldValue != null) {
								continue;
							}
							newValue = newValue.substring(CREATE_ONLY_PREFIX.length());
						}
						
						PropertyDefinition saveProp = new PropertyDefinition();
						saveProp.setProperty(pd.getKey(), oldValue);
						// A null prior value means the key did not exist, so the saved definition
						// is flagged for removal rather than restoring a value.
						if (oldValue == null) {
							saveProp.setRemove(true);
						}
						
						saveGroup.getPropertyList().add(saveProp);
						
						if (pd.getRemove()) {
							properties.remove(pd.getKey());
						} else {
							// Only values being set go through the product environment's
							// substituteVars. Removals use the key alone.
							String value = getActionContext().getUpdateContext().getProductEnvironment().substituteVars(newValue);
							properties.setProperty(pd.getKey(), value);
						}
					}
					try {
						// The prepare file can sit in a subdirectory that does not yet exist under
						// the temporary directory, so its parent is created before storing.
						UpdateFileService.createDir(new File(prepareFile).getParent());
						properties.store(prepareFile);
					} catch (IOException e) {
						throw new UpdateException("Failed to store properties to {0}: {1}", prepareFile, e);
					}					
				}
			}			
		}

		// For each pattern entry in this group, adds a copy of the remembered save group whose
		// file list is just that pattern string. The clone deep-copies its property definitions,
		// so the copies do not share them.
		if (baseFileSave != null) {
			for (Iterator iter = patternFiles.iterator(); iter.hasNext();) {
				String file = (String) iter.next();
				PropertyFilesGroup pgroup = (PropertyFilesGroup) baseFileSave.clone();
				pgroup.getFileList().clear();
				pgroup.getFileList().add(file);
				installInfo.getPropertyFilesGroupList().add(pgroup);
			}			
		}		
	}
	
	public void prepareInstall() throws UpdateException {
		ArrayList groups = ((UpDefinition)getActionContext().getActionDefinition()).getPropertyFilesGroupList();
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			PropertyFilesGroup group = (PropertyFilesGroup) iter.next();
			prepareGroup(group);
		}
	}

	public void prepareUninstall() throws UpdateException {
		ZipPackage pkg = ((PreparePerformerContext) getActionContext().getPerfContext()).getPkg();
		UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
		ArrayList filesToRestore = new ArrayList();
		for (Iterator iter = installInfo.getUpdatedFiles().iterator(); iter.hasNext();) {
			String fileName = (String) iter.next();
			// Zip entry names use forward slashes, so Windows-style separators in recorded paths
			// are converted before being matched against the package's "productRoot" entries.
			filesToRestore.add(fileName.replace('\\', '/'));
		}
		pkg.extractFiles(fileService.getTmpProductBackupDir(), "productRoot", 
			filesToRestore, getActionContext().getUpdateContext().getFileService());
	}

	public void rollbackInstall() throws UpdateException {

	}

	public void rollbackUninstall() throws UpdateException {

	}

	public void uninstall() throws UpdateException {
		getActionContext().getUpdateContext().getFileService().restoreFiles(
			installInfo.getUpdatedFiles());
	}

	/**
	 * The prepared files are passed to backupFiles and then installFiles, in that order.
	 */
	public void install() throws UpdateException {
		getActionContext().getUpdateContext().getFileService().backupFiles(installInfo.getUpdatedFiles());
		getActionContext().getUpdateContext().getFileService().installFiles(installInfo.getUpdatedFiles());
	}

}

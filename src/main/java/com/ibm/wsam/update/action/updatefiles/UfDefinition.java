/*
 * Describes an update-files action through filesets for changed, customized, template, non-ASCII
 * and removed files, and builds a UfAction to prepare it. merge folds every such definition in an
 * action list into the first one. It computes the concrete files to update, the template files and
 * per-file encodings, and drops the other definitions from the list. UfAction reads those computed
 * sets, which stay null on any definition merge did not keep.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.pkg.IMergeableActionDefinition;
import com.ibm.wsam.update.pkg.UpdatePackage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Update files action definition for update package action list.
 * 
 */
public class UfDefinition implements ActionDefinition, IMergeableActionDefinition {

	static final long serialVersionUID = 7362002532557987428L;

	private final String name = "updateFiles";
	
	public Files changedFiles;
	
	public Files customizedFiles;
	
	public Files templateFiles;
	
	public NonASCIIFiles nonasciiFiles;

	public Files removedFiles;
	

    // unmapped properties that set during merge of actions with UF.
	private Set filesToUpdate;
	
	/**
	 * Maps a file name to the encoding of the non-ASCII rule it matched. While this is null,
	 * getFileEncoding returns null.
	 */
	private Map fileEncodings;
	
	/**
	 * Package files matched by template filesets; UfAction flags these for substitution.
	 */
	private Set templateFileInstances;
	
	/**
	 * All three constants hold the same Files class name.
	 */
	public static final String changedFilesClassName = Files.class.getName();	
	
	public static final String customizedFilesClassName = Files.class.getName();
	
	public static final String templateFilesClassName = Files.class.getName();
	
	public Files getChangedFiles() {
		return changedFiles;
	}
	
	public void setChangedFiles(Files changedFiles) {
		this.changedFiles = changedFiles;
	}
	
	public Files getCustomizedFiles() {
		return customizedFiles;
	}
	
	public void setCustomizedFiles(Files customizedFiles) {
		this.customizedFiles = customizedFiles;
	}
	
	public Files getTemplateFiles() {
		return templateFiles;
	}
	
	public void setTemplateFiles(Files templateFiles) {
		this.templateFiles = templateFiles;
	}
	
	public NonASCIIFiles getNonasciiFiles() {
		return nonasciiFiles;
	}
	
	public void setNonasciiFiles(NonASCIIFiles nonasciiFiles) {
		this.nonasciiFiles = nonasciiFiles;
	}

	public Files getRemovedFiles() {
		return removedFiles;
	}
	
	public void setRemovedFiles(Files removedFiles) {
		this.removedFiles = removedFiles;
	}
	
	public String getName() {
		return name;
	}

	
	
	/**
	 * Each prepare gets a fresh UfAction wrapped together with this definition.
	 */
	public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
		
		return new ActionPrepareInstallPerformer(cxt, this, new UfAction());
	}

	public String getActionName() {
		return "javaAction";
	}
	
    public String toString() {
        StringBuffer strBuf = new StringBuffer("Action ");
        strBuf.append(name);
        
        return strBuf.toString();
    }
    
    
	public Iterator merge(List actions, UpdatePackage updatePackage) {
		return merge(actions, updatePackage.getFileList());
	}
	
	/**
	 * Walks the list once and folds every UfDefinition into the first one found. Example: for
	 * package files a.xml and b.txt, a definition with both a customized and a changed section
	 * adds whatever customizedFiles.removeFrom returns, plus whatever changedFiles.apply keeps
	 * from the customized matches. A definition with no customized section adds both names.
	 */
	public Iterator merge(List actions, Collection fileNames) {
		
		Set files = new HashSet();
		Set templates = new HashSet();
		Map fileEncodings = new HashMap();
		
		UfDefinition firstUF = null;
		
		for (Iterator actionIter = actions.iterator(); actionIter.hasNext();) {
			ActionDefinition actionDefinition = (ActionDefinition) actionIter.next();
			if (actionDefinition instanceof UfDefinition) {
				UfDefinition updateFiles = (UfDefinition)actionDefinition;
				
				if (firstUF == null)
					firstUF = updateFiles;
				else {
					// Removed filesets of later definitions are appended to the first definition's
					// list, which changes that definition's Files.
					firstUF.mergeRemovedFiles(updateFiles.getRemovedFiles());
				}
				
				if (updateFiles.getNonasciiFiles() != null) {
					Collection nonASCIIFiles = updateFiles.getNonasciiFiles().apply(fileNames);
					String encoding = updateFiles.getNonasciiFiles().getEncoding();
					for (Iterator iterator = nonASCIIFiles.iterator(); iterator.hasNext();) {
						String fileName = (String) iterator.next();
						// A file matched by several non-ASCII rules keeps the encoding of the last
						// matching definition in list order.
						fileEncodings.put(fileName, encoding);
					}					
				}
				
				Files customizedFiles = updateFiles.getCustomizedFiles();
				Files changedFiles = updateFiles.getChangedFiles();
				Files templateFiles = updateFiles.getTemplateFiles();
				
				if (customizedFiles == null) {
					files.addAll(fileNames);
				} 
				else {
	                Collection customized = customizedFiles.apply(fileNames);
	                // Without a changed section, the customized matches add nothing beyond
	                // removeFrom's result.
	                Collection changed = changedFiles != null ?  changedFiles.apply(customized) : Collections.EMPTY_LIST;
                    Collection updated = customizedFiles.removeFrom(fileNames);
                    files.addAll(updated);
                    files.addAll(changed);
				}
				
				if (templateFiles != null) {
					templates.addAll(templateFiles.apply(fileNames));
				}
			}
		}
		
		// The computed sets go only onto the first definition. With no UfDefinition in the list
		// nothing is set and null is returned.
		if (firstUF != null) {
			firstUF.setTemplateFileInstances(templates);
			firstUF.setFilesToUpdate(files);	
			firstUF.fileEncodings = fileEncodings;
		}
			
		
		// The second pass drops every other UfDefinition through the iterator, so the caller's
		// list is changed in place.
		for (Iterator removeIter = actions.iterator(); removeIter.hasNext();) {
			ActionDefinition actionDefinition = (ActionDefinition) removeIter.next();
			
			if (actionDefinition != firstUF && actionDefinition instanceof UfDefinition)
				removeIter.remove();
		}
		
		// The returned iterator has just yielded the kept definition, so its next call gives the
		// action after it.
		for (Iterator firstIter = actions.iterator(); firstIter.hasNext();) {
			ActionDefinition actionDefinition = (ActionDefinition) firstIter.next();
			
			if (actionDefinition == firstUF)
				return firstIter;
		}		
		return null;
	}
	
	/**
	 * With no removed section of its own, this definition adopts the other's Files object itself.
	 * Otherwise the other's filesets are appended, and a null other is ignored.
	 */
	private void mergeRemovedFiles(Files other) {
		if (removedFiles == null)
			removedFiles = other;
		else {
			if (other != null)
				removedFiles.getFilesetList().addAll(other.getFilesetList());
		}
	}
	

	private void setFilesToUpdate(Set files) {
		filesToUpdate = files;
	}
	
	private void setTemplateFileInstances(Set templates) {
		templateFileInstances = templates;
	}
	
	public Set getFilesToUpdate() {
		return filesToUpdate;
	}
	
	public Set getTemplateFileInstances() {
		return templateFileInstances;
	}
	
	/**
	 * Lookup is by the exact file name taken from the package file list. Unknown files and
	 * unmerged definitions give null, which UfAction passes on as the extraction encoding.
	 */
	public String getFileEncoding(String targetFile) {
		return (fileEncodings == null) ? null : (String)fileEncodings.get(targetFile); 
	}

}

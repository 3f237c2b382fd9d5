/*
 * Holds what Action.prepareGroup records: the save groups holding prior property values, and the
 * relative paths of the files it prepared.
 */
package com.ibm.wsam.update.action.updateprops;

import java.io.Serializable;
import java.util.ArrayList;

public class UpInstallInfo implements Serializable {
	
	static final long serialVersionUID = -3979194170007156428L;

	private ArrayList propertyFilesGroup = new ArrayList();

	/**
	 * Paths relative to the product directory, each added once, in the order they were first
	 * matched.
	 */
	private ArrayList updatedFiles = new ArrayList();

	public ArrayList getPropertyFilesGroupList() {
		return propertyFilesGroup;
	}

	public void setPropertyFilesGroupList(ArrayList filesetArray) {
		propertyFilesGroup = filesetArray;
	}

	public ArrayList getUpdatedFiles() {
		return updatedFiles;
	}

	public void setUpdatedFiles(ArrayList updatedFiles) {
		this.updatedFiles = updatedFiles;
	}

}

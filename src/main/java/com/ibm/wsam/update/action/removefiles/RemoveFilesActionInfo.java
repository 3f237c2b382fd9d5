package com.ibm.wsam.update.action.removefiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * Information about removing and add to fixPack specific files
 */
public class RemoveFilesActionInfo implements Serializable {

    private static final long serialVersionUID = -1179867395673469346L;
    
    /**
     * Both lists start empty. Setters keep the given collection itself, so callers share it.
     */
    private Collection filesToAdd = new ArrayList();
    private Collection filesToRemove = new ArrayList();

    /**
     * An instance accessor for the static serialVersionUID.
     */
    public long getSerialVersionUID() {
        return serialVersionUID;
    }   
    
	/**
	 * @return the filesToAdd
	 */
	public Collection getFilesToAdd() {
		return filesToAdd;
	}

	/**
	 * @param filesToAdd the filesToAdd to set
	 */
	public void setFilesToAdd(Collection filesToAdd) {
		this.filesToAdd = filesToAdd;
	}

	/**
	 * @return the filesToRemove
	 */
	public Collection getFilesToRemove() {
		return filesToRemove;
	}

	/**
	 * @param filesToRemove the filesToRemove to set
	 */
	public void setFilesToRemove(Collection filesToRemove) {
		this.filesToRemove = filesToRemove;
	}
    
}

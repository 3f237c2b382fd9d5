/*
 * Holds the three product-relative path lists that an update-files action computes during prepare
 * and reads during perform and rollback: files to add, to remove and to update. Setters keep the
 * caller's collection by reference, so the flush methods clear that same collection. join returns
 * a new list with the first input's items followed by the second's, keeping duplicates and leaving
 * both inputs unchanged.
 */
package com.ibm.wsam.update.action.updatefiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds all action quantities
 * 
 */
public class UfActionInfo implements Serializable {

	static final long serialVersionUID = -1852295180285059424L;

	// list of file paths
    private Collection filesToAdd = new ArrayList();
    private Collection filesToRemove = new ArrayList();
    private Collection filesToUpdate = new ArrayList();

	public long getSerialVersionUID() {
		return serialVersionUID;
	}

    public Collection getFilesToAdd() {
        return filesToAdd;
    }
    public void setFilesToAdd(Collection filesToAdd) {
        this.filesToAdd = filesToAdd;
    }
    public Collection getFilesToRemove() {
        return filesToRemove;
    }
    public void setFilesToRemove(Collection filesToRemove) {
        this.filesToRemove = filesToRemove;
    }
    public Collection getFilesToUpdate() {
        return filesToUpdate;
    }
    public void setFilesToUpdate(Collection filesToUpdate) {
        this.filesToUpdate = filesToUpdate;
    }
	
	public static Collection join(Collection c1, Collection c2) {
		ArrayList result = new ArrayList();
		result.addAll(c1);
		result.addAll(c2);
		return result;
	}
    
    public void flushFilesToRemove() {
    	filesToRemove.clear();
    }
    
    public void flushFilesToAdd() {
    	filesToAdd.clear();
    }
}

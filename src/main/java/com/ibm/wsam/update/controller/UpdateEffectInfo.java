package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Holds the effect of an update: the effect action list, the target product version and the
 * prepared files. Instances are serialized, and afterLoad brings a restored list into the current
 * shape.
 */
public class UpdateEffectInfo implements Serializable {
    
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes reading them
     * fail with InvalidClassException.
     */
    static final long serialVersionUID = 5602068202050284442L;
    
    private ArrayList effectActionInfoList = new ArrayList();
    private ProductVersion newVersion;
    private ArrayList preparedFiles;
    
    /** Creates a new instance of UpdateEffectInfo */
    public UpdateEffectInfo() {
    }
    
    /**
     * Sets effect action info to be stored.
     * @param effectActionInfoList list of effect action info objects to be stored
     */
    public void setEffectActionInfoList(ArrayList effectActionInfoList) {
        this.effectActionInfoList = effectActionInfoList;
    }
    
    /**
     * Gets effect action info objects
     * @return list of effect action info objects
     */
    public ArrayList getEffectActionInfoList() {
        return effectActionInfoList;
    }
    
    ProductVersion getNewVersion() {
        return newVersion;
    }
    
    void setNewVersion(ProductVersion newVersion) {
        this.newVersion = newVersion;
    }
    
    /**
     * Returns the updates list as string
     * @return updates list as string (currently always empty)
     */
    public String getUpdatesAsString() {
        return "";
    }
    
    /**
     * Replaces list members that are not EffectActionInfoEntry objects
     * with EffectActionInfoEntry objects wrapping them.
     */
    public void afterLoad() {
        
        // A list set to null through the setter leaves nothing to wrap.
        if (effectActionInfoList == null){
                return;
        }
                
            ListIterator iter = effectActionInfoList.listIterator();
            
            while (iter.hasNext()){
                Object obj = iter.next();
                
                // Entries that are already wrapped are kept, so a repeated call changes nothing.
                // Any other element must be an EffectActionInfo, and newVersion must be set
                // whenever such an element exists.
                if (!(obj instanceof EffectActionInfoEntry)){
                    
                    // if it is 6.1.1, then change version to 6.1.0.1
                    if (newVersion.getFixpackVersion().toString().equals("6.1.1")){
                        try {
                            // If the new UpdateVersion throws, the exception is swallowed and the
                            // version stays as it was.
                            newVersion.setProductVersion(new UpdateVersion("6.1.0.1"));
                        } catch (UpdateException ignore){
                        }
                    }
                    
                    // set() replaces the element in place, so the list keeps its size and order.
                    iter.set(new EffectActionInfoEntry((EffectActionInfo)obj, null));
                }
            }        
    }    
    
    /**
     * Sets list of prepared files.
     * @param preparedFiles list of prepared files to be stored
     */
    public void setPreparedFiles(ArrayList preparedFiles) {
        this.preparedFiles = preparedFiles;
    }
    
    /**
     * Returns list of prepared files
     * @return list of prepared files
     */
    public ArrayList getPreparedFiles() {
        // Created on first access so callers always get a list, and items they add to it are kept.
        if (preparedFiles == null) {
            preparedFiles = new ArrayList();
        }
        return preparedFiles;
    }
}

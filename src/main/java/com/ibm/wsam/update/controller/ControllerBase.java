/*
 * Shared base for the update controllers. It holds the UpdateContext and an ordered list of
 * performers that subclasses fill, then runs them in insertion order through perform or
 * checkPrerequisites. It also reads back the serialized UpdateEffectInfo stored as "installInfo"
 * in the temporary backup directory. After a run, removeTmp clears the performers and deletes the
 * temporary directory tree.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ControllerBase {
	/**
	 * This is a raw list. perform casts each element to ActionPerformer and checkPrerequisites
	 * casts each to PreparePerformer, so an element of any other type fails with a
	 * ClassCastException.
	 */
	protected ArrayList performers = new ArrayList();
	protected UpdateContext updateContext;
	protected ControllerBase(UpdateContext updateContext) {
		this.updateContext = updateContext;
	}
	abstract void execute() throws UpdateException;
	
    /**
     * Checks that enough disk space is available for files to install; does nothing by default
     */
    protected void checkDiskSpace() throws UpdateException {
    }
    
    /**
     * Loops through the list of performers and execute them
     */
    protected void perform() throws UpdateException {
		Iterator iter = performers.iterator();
		while(iter.hasNext()) {
			ActionPerformer performer = (ActionPerformer)iter.next();
			performer.perform();
		}
    }
    
    /**
     * Loops through the list of performers and calls corresponding method
     */
    protected void checkPrerequisites() throws UpdateException {
		Iterator iter = performers.iterator();
		while(iter.hasNext()) {
            PreparePerformer performer = (PreparePerformer)iter.next();
            performer.checkPrerequisites();
		}
    }
    
    /**
     * PrepareController.savePreparedInfo writes to this same path and readEffectInfo reads from
     * it, so the two phases must agree on it.
     */
    protected String getInstallInfoFilename() throws UpdateException
    {
    	return updateContext.getFileService().getTmpBackupDir() + File.separator + "installInfo";
    }
    
    /**
     * Attempts to read information created by preparations used for the installation
     */
    protected UpdateEffectInfo readEffectInfo() throws UpdateException
    {
    	UpdateEffectInfo effectInfo;
    	ObjectInputStream os = null;
    	FileInputStream fs = null;
    	try
        {
    		fs = new FileInputStream(getInstallInfoFilename());
            os = new ObjectInputStream(fs);
            Object effectInfoObj = os.readObject();
    		// InternalError is an Error rather than an Exception, so it passes through the catch
    		// below without being wrapped in UpdateException.
    		if(!(effectInfoObj instanceof UpdateEffectInfo))
    			throw new InternalError();
    		effectInfo = (UpdateEffectInfo)effectInfoObj;
            effectInfo.afterLoad();
            // Set action Ids 
            ArrayList actions = effectInfo.getEffectActionInfoList();
            if(actions != null) {
            	// Ids come from list position and are recomputed on every read: the first entry
            	// gets 0 and the third gets 2.
            	for(int i = 0; i < actions.size(); i++)
            		((EffectActionInfoEntry)actions.get(i)).getActionInfo().setActionId(i);
            }
        } catch(Exception e) {
        	// Any failure is reported with the file name, for example a missing file, a class that
        	// cannot be resolved or a corrupt stream.
        	throw new UpdateException("Failed to read file {0}: {1}", getInstallInfoFilename(), e);
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream beneath it. fs is
            // closed directly only when the object stream was never built, such as when reading
            // the stream header failed.
            if(os != null) {
                try {
                	os.close();
                } catch(IOException e) {
                	// ignore;
                }
            } else if(fs != null) {
                try {
                	fs.close();
                } catch(IOException e) {
                	// ignore;
                }
            }
        }
    	return effectInfo;
    }
    
    void removeTmp() {
       	// Any UpdateException from deleting the directory is swallowed, so cleanup never throws.
       	performers.clear();
    	try {
    		UpdateFileService fileService = updateContext.getFileService();
    		fileService.removeDirTree(fileService.getTmpDir());
    	} catch(UpdateException e) {
    		// ignore
    	}
    }
}

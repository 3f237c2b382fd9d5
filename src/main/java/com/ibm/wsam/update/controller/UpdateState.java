/*
 * Persists the progress of an update or uninstall operation as a properties file named
 * state.properties inside the update directory reported by the context's file service. read()
 * starts from default values and overlays whatever that file holds, write() stores the current
 * values back, and remove() deletes the file. In memory the state is an int constant; on disk it
 * is stored by name, converted through two static tables that the static block fills together.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Class that keeps state of update or uninstall operation. 
 */
class UpdateState {
            
    /**
     * These ids double as indexes into stateIdToName, so they must stay within 0..4 to fit the
     * five-slot array; a new state needs a larger array and entries in both tables.
     */
    final static int STATE_NONE = 0;
    final static int STATE_INSTALL_PREPARED = 1;
    final static int STATE_INSTALLING = 2;
    final static int STATE_UNINSTALL_PREPARED = 3;
    final static int STATE_UNINSTALLING = 4;
    
    private final static String STATE_NAME_NONE = "none";
    private final static String STATE_NAME_INSTALL_PREPARED = "installPrepared";
    private final static String STATE_NAME_INSTALLING = "installing";
    private final static String STATE_NAME_UNINSTALL_PREPARED = "uninstallPrepared";
    private final static String STATE_NAME_UNINSTALLING = "uninstalling";
    
    private final static String stateIdToName[] = new String [5];
    /**
     * Reverse of stateIdToName, used only by load() to turn the stored name back into an id.
     */
    private final static HashMap stateNameToId;
    
    static {
        stateIdToName[STATE_NONE] = STATE_NAME_NONE;
        stateIdToName[STATE_INSTALL_PREPARED] = STATE_NAME_INSTALL_PREPARED;
        stateIdToName[STATE_INSTALLING] = STATE_NAME_INSTALLING;
        stateIdToName[STATE_UNINSTALL_PREPARED] = STATE_NAME_UNINSTALL_PREPARED;
        stateIdToName[STATE_UNINSTALLING] = STATE_NAME_UNINSTALLING;
        stateNameToId = new HashMap();
        stateNameToId.put(STATE_NAME_NONE, new Integer(STATE_NONE));
        stateNameToId.put(STATE_NAME_INSTALL_PREPARED, new Integer(STATE_INSTALL_PREPARED));
        stateNameToId.put(STATE_NAME_INSTALLING, new Integer(STATE_INSTALLING));
        stateNameToId.put(STATE_NAME_UNINSTALL_PREPARED, new Integer(STATE_UNINSTALL_PREPARED));
        stateNameToId.put(STATE_NAME_UNINSTALLING, new Integer(STATE_UNINSTALLING));
    }
    
    private final static String STATE_FILE = "state.properties";
    
    private final static String PROP_STATE = "state";
    private final static String PROP_UPDATES = "updates";
    private final static String PROP_LOG_FILE = "log";
    
    /**
     * Defaults that remain in force when no state file exists or when a property is absent from
     * it.
     */
    private int state = STATE_NONE;
    private String updates = "";
    private String logFile = "";
    
    static UpdateState read(UpdateContext cxt) throws UpdateException {
        
        UpdateState updateState = new UpdateState();
        updateState.load(cxt);
        return updateState;
    }
    
    private void load(UpdateContext cxt) throws UpdateException {
        
        File file = new File(getFile(cxt));
        // A missing file is not an error: read() then returns an instance in STATE_NONE with empty
        // updates and log values.
        if (!file.exists()) {
            return; // use default values
        }
        
        FileInputStream is = null;
        Properties props;
        try {
            is = new FileInputStream(getFile(cxt));
            props = new Properties();
            props.load(is);
            is.close();
        } catch (Exception e) {
            throw new UpdateException("Failed to load properties from file {0}: {1}", getFile(cxt), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        
        // An absent state property or an unknown name such as "paused" both end as STATE_NONE
        // rather than raising an exception.
        String stateName = props.getProperty(PROP_STATE, STATE_NAME_NONE);
        Integer stateId = (Integer) stateNameToId.get(stateName);
        if (stateId == null) {
            state = STATE_NONE;
        } else {
            state = stateId.intValue();
        }
        
        updates = props.getProperty(PROP_UPDATES, "");
        logFile = props.getProperty(PROP_LOG_FILE, "");
    }
    
    private static String getFile(UpdateContext cxt) throws UpdateException {
        // Every read, write and remove goes through this path, so they all act on the same file
        // for a given context.
        return cxt.getFileService().getUpdateDir() + File.separator + STATE_FILE;
    }
    
    void write(UpdateContext cxt) throws UpdateException {
        File f = new File(getFile(cxt));
        Properties props = new Properties();
        // The state is used directly as an array index here, so setState must have been given one
        // of the STATE_ constants or this line throws ArrayIndexOutOfBoundsException.
        props.setProperty(PROP_STATE, stateIdToName[state]);
        props.setProperty(PROP_UPDATES, updates);
        props.setProperty(PROP_LOG_FILE, logFile);
        
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(getFile(cxt));
            // Stores all three properties on each call, replacing the whole previous file content.
            props.store(os, "");
            os.close();
        } catch (Exception e) {
            throw new UpdateException("Failed to store properties {0}: {1}", getFile(cxt), e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    int getState() {
        return state;
    }
    
    void setState(int state) {
        this.state = state;
    }
    
    String getUpdates() {
        return updates;
    }
    
    void setUpdates(String updates) {
        this.updates = updates;
    }
    
    String getLogFile() {
        return logFile;
    }
    
    void setLogFile(String logFile) {
        this.logFile = logFile;
    }
    
    boolean isFailedRollback() {
        // True only for the two in-progress states; a file saved with state=installing gives true,
        // while installPrepared or none give false.
        return state == STATE_INSTALLING || state == STATE_UNINSTALLING;
    }
    
    public static void remove(UpdateContext updateContext) throws UpdateException {

    	File f = new File(getFile(updateContext));
        // The boolean returned by delete() is not checked; failure is judged by whether the file
        // still exists, so an already absent file passes without error.
        f.delete();
        if(f.exists()) {
            throw new UpdateException("Can''t remove file {0}", f);
        
        }   	
    }
    
    public static String getStateName(int state) {
    	// Same indexing rule as write(): an int outside 0..4 throws
    	// ArrayIndexOutOfBoundsException.
    	return(stateIdToName[state]);
    }
}

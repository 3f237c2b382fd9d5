/*
 * Defines the action named "savfrestoring", of type "javaAction". Its libraries property is handed
 * on as the save-file list text that a savfrestoring Action parses, and that action is run through
 * an ActionPrepareInstallPerformer.
 */
package com.ibm.wsam.update.action.savfrestoring;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

public class SrDefinition implements ActionDefinition {
	private static final long serialVersionUID = 2137324341913611235L;
	
	public String libraries;
	
    public String getLibraries() {
		return libraries;
	}
	public void setLibraries(String libraries) {
		this.libraries = libraries;
	}
    
    public String getActionName() {
		return "javaAction";
	}
    
    public String getName() {
		return "savfrestoring";
	}
    
    /**
     * Each call builds a new Action from the current libraries value. A null value would reach the
     * action's StringReader unchanged.
     */
    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
    	Action action = new Action(libraries);
    	return new ActionPrepareInstallPerformer(cxt, this, action);
    }
}

/*
 * A serializable record of one update action in a package: its name and its UpdateVersion, plus a
 * numeric id that is set after the object is built.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.pkg.UpdateVersion;

import java.io.Serializable;

/**
 * Information about an update action included in a package.
 */
public class ActionInfo implements Serializable {
    private static final long serialVersionUID = 2059955373970911312L;
    private String actionName;
    private UpdateVersion updateVersion;
    /**
     * This stays 0 until setActionId is called. ControllerBase.readEffectInfo sets it to the
     * entry's index in the effect action list on every load.
     */
    private int actionId;

    public ActionInfo(String actionName, UpdateVersion updateVersion) {
    	this.actionName = actionName;
    	this.updateVersion = updateVersion;
    }
    public String getActionName() {
        return actionName;
    }
    public UpdateVersion getUpdateVersion() {
        return updateVersion;
    }
    public void setActionId(int id) {
        this.actionId = id;
    }
    public int getActionId() {
        return actionId;
    }
}

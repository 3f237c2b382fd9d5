/*
 * Base class for an action body with six steps: prepare, run and roll back, each for both install
 * and uninstall.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

public abstract class ActionBean implements Serializable{

    /**
     * Transient, so a deserialized bean has no context until ActionEffectInfo.getActionBean sets
     * it again.
     */
    private transient ActionContext context;
    
    public ActionContext getActionContext(){
        return context;
    }
    
    public void setActionContext( ActionContext cxt ){
        this.context = cxt;
    }
    
    public abstract void prepareInstall() throws UpdateException;

    public abstract void install() throws UpdateException;

    public abstract void rollbackInstall() throws UpdateException;

    public abstract void prepareUninstall() throws UpdateException;

    public abstract void uninstall() throws UpdateException;

    public abstract void rollbackUninstall() throws UpdateException;
}

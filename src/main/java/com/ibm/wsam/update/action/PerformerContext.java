/*
 * Holds the three values every performer needs for one action: the update context, the action
 * info, and a working directory derived from them. All three are set once in the constructor and
 * only read afterwards.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;

public class PerformerContext {
    private UpdateContext updateContext;
    private String actionDir;
    private ActionInfo actionInfo;
    
    public PerformerContext( UpdateContext cxt, ActionInfo info ) throws UpdateException{
        this.updateContext = cxt;
        this.actionInfo = info;
        // Builds tmpBackupActionsDir/updateVersion/actionName, for example /b plus version 1.0 and
        // action myAction gives /b/1.0/myAction.
        this.actionDir = new StringBuffer()
        .append( cxt.getFileService().getTmpBackupActionsDir() )
        .append( File.separator )
        .append( info.getUpdateVersion() )
        .append( File.separator )
        .append( info.getActionName() )
        .toString() ;
    }
    
    public UpdateContext getUpdateContext(){
        return updateContext;
    }
    
    public String getActionDir(){
        return actionDir;
    }
    
    public ActionInfo getActionInfo(){
        return actionInfo;
    }
}

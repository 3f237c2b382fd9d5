/*
 * Exposes to an action bean its name, its configured arguments, the update context, the action
 * info and a private directory. Everything except the arguments comes from the definition and the
 * PerformerContext passed to the constructor.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.javaaction.JavaActionArg;
import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

public class ActionContext {
    private PerformerContext context;
    private String actionName;
    /**
     * Stays empty unless the definition is a JavaActionDefinition.
     */
    private Properties args = new Properties();
    private ActionDefinition actionDefinition;

    public ActionContext( ActionDefinition def, PerformerContext cxt ) {
        this.context = cxt;
        this.actionDefinition = def;
        this.actionName = def.getName();
        if( def instanceof JavaActionDefinition ){
            JavaActionDefinition javaDef = (JavaActionDefinition)def;
            // Copies each declared argument in list order, so a repeated name keeps its last
            // value; because Properties rejects nulls, a null name or value throws
            // NullPointerException.
            for( Iterator iter = javaDef.getArgList().iterator(); iter.hasNext(); ){
                JavaActionArg arg = (JavaActionArg)iter.next();
                args.setProperty( arg.getName(), arg.getValue() );
            }
        }
    }

    public String getActionName(){
        return actionName;
    }
    
    public Properties getArgs(){
        return args;
    }
    
    public UpdateContext getUpdateContext(){
        return context.getUpdateContext();
    }
    
    public ActionInfo getActionInfo(){
        return context.getActionInfo();
    }
    
    public PerformerContext getPerfContext(){
        return context;
    }
    
    /**
     * Appends the action name once more to the performer directory, for example /b/1.0/myAction
     * becomes /b/1.0/myAction/myAction.
     */
    public String getActionDir(){
        return new StringBuffer()
        .append( context.getActionDir() )
        .append( File.separator )
        .append( getActionName() )
        .toString();
    }
    
    public ActionDefinition getActionDefinition(){
        return actionDefinition;
    }
}

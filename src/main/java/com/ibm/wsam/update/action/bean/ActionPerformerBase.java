/*
 * State shared by the bean performers: the performer context, the action definition and one lazily
 * built ActionContext.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.pkg.ActionDefinition;

public abstract class ActionPerformerBase {
    PerformerContext context;
    ActionDefinition def;
    ActionContext actionContext;
    
    ActionPerformerBase( PerformerContext cxt, ActionDefinition def ){
        this.context = cxt;
        this.def = def;
    }
    
    /**
     * Builds the ActionContext on the first call and returns that same instance afterwards, so the
     * bean and the performer share it.
     */
    public ActionContext createActionContext() {
        if( actionContext==null ){
            actionContext = new ActionContext( def, context );
        }
        return actionContext;
    }
}

/*
 * Prepares a freshly supplied bean for installation. It attaches a context when constructed, runs
 * prepareInstall in perform, and hands the definition and the same bean on as an ActionEffectInfo.
 * That record later creates the effect and rollback performers.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ActionDefinition;

public class ActionPrepareInstallPerformer extends ActionPerformerBase implements PreparePerformer {
    private static Logger logger = Logger.get( ActionPrepareInstallPerformer.class );
    ActionBean actionBean;

    public ActionPrepareInstallPerformer( PreparePerformerContext cxt, ActionDefinition definition, ActionBean actionBean ) throws UpdateException {
        super( cxt, definition );
        this.actionBean = actionBean;
        // Done in the constructor so the bean has its context before perform or any other caller
        // uses it.
        actionBean.setActionContext( createActionContext() );
    }

    /**
     * No prerequisites are checked for bean actions.
     */
    public void checkPrerequisites() throws UpdateException {}
    
    public EffectActionInfo getPreparedInfo() throws UpdateException{
        return new ActionEffectInfo( def, actionBean );
    }

    /**
     * Merging with a newer preparer is a no-op.
     */
    public void mergeWithNewer( PreparePerformer p ) throws UpdateException {}

    public long estimateDiskSpaceRequired(){
        return 0;
    }
    
    public void perform() throws UpdateException {
        logger.info( "Running {0}.prepareInstall", def.getName() );
        actionBean.prepareInstall();
        logger.info( "Finished {0}.prepareInstall", def.getName() );
    }
}

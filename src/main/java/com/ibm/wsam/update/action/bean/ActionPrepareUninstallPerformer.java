/*
 * Prepares uninstallation from a stored ActionEffectInfo. The bean is obtained from the record
 * only when perform runs, and prepareUninstall is called on it.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

public class ActionPrepareUninstallPerformer extends ActionPerformerBase implements PreparePerformer {
    private static Logger logger = Logger.get( ActionPrepareUninstallPerformer.class );
    ActionEffectInfo info;
    ActionBean actionBean;

    public ActionPrepareUninstallPerformer( PreparePerformerContext cxt, ActionEffectInfo info ) throws UpdateException {
        super( cxt, info.getDefinition() );
        this.info = info;
    }

    public void checkPrerequisites() throws UpdateException {}

    /**
     * actionBean is null until perform has run, so the record built here carries no bean before
     * that point.
     */
    public EffectActionInfo getPreparedInfo() throws UpdateException {
        return new ActionEffectInfo( def, actionBean );
    }

    public void mergeWithNewer( PreparePerformer p ) throws UpdateException {    }

    public long estimateDiskSpaceRequired(){
        return 0;
    }

    public void perform() throws UpdateException {
        // Decodes, or reuses, the bean held by info, attaching this performer's context if it is
        // decoded now.
        actionBean = info.getActionBean( this );
        logger.info( "Running {0}.prepareUninstall", def.getName() );
        actionBean.prepareUninstall();
        logger.info( "Finished {0}.prepareUninstall", def.getName() );
    }

}

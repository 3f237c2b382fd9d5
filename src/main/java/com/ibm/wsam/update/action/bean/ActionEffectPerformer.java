/*
 * Runs a prepared bean's install or uninstall between the two marker updates in
 * ActionStateChecker.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

public class ActionEffectPerformer extends ActionPerformerBase implements ActionPerformer {
    private static Logger logger = Logger.get( ActionEffectPerformer.class );
    private ActionEffectInfo info;

    public ActionEffectPerformer( PerformerContext cxt, ActionEffectInfo info ) {
        super( cxt, info.getDefinition() );
        this.info = info;
    }

    public long estimateDiskSpaceRequired(){
        return 0;
    }
    
    /**
     * markPerforming comes first; if the bean throws, markPerformed is never reached, so the
     * in-progress marker stays and a later non-transactional rollback sees the interrupted state.
     */
    public void perform() throws UpdateException {
        ActionStateChecker.markPerforming( context );
        ActionBean actionBean = info.getActionBean( this );
        UpdateContext updateContext = context.getUpdateContext();
        // Only code 2 runs install; every other code runs uninstall.
        if( updateContext.getAction()==2 ){
            logger.info( "Running {0}.install", def.getName() );
            actionBean.install();
            logger.info( "Finished {0}.install", def.getName() );
        }
        else {
            logger.info( "Running {0}.uninstall", def.getName() );
            actionBean.uninstall();
            logger.info( "Finished {0}.uninstall", def.getName() );
        }
        ActionStateChecker.markPerformed( context );
    }

}

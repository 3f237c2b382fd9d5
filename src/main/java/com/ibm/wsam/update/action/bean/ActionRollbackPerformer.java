/*
 * Undoes a bean's install (code 4) or uninstall (any other code), but only when the markers show
 * there is something to undo. Afterwards it records completion with markPerformed.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

public class ActionRollbackPerformer extends ActionPerformerBase implements ActionPerformer {
    private static Logger logger = Logger.get( ActionRollbackPerformer.class );
    private ActionEffectInfo info;

    public ActionRollbackPerformer( PerformerContext cxt, ActionEffectInfo info ) {
        super( cxt, info.getDefinition() );
        this.info = info;
    }

    public long estimateDiskSpaceRequired(){
        return 0;
    }
    
    public void perform() throws UpdateException {
        ActionBean actionBean = info.getActionBean( this );
        // For an ITransactionAction bean only a finished state triggers rollback; an interrupted
        // in-progress state is skipped.
        boolean isTransaction = actionBean instanceof ITransactionAction;
        // Code 4 is the install rollback; every other code takes the uninstall branch.
        if( context.getUpdateContext().getAction()==4 ){
            logger.info( "Running {0}.installRollback", def.getName() );
            if( ActionStateChecker.needToPerformRollback( context, isTransaction ) ){
                actionBean.rollbackInstall();
            }
            else {
                logger.info( "The action is not installed. Rollback skipped.", def.getName() );
            }
            logger.info( "Finished {0}.installRollback", def.getName() );
        }
        else {
            logger.info( "Running {0}.uninstallRollback", def.getName() );
            if( ActionStateChecker.needToPerformRollback( context, isTransaction ) ){
                actionBean.rollbackUninstall();
            }
            else {
                logger.info( "The action is already uninstalled. Rollback skipped.", def.getName() );
            }
            logger.info( "Finished {0}.uninstallRollback", def.getName() );
        }
        // Runs even when the rollback was skipped, so for code 4 the uninstalled marker replaces
        // the others.
        ActionStateChecker.markPerformed( context );
    }
}

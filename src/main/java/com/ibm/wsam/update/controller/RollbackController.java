/*
 * Undoes an interrupted install or uninstall. execute reads the stored state, accepts only the
 * installing or uninstalling state and sets the context action to match, then reads the effect
 * info. It then runs every entry's rollback performer, restores the prepared files, and finally
 * removes the state record and temporary data. rollback can also be called alone with info given
 * to the constructor; it first maps action 2 to 4 and 3 to 5.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.util.ArrayList;
import java.util.Iterator;

public class RollbackController extends ControllerBase
{
    private static final Logger logger = Logger.get(RollbackController.class);

    /**
     * Set by the two-argument constructor, or replaced in execute by what readEffectInfo returns.
     */
    protected UpdateEffectInfo effectInfo;
    private UpdateState updateState;

    RollbackController(UpdateContext updateContext)
    {
        super(updateContext);
    }

    RollbackController(UpdateContext updateContext, UpdateEffectInfo info)
    {
        super(updateContext);
        this.effectInfo = info;
    }

    void execute() throws UpdateException
    {
        // The state is checked before anything is read or changed, and it is removed only after
        // rollback returns normally, so a failure leaves the state record in place.
        checkState();
        effectInfo = readEffectInfo();
        rollback();
        removeState();
        removeTmp();
    }

    private void checkState() throws UpdateException
    {
        updateState = UpdateState.read(updateContext);

        int action;
        switch (updateState.getState())
        {
        case UpdateState.STATE_INSTALLING:
            // Installing maps to action 4 and uninstalling to 5, the same values updateState maps
            // 2 and 3 to.
            action = 4;
            break;
        case UpdateState.STATE_UNINSTALLING:
            action = 5;
            break;
        default:
            throw new UpdateException("Product runtime is in state {0} but state {1} or {2} is required.",
                                      UpdateState.getStateName(updateState.getState()),
                                      UpdateState.getStateName(UpdateState.STATE_INSTALLING),
                                      UpdateState.getStateName(UpdateState.STATE_UNINSTALLING));
        }

        ((UpdateContextImpl)updateContext).setAction(action);
    }

    /**
     * Only actions 2 and 3 are changed; any other value, including the 4 or 5 set by checkState,
     * is left as is.
     */
    private void updateState()
    {
        switch (updateContext.getAction())
        {
        case 2:
            ((UpdateContextImpl)updateContext).setAction(4);
            break;
        case 3:
            ((UpdateContextImpl)updateContext).setAction(5);
            break;
        }
    }
    void rollback() throws UpdateException
    {
        updateState();

        // Every performer is created before any runs, so an error while creating one stops the
        // rollback before any performer acts.
        ArrayList rollbackPerformers = new ArrayList();
        for ( Iterator actionIter = effectInfo.getEffectActionInfoList().iterator(); actionIter.hasNext(); )
        {
            EffectActionInfoEntry actionInfoEntry = (EffectActionInfoEntry)actionIter.next();
            PerformerContext context = new PerformerContext(updateContext, actionInfoEntry.getActionInfo());
            rollbackPerformers.add(actionInfoEntry.getEffectActionInfo().createRollbackPerformer(context));
        }

        for ( Iterator performerIter = rollbackPerformers.iterator(); performerIter.hasNext(); )
        {
            ActionPerformer perf = (ActionPerformer)performerIter.next();
            perf.perform();
        }

        UpdateFileService fs = updateContext.getFileService();
        // Files are restored only after every performer has run without throwing.
        fs.restoreFiles(effectInfo.getPreparedFiles());
    }

    private void removeState() throws UpdateException
    {
        UpdateState.remove(updateContext);
    }
}

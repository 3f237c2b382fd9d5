/*
 * Cancelling reads the saved update state and refuses, pointing to that run's log, if its rollback
 * failed. Otherwise it deletes the state and the temporary files.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Drops what was prepared; the product itself was not touched by the prepare.
 */
class CancelPrepareController extends ControllerBase {
    CancelPrepareController(UpdateContext updateContext) {
        super(updateContext);
    }

    void execute() throws UpdateException {
        UpdateState updateState = UpdateState.read(updateContext);
        // The exception leaves before removal, so after a failed rollback the state file stays in
        // place.
        if (updateState.isFailedRollback()) {
            throw new UpdateException("Rollback failed, look into log {0}.", updateState.getLogFile());
        }
        UpdateState.remove(updateContext);
        removeTmp();
    }
}

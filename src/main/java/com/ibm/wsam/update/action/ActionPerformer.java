package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Performs one action of an update in the current phase.
 */
public interface ActionPerformer {
    void perform() throws UpdateException;

    long estimateDiskSpaceRequired();
}

package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Prepares an action for install or uninstall and hands on what the effect phase needs.
 */
public interface PreparePerformer extends ActionPerformer {
    void checkPrerequisites() throws UpdateException;

    EffectActionInfo getPreparedInfo() throws UpdateException;

    /**
     * Called on the performer of an older update with the performer of the same action of a newer one.
     */
    void mergeWithNewer(PreparePerformer newer) throws UpdateException;
}

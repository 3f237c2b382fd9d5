package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

/**
 * What a prepared action keeps for its install, uninstall and rollback.
 */
public interface EffectActionInfo extends Serializable {
    ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException;

    ActionPerformer createRollbackPerformer(PerformerContext cxt) throws UpdateException;
}

package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * What an action is prepared from: its definition in an update, or its effect info in a backup.
 */
public interface PrepareActionInfo {
    PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException;
}

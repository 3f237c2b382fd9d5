package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * An install or uninstall failed and was rolled back successfully.
 */
public class RollbackException extends UpdateException {
    static final long serialVersionUID = -2254186371736651432L;

    public RollbackException(UpdateException cause) {
        super("{0}", cause.getMessage(), cause);
    }
}

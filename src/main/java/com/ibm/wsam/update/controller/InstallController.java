/*
 * Supplies EffectController with the install settings: action code 2, the install-prepared state
 * it must start from, the installing state it moves to, packBackup as its post-perform step and
 * the matching prepare controller.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Installs the prepared updates and keeps their backup package.
 */
class InstallController extends EffectController {
    InstallController(UpdateContext updateContext) {
        super(updateContext);
    }

    int getAction() {
        return 2;
    }

    int getRequiredState() {
        return UpdateState.STATE_INSTALL_PREPARED;
    }

    int getNextState() {
        return UpdateState.STATE_INSTALLING;
    }

    void postPerform() throws UpdateException {
        packBackup();
    }

    ControllerBase createPrepareController() {
        return new PrepareInstallController(updateContext);
    }
}

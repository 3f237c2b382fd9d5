/*
 * Supplies EffectController with the uninstall settings: action code 3, the uninstall-prepared
 * state it requires, the uninstalling state it moves to and the matching prepare controller. Its
 * post-perform step deletes the backup packages listed in the prepared uninstall info.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.Iterator;

/**
 * Uninstalls the prepared updates and removes the backup packages it restored.
 */
class UninstallController extends EffectController {
    UninstallController(UpdateContext updateContext) {
        super(updateContext);
    }

    int getAction() {
        return 3;
    }

    int getRequiredState() {
        return UpdateState.STATE_UNINSTALL_PREPARED;
    }

    int getNextState() {
        return UpdateState.STATE_UNINSTALLING;
    }

    void postPerform() throws UpdateException {
        String backupDir = updateContext.getFileService().getBackupPackagesDir();
        // effectInfo is cast to UpdateUninstallInfo, so it must be the info prepared for an
        // uninstall; each entry is a file name inside the backup packages directory.
        Iterator iter = ((UpdateUninstallInfo) effectInfo).getBackupPackages().iterator();
        while (iter.hasNext()) {
            File backup = new File(backupDir, (String) iter.next());
            // Deletion stops at the first package that cannot be deleted and leaves the later ones
            // in place.
            if (!backup.delete()) {
                throw new UpdateException("Failed to delete file {0}", backup);
            }
        }
    }

    ControllerBase createPrepareController() {
        return new PrepareUninstallController(updateContext);
    }
}

package com.ibm.wsam.update.action;

import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Performer context of the prepare phases: also the package the action takes its files from,
 * the update package on install, the backup package on uninstall.
 */
public class PreparePerformerContext extends PerformerContext {
    private ZipPackage pkg;

    public PreparePerformerContext(UpdateContext cxt, ZipPackage pkg, ActionInfo info) throws UpdateException {
        super(cxt, info);
        this.pkg = pkg;
    }

    public ZipPackage getPkg() {
        return pkg;
    }
}

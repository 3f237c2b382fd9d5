package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;

/**
 * Tells whether an action runs on the installed product: its argument "versions" lists the
 * product fix pack versions it is for; without it the action runs on any.
 */
public class VersionValidator {
    private ActionContext actionContext;

    public VersionValidator(ActionContext actionContext) {
        this.actionContext = actionContext;
    }

    public boolean isProperVersion() throws UpdateException {
        String versions = actionContext.getArgs().getProperty("versions");
        if (versions == null) {
            return true;
        }
        UpdateVersion productVersion = actionContext.getUpdateContext().getProductVersion().getFixpackVersion();
        String[] list = versions.trim().split("[ ,]+");
        for (int i = 0; i < list.length; i++) {
            if (new UpdateVersion(list[i]).equals(productVersion)) {
                return true;
            }
        }
        return false;
    }
}

package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.utils.OsName;

/**
 * Tells whether an action runs on this OS: its argument "os" lists the OS names
 * (windows, non-windows, linux64, *, ...) it is for; without it the action runs everywhere.
 */
public class OsValidator {
    private ActionContext actionContext;

    public OsValidator(ActionContext actionContext, UpdateContext updateContext) {
        this.actionContext = actionContext;
    }

    public boolean isProperOS() {
        String osList = actionContext.getArgs().getProperty("os");
        if (osList == null) {
            return true;
        }
        String osName = System.getProperty("os.name");
        int bitness = Integer.parseInt(System.getProperty("sun.arch.data.model", "0"));
        String[] names = osList.trim().split("[ ,]+");
        for (int i = 0; i < names.length; i++) {
            OsName name = new OsName(names[i]);
            if (name.matches(osName) && name.matchesBitness(bitness)) {
                return true;
            }
        }
        return false;
    }
}

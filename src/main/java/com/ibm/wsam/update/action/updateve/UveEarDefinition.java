package com.ibm.wsam.update.action.updateve;

import java.io.Serializable;

/**
 * An EAR to deploy: the application name and the EAR file, relative to the product directory.
 */
public class UveEarDefinition implements Serializable {
    static final long serialVersionUID = 5212374655873934406L;

    public String appName;
    public String file;

    public String getAppName() {
        return appName;
    }

    public String getFile() {
        return file;
    }

    public String toString() {
        return appName + " (" + file + ")";
    }
}

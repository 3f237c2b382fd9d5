package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Settings of an ITCAM product. A data collector on OS/400 has no bin/setenv.sh:
 * it runs in WebSphere Application Server, as the servers of its configuredServers.xml do.
 */
public class ProductEnvironmentItcam extends ProductEnvironment {
    public ProductEnvironmentItcam(UpdateContext updateContext) throws UpdateException {
        super(updateContext);
        constructPropsForOs400(); // the file service of the wizard asks for APPSERVER at once
    }

    public void constructPropsForOs400() {
        if (OsUtils.isOS400() && productProperties.getProperty("APPSERVER") == null) {
            productProperties.setProperty("APPSERVER", "was");
        }
    }
}

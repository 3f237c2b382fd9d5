package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Settings of an ITCAM product. A data collector on OS/400 has no bin/setenv.sh:
 * it runs in WebSphere Application Server.
 */
public class ProductEnvironmentItcam extends ProductEnvironment {
    public ProductEnvironmentItcam(UpdateContext updateContext) throws UpdateException {
        super(updateContext);
    }

    public void constructPropsForOs400() {
        if (OsUtils.isOS400() && productProperties.getProperty("APPSERVER") == null) {
            productProperties.setProperty("APPSERVER", "was");
        }
    }
}

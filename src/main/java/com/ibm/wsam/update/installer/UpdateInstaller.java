/*
 * getInstance returns the plug-in held by UpdateInstallerProperties. This default plug-in reports
 * the product name ITCAM and builds a ProductEnvironmentItcam on the update context; a subclass
 * can override both methods for another product.
 */
package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductEnvironmentItcam;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * The product plug-in of the update installer, named by updateInstallerClass in installer.properties.
 */
public class UpdateInstaller {
    public static UpdateInstaller getInstance() {
        return UpdateInstallerProperties.getInstance().getUpdateInstaller();
    }

    public ProductEnvironment createProductEnvironment(UpdateContext updateContext) throws UpdateException {
        return new ProductEnvironmentItcam(updateContext);
    }

    public String getProductName() {
        return "ITCAM";
    }
}

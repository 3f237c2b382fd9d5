/* Stand-in for InstallShield MultiPlatform's UninstallerArchive: only the members this project calls.
   Its install location (from ProductBean) is the uninstaller's directory, relative to the product's. */
package com.installshield.product.actions;

import com.installshield.product.ProductBean;

public class UninstallerArchive extends ProductBean {
    private final String archiveName;
    private final String resourcesFileName;

    public UninstallerArchive(String archiveName, String resourcesFileName) {
        this.archiveName = archiveName;
        this.resourcesFileName = resourcesFileName;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public String getResourcesFileName() {
        return resourcesFileName;
    }
}

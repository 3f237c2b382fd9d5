/* Stand-in for InstallShield MultiPlatform's UninstallerArchive: only the members this project calls. */
package com.installshield.product.actions;

import com.installshield.product.ProductBean;

public class UninstallerArchive extends ProductBean {
    private final String archiveName;
    private final String resourcesFileName;
    private String installLocation;

    public UninstallerArchive(String archiveName, String resourcesFileName) {
        this.archiveName = archiveName;
        this.resourcesFileName = resourcesFileName;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public String getResourcesFileName() {
        return resourcesFileName;
    }
}

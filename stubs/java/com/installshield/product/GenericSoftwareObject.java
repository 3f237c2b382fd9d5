/* Stand-in for InstallShield MultiPlatform's GenericSoftwareObject: only the members this project calls. */
package com.installshield.product;

public class GenericSoftwareObject extends ProductBean {
    private String uninstaller;

    public void setUninstaller(String uninstaller) {
        this.uninstaller = uninstaller;
    }
}

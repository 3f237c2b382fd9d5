/* Stand-in for InstallShield MultiPlatform's GenericSoftwareObject: only the members this project calls,
   with the setters the installer runtime fills the bean with. */
package com.installshield.product;

public class GenericSoftwareObject extends ProductBean implements SoftwareObject {
    private String displayName;
    private String name;
    private String vendor;
    private int installStatus;
    private SoftwareObjectKey key;
    private String uninstaller;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }

    public String getUninstaller() {
        return uninstaller;
    }

    public void setUninstaller(String uninstaller) {
        this.uninstaller = uninstaller;
    }
}

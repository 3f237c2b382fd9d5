/* Stand-in for InstallShield MultiPlatform's SoftwareObject: only the members this project calls. */
package com.installshield.product;

public interface SoftwareObject {
    String getDisplayName();

    String getName();

    String getVendor();

    String getInstallLocation();

    /** 3 means installed. */
    int getInstallStatus();

    SoftwareObjectKey getKey();

    String getUninstaller();
}

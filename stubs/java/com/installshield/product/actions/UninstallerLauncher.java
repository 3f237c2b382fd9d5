/* Stand-in for InstallShield MultiPlatform's UninstallerLauncher: only the members this project calls. */
package com.installshield.product.actions;

public class UninstallerLauncher {
    private final boolean active;
    private final String installedFileName;

    public UninstallerLauncher(boolean active, String installedFileName) {
        this.active = active;
        this.installedFileName = installedFileName;
    }

    public boolean isActive() {
        return active;
    }

    public String getInstalledFileName() {
        return installedFileName;
    }
}

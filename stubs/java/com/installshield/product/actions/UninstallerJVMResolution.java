/* Stand-in for InstallShield MultiPlatform's UninstallerJVMResolution: only the members this project calls. */
package com.installshield.product.actions;

public class UninstallerJVMResolution {
    private final boolean active;

    public UninstallerJVMResolution(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}

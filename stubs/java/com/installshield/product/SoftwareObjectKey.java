/* Stand-in for InstallShield MultiPlatform's SoftwareObjectKey: only the members this project calls. */
package com.installshield.product;

public class SoftwareObjectKey {
    private final String uid;
    private final SoftwareVersion version;
    private final int instance;

    public SoftwareObjectKey(String uid, SoftwareVersion version, int instance) {
        this.uid = uid;
        this.version = version;
        this.instance = instance;
    }

    public String getUID() {
        return uid;
    }

    public SoftwareVersion getVersion() {
        return version;
    }

    public int getInstance() {
        return instance;
    }
}

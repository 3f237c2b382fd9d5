/* Stand-in for InstallShield MultiPlatform's SoftwareVersion: only the members this project calls. */
package com.installshield.product;

public class SoftwareVersion {
    private final String major;
    private final String minor;
    private final String maintenance;
    private final String update;

    public SoftwareVersion(String major, String minor, String maintenance, String update) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.update = update;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public String getUpdate() {
        return update;
    }

    public boolean equals(Object o) {
        return o instanceof SoftwareVersion && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return major + "." + minor + "." + maintenance + "." + update;
    }
}

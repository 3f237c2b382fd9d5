/* Stand-in for InstallShield MultiPlatform's ProductBean: only the members this project calls. */
package com.installshield.product;

public class ProductBean {
    private String beanId;
    private String installLocation;

    public String getBeanId() {
        return beanId;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    /** As set: absolute, relative to the parent bean's location, or null for the parent's (see ProductTree). */
    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }
}

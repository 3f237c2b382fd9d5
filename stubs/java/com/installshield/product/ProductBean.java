/* Stand-in for InstallShield MultiPlatform's ProductBean: only the members this project calls. */
package com.installshield.product;

public class ProductBean {
    private String beanId;

    public String getBeanId() {
        return beanId;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }
}

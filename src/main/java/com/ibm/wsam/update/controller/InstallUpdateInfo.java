package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.service.ProductVersion;

import java.util.ArrayList;

/**
 * Prepared install: besides the actions, the product version before it and the headers of its updates.
 * Kept in the backup package of the install.
 */
public class InstallUpdateInfo extends UpdateEffectInfo {
    static final long serialVersionUID = -3386914386120733296L;

    private ProductVersion initialVersion;
    private ArrayList updateHeaders = new ArrayList();

    public ProductVersion getInitialVersion() {
        return initialVersion;
    }

    public void setInitialVersion(ProductVersion initialVersion) {
        this.initialVersion = initialVersion;
    }

    public ArrayList getUpdateHeaders() {
        return updateHeaders;
    }

    public void setUpdateHeaders(ArrayList updateHeaders) {
        this.updateHeaders = updateHeaders;
    }
}

package com.ibm.wsam.update.controller;

import java.util.ArrayList;

/**
 * Prepared uninstall: besides the actions, the names of the backup packages it restores.
 */
public class UpdateUninstallInfo extends UpdateEffectInfo {
    static final long serialVersionUID = 7129387610435386261L;

    private ArrayList backupPackages = new ArrayList();

    public ArrayList getBackupPackages() {
        return backupPackages;
    }

    public void setBackupPackages(ArrayList backupPackages) {
        this.backupPackages = backupPackages;
    }
}

/*
 * Gives the update services their inputs and product state; ProductVersion, for one, takes
 * getProductDir and isDcProduct from it to choose which version file it reads and writes, and
 * getLatestDcHome searches that product directory.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

/**
 * What an update run knows: its input, the product, the action and the InstallShield wizard, if any.
 */
public interface UpdateContext {
    Properties getInputProperties();

    String getRequiredInputProperty(String key) throws UpdateException;

    String getInputProperty(String key, String def);

    UpdateFileService getFileService() throws UpdateException;

    ProductEnvironment getProductEnvironment() throws UpdateException;

    boolean isWindows();

    String getProductDir();

    ProductVersion getProductVersion() throws UpdateException;

    ProductVersion getNewProductVersion() throws UpdateException;

    String getLogFile();

    boolean isDcProduct();

    int getAction();

    WizardAction getWizardAction();

    WizardBeanEvent getWizardBeanEvent();

    boolean isInstallShieldUsed();

    String getAlienJarLocation();
}

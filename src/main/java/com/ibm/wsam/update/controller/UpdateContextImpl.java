/*
 * Holds the state shared by one update run, built from the input properties. The constructor
 * checks that product.location is an existing directory, decides the product layout from which
 * files exist, optionally opens a timestamped log, and records whether the OS is Windows. The file
 * service, product environment and product version are each built on first request and then
 * cached, and each receives this context. The controller fills in the action and the wizard
 * objects through package-private setters before running, and isInstallShieldUsed turns true once
 * a wizard action has been set.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstaller;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.logging.LoggingManager;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.service.UpdateInstallerVersion;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public class UpdateContextImpl implements UpdateContext, UpdateInstallerVersion {
  private Properties inputProperties;
  private ProductVersion productVersion;
  private ProductVersion newProductVersion;

  private ProductEnvironment productEnv;
  private String productDir;
  private UpdateFileService updateFileService;
  private boolean isWindows;
  private String logFileName;
  private boolean isDcProduct;

  private int action;

  // IS related fields
  private WizardAction wizardAction;
  private WizardBeanEvent wizardEvent;
  private UpdateInstallerProperties installerProperties;

  /**
   * Same as the two-argument constructor with logging switched on, so a log file is always opened.
   */
  public UpdateContextImpl(Properties inputProperties) throws UpdateException {
    this(inputProperties, true);
  }

  /**
   * The order matters: the product location must be resolved and made absolute first, because the
   * layout test, the version file path and the log directory are all built from it. Any failed
   * check throws UpdateException before logging is set up.
   */
  public UpdateContextImpl(Properties inputProperties, boolean initLogging) throws UpdateException {
    this.inputProperties = inputProperties;

    productDir = getRequiredInputProperty("product.location");
    File productDirFile = new File(productDir);
    if (!productDirFile.exists() || !productDirFile.isDirectory()) {
      throw new UpdateException("Wrong product location specified: {0}", productDir);
    }
    productDir = productDirFile.getAbsolutePath();

    String setEnvPath = productDir + File.separator + "bin" + File.separator + "setenv.sh";
    // The product counts as a DC product only when bin/setenv.sh is absent under the product
    // directory.
    isDcProduct = !new File(setEnvPath).exists();

    String versionPath = productDir + File.separator;
    // For a non-DC product at /opt/p this gives /opt/p/etc/am-version.properties. For a DC product
    // it gives /opt/p/itcamdc/etc/version.properties, whose existence is not checked here.
    versionPath += (isDcProduct ? ("itcamdc" + File.separator + "etc" + File.separator + "version.properties") : ("etc" + File.separator + "am-version.properties"));
    if (!isDcProduct && (!(new File(versionPath).exists()))) {
      throw new UpdateException("No version file {0} found, verify that the correct product location specified", versionPath);
    }

    if (initLogging) {
      // The log directory depends on the layout: update/logs for a DC product and logs/update
      // otherwise. It is created before the logger is configured.
      String logDirSp = isDcProduct ? (productDir + File.separator + "update" + File.separator + "logs" + File.separator) :
                                      (productDir + File.separator + "logs" + File.separator + "update" + File.separator);
      UpdateFileService.createDir(logDirSp);
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
      String timeStamp = simpleDateFormat.format(new Date());
      // The timestamp has second precision, so each run writes its own file named update_ followed
      // by fourteen digits.
      logFileName = logDirSp + "update_" + timeStamp + ".log";
      LoggingManager.getInstance().configure(logFileName, inputProperties);
      MessageService.printStdout("Logging details into {0}", logFileName);
    }

    installerProperties = UpdateInstallerProperties.getInstance();
    Logger logger = Logger.get(getClass());
    logger.info("Update installer version {0}, build {1}", installerProperties.getVersion(), installerProperties.getBuildDate());
    // The Windows flag is based only on whether os.name begins with "Windows".
    isWindows = System.getProperty("os.name").startsWith("Windows");
    logInputProperties();
  }

  /**
   * Writes the working directory, java.home and every input property to the log. The value of any
   * key that contains "password" is masked; this match is case-sensitive. If the canonical path
   * cannot be resolved, only that one log line is skipped.
   */
  private void logInputProperties() {
    Enumeration props = inputProperties.propertyNames();
    Logger logger = Logger.get(getClass());
    try {
      logger.info("Current dir: " + new File(".").getCanonicalPath());
    }
    catch (IOException ex) {
    }
    logger.info("java.home: " + System.getProperty("java.home"));
    logger.info("Input Propeties: ");
    while (props.hasMoreElements()) {
      String key = (String) props.nextElement();
      String value = inputProperties.getProperty(key);
      if (key.indexOf("password") > -1) {
        value = "******";
      }
      logger.info("  {0} = {1}", key, value);
    }
  }

  public Properties getInputProperties() {
    return inputProperties;
  }

  /**
   * Throws only when the key is absent, so a key that is present with an empty value is accepted
   * and returned as an empty string.
   */
  public String getRequiredInputProperty(String key) throws UpdateException {
    String result = inputProperties.getProperty(key);
    if (result == null) {
      throw new UpdateException("Required property {0} is missing from the input file", key);
    }
    return result;
  }

  /**
   * Synchronized, so concurrent first callers all get the same single instance.
   */
  public synchronized UpdateFileService getFileService() throws UpdateException {
    if (updateFileService == null) {
      updateFileService = new UpdateFileService(this);
    }

    return updateFileService;
  }

  public synchronized ProductEnvironment getProductEnvironment() throws UpdateException {
    if (productEnv == null) {
      productEnv = UpdateInstaller.getInstance().createProductEnvironment(this);
    }

    return productEnv;
  }

  public boolean isWindows() {
    return isWindows;
  }

  public String getProductDir() {
    return productDir;
  }

  public synchronized ProductVersion getProductVersion() throws UpdateException {
    if (productVersion == null) {
      productVersion = new ProductVersion(this);
    }

    return productVersion;
  }

  /**
   * Returns null until setNewProductVersion has been called.
   */
  public ProductVersion getNewProductVersion() throws UpdateException {
    return newProductVersion;
  }

  public void setNewProductVersion(ProductVersion newProductVersion) {
    this.newProductVersion = newProductVersion;
  }

  /**
   * Returns null when the context was constructed with initLogging set to false.
   */
  public String getLogFile() {
    return logFileName;
  }

  public boolean isDcProduct() {
    return isDcProduct;
  }

  public int getAction() {
    return action;
  }

  /**
   * Package-private: only classes in the controller package can change the action stored in the
   * context.
   */
  void setAction(int action) {
    this.action = action;
  }

  public WizardAction getWizardAction() {
    return wizardAction;
  }

  void setWizardAction(WizardAction wa) {
    wizardAction = wa;
  }

  public WizardBeanEvent getWizardBeanEvent() {
    return wizardEvent;
  }

  void setWizardBeanEvent(WizardBeanEvent we) {
    wizardEvent = we;
  }

  /**
   * Reports true once setWizardAction has received a non-null wizard action.
   */
  public boolean isInstallShieldUsed() {
    return wizardAction != null;
  }

  public String getInputProperty(String key, String def) {
    return inputProperties.getProperty(key, def);
  }

  public UpdateVersion getVersion() {
    return installerProperties.getVersion();
  }

  public String getBuildDate() {
    return installerProperties.getBuildDate();
  }

  public String getAlienJarLocation() {
    return ".";
  }
}

/*
 * Serves as the command-line entry point of the update installer. main prints the installer
 * version, parses the arguments, returns early for version and help, and otherwise picks a
 * controller by OS and calls execute(CommandLine). That method loads the input properties file
 * and, if an options file is given, lays selected values from it over the input properties using
 * replaceMap. It then builds the UpdateContextImpl and either runs the action at once when
 * internal.skipis is "yes" or starts InstallShield silently. The two-argument execute checks the
 * JRE, prepares directories and file ownership, takes a lock file in the update directory, hands
 * off to one per-action controller, and always releases the lock in its finally block. The static
 * updateController field keeps the running instance, which get() returns.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.controller.dc.DCUpdateController;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateFileService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is main controller class. Its actions run either directly or through the InstallShield wizard.
 * <p/>
 * <p/>
 * Main parameters:
 * - action see actionTypeToName map and actionNameMap
 * - properties file name
 */
public class UpdateController {
  /**
   * These are the name of the lock file inside the update directory and the three keys stored in
   * it: the action name, the creation time and the log path.
   */
  private static final String LOCK_FILE = "lock.properties";
  private static final String LOCK_ACTION = "action";
  private static final String LOCK_LOG = "log";
  private static final String LOCK_CREATED = "created";

  /**
   * The two maps translate between action names and action codes in both directions. The lock file
   * records its action through actionTypeToName.
   */
  private final static Map actionNameMap = new HashMap();
  private final static Map actionTypeToName;
  private final static Map replaceMap;
  private static final String UPDATE_ACTION_PROPERTY = "update.action";
  private static final String PRODUCT_LOCATION_PROPERTY = "product.location";

  private final static Logger logger;

  static {
    actionNameMap.put("install", new Integer(CommandLine.ACTION_INSTALL));
    actionNameMap.put("prepareInstall", new Integer(CommandLine.ACTION_PREPARE_INSTALL));
    actionNameMap.put("uninstall", new Integer(CommandLine.ACTION_UNINSTALL));
    actionNameMap.put("prepareUninstall", new Integer(CommandLine.ACTION_PREPARE_UNINSTALL));
    actionNameMap.put("rollback", new Integer(CommandLine.ACTION_ROLLBACK));
    actionNameMap.put("cleanPrepared", new Integer(CommandLine.ACTION_CLEAN_PREPARED));
    actionNameMap.put("displayInstalledUpdates", new Integer(CommandLine.ACTION_LIST_INSTALLED_UPDATES));
    actionNameMap.put("version", new Integer(CommandLine.ACTION_VERSION));

    actionTypeToName = new HashMap();
    actionTypeToName.put(new Integer(CommandLine.ACTION_INSTALL), "install");
    actionTypeToName.put(new Integer(CommandLine.ACTION_PREPARE_INSTALL), "prepareInstall");
    actionTypeToName.put(new Integer(CommandLine.ACTION_UNINSTALL), "uninstall");
    actionTypeToName.put(new Integer(CommandLine.ACTION_PREPARE_UNINSTALL), "prepareUninstall");
    actionTypeToName.put(new Integer(CommandLine.ACTION_ROLLBACK), "rollback");
    actionTypeToName.put(new Integer(CommandLine.ACTION_CLEAN_PREPARED), "cleanPrepared");
    actionTypeToName.put(new Integer(CommandLine.ACTION_LIST_INSTALLED_UPDATES), "displayInstalledUpdates");
    actionTypeToName.put(new Integer(CommandLine.ACTION_VERSION), "version");

    // Each key is the full option name as it appears to the left of '=' in an options file, such
    // as "-P installLocation". Several options map to the same input property, so whichever of
    // them comes later in the file wins.
    replaceMap = new HashMap();
    replaceMap.put("-P installLocation", PRODUCT_LOCATION_PROPERTY);
    replaceMap.put("-P veInstall.active", "updateVe");
    replaceMap.put("-W wasDiscovery.wasBaseDir", "updateVe.wasHome");
    replaceMap.put("-W wasService.destinationWas", "updateVe.wasHome");
    replaceMap.put("-W wasUserInfo.soapConnectorPort", "updateVe.was.soap.port");
    replaceMap.put("-W wasService.soapConnectorPort", "updateVe.was.soap.port");
    replaceMap.put("-W wasUserInfo.qualifiedHostname", "updateVe.was.soap.host");
    replaceMap.put("-W wasService.qualifiedHostname", "updateVe.was.soap.host");
    replaceMap.put("-W wasNodeInfoPanel.wasNodeName", "updateVe.was.node");
    replaceMap.put("-W wasService.serverName", "updateVe.was.server");
    replaceMap.put("-W wasUserInfo.serverName", "updateVe.was.server");
    replaceMap.put("-W serverDiscPanel.serverName", "updateVe.was.server");
    replaceMap.put("-W wasService.user", "updateVe.was.user");
    replaceMap.put("-W wasUserInfo.user", "updateVe.was.user");
    replaceMap.put("-W wasService.password", "updateVe.was.password");
    replaceMap.put("-W wasUserInfo.password", "updateVe.was.password");
    replaceMap.put("-W oraConfigPanel.jdbcPath", "ms.oracle.driver.path");
    replaceMap.put("-W dbConfigure.jdbcPath", "ms.oracle.driver.path");
    replaceMap.put("-P am.installLocation", PRODUCT_LOCATION_PROPERTY);

    // On a Windows amd64 host whose JVM leaves sun.arch.data.model unset, this fills that property
    // in as 64.
    if (OsUtils.isWindows() && System.getProperty("sun.arch.data.model") == null && System.getProperty("os.arch").equalsIgnoreCase("amd64")) {
      System.setProperty("sun.arch.data.model", "64");
    }

    logger = Logger.get(UpdateController.class);
  }

  private static UpdateController updateController;

  /**
   * On OS/400 the run uses DCUpdateController; on every other OS it uses the base controller.
   */
  private static UpdateController createUpdateController() {
    if (OsUtils.isOS400()) {
      return new DCUpdateController();
    } else {
      return new UpdateController();
    }
  }

  /**
   * A failed run exits with status 1. When no arguments were given at all, any exception prints
   * the help text instead, and the method returns without an exit code.
   */
  public static void main(String[] args) {
    try {
      installerProperties = UpdateInstallerProperties.getInstance();
      MessageService.printStdout("Update installer version {0}, build {1}", installerProperties.getVersion(), installerProperties.getBuildDate());

      CommandLine cmdLine = new CommandLine(args);

      // The version banner has already been printed above, so the version action needs nothing
      // more.
      if (cmdLine.getAction() == CommandLine.ACTION_VERSION) {
        return;
      }

      if (cmdLine.getAction() == CommandLine.ACTION_HELP) {
        System.out.println(CommandLine.getHelp());
        return;
      }

      updateController = createUpdateController();

      updateController.execute(cmdLine);
    }
    catch (Exception e) {
      if (args.length == 0) {
        System.out.println(CommandLine.getHelp());
        return;
      }

      logger.error("Failed: {0}", e);
      MessageService.printStdout("Failed: {0}", e.getMessage());
      System.exit(1);
    }
  }

  /**
   * Registers the instance that get() returns, for runs that do not go through main.
   */
  protected static void init(UpdateController updateController) {
    UpdateController.updateController = updateController;
  }

  protected UpdateContextImpl updateContext;
  private String inputFileName;
  private String insOptFileName;
  private Properties inputProperties;
  private int action;

  private boolean skipIs;
  private File lockFile;
  private static UpdateInstallerProperties installerProperties;

  /**
   * Requires updateContext to exist, so it may only be called after execute(CommandLine) has built
   * the context.
   */
  protected void set(WizardAction wizardAction, WizardBeanEvent wizardEvent) {
    updateContext.setWizardAction(wizardAction);
    updateContext.setWizardBeanEvent(wizardEvent);
  }

  /**
   * Loads the input properties and runs the action, directly if internal.skipis is set,
   * otherwise through InstallShield.
   */
  void execute(CommandLine cmdLine) throws UpdateException {
    inputFileName = cmdLine.getInputFile();
    action = cmdLine.getAction();
    loadInputProperties();

    // The options file is read after the input file, so any value it maps onto a property
    // overrides the value from the input file.
    if (cmdLine.isInsOptFileSpecified()) {
      insOptFileName = cmdLine.getInsOptFileName();
      replaceProperties();
    }

    updateContext = new UpdateContextImpl(inputProperties);

    // Only the exact value "yes", after trimming, runs the action directly. Any other value, or no
    // value, starts InstallShield. Errors from the direct run are rewrapped so that only their
    // message is kept.
    String skipIs = inputProperties.getProperty("internal.skipis");
    if (skipIs != null && skipIs.trim().equals("yes")) {
      this.skipIs = true;
      try {
        execute(null, null);
      }
      catch (Exception e) {
        throw new UpdateException(e.getMessage());
      }
    } else {
      launchInstallShield();
    }
  }

  /**
   * lockFile is null when no lock was taken, or when the existing lock belongs to another run, so
   * a foreign lock is never deleted here.
   */
  private void unlockProduct() {
    if (lockFile != null && !lockFile.delete()) {
      logger.warn("Can''t delete lock file ''{0}''.", lockFile);
    }
  }

  /**
   * createNewFile both tests for and creates the lock file in a single step. If the file already
   * exists, the method pauses one second and reads the existing lock. Unreadable content leaves
   * each value as UNKNOWN. Unless update.breakLock is "true", the run fails with the details of
   * the other lock. Otherwise it takes over that file and overwrites it.
   */
  private void lockProduct() throws UpdateException {
    UpdateFileService fs = updateContext.getFileService();
    String updateDir = fs.getUpdateDir();
    UpdateFileService.createDir(updateDir);
    fs.setFileOwnerAndGroup(updateDir, fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
    Properties properties = new Properties();
    lockFile = new File(updateDir + File.separator + LOCK_FILE);
    boolean lockFileRc;

    try {
      lockFileRc = lockFile.createNewFile();
    }
    catch (IOException e) {
      throw new UpdateException("Failed to create file {0}: {1}", lockFile, e);
    }

    if (!lockFileRc) {
      InputStream reader = null;
      try {
        Thread.sleep(1000);
        reader = new FileInputStream(lockFile);
        properties.load(reader);
      }
      catch (Exception e) {
      }
      finally {
        close(reader);
      }

      String lockAction = properties.getProperty(LOCK_ACTION, "UNKNOWN");
      String lockCreated = properties.getProperty(LOCK_CREATED, "UNKNOWN");
      String lockLog = properties.getProperty(LOCK_LOG, "UNKNOWN");

      if (!updateContext.getInputProperties().getProperty("update.breakLock", "false").trim().equals("true")) {
        // the lock belongs to another run, so it must not be removed on exit
        File foreignLockFile = lockFile;
        lockFile = null;
        throw new UpdateException("The product is locked for action {0} at time {1}, see {2} log for details. To remove lock delete file {3}", lockAction, lockCreated, lockLog, foreignLockFile);
      }
    }

    // Deleting the file on JVM exit backs up unlockProduct in case the finally block never runs.
    lockFile.deleteOnExit();
    String logFileName = updateContext.getLogFile();
    // The lock records the action name, the current time and this run's log file, which the lock
    // error message of a later run then reports.
    properties.setProperty(LOCK_ACTION, (String) actionTypeToName.get(new Integer(action)));
    properties.setProperty(LOCK_CREATED, new Date().toString());
    properties.setProperty(LOCK_LOG, logFileName);

    FileOutputStream os = null;
    try {
      os = new FileOutputStream(lockFile);
      properties.store(os, "");
      os.close();
    }
    catch (Exception e) {
      throw new UpdateException("Failed to update lock file {0}: {1}", lockFile, e);
    }
    finally {
      if (os != null) {
        try {
          os.close();
        }
        catch (IOException e) {
          // already failed or closed
        }
      }
    }
  }

  /**
   * run main from run class of current IS installer in silent mode
   */
  protected void launchInstallShield() throws UpdateException {
    // Loads a class named "run" from the classpath and calls its static main with "-silent" by
    // reflection. Any failure, whether a missing class, a missing method or an exception inside
    // it, is reported as an InstallShield start failure.
    try {
      Class runClass = Class.forName("run");
      Class[] paramTypes = {new String[0].getClass()};
      String[] rargs = new String[]{"-silent"};
      Method method = runClass.getMethod("main", paramTypes);
      method.invoke(null, new Object[]{rargs});
    }
    catch (Exception e) {
      throw new UpdateException("Failed to start InstallShield: {0}", e);
    }
  }

  /**
   * Replaces inputProperties with the properties loaded from the input file. A missing or
   * unreadable file raises UpdateException.
   */
  private void loadInputProperties() throws UpdateException {
    inputProperties = new Properties();
    InputStream is = null;
    try {
      is = new FileInputStream(inputFileName);
      inputProperties.load(is);
    }
    catch (Exception e) {
      throw new UpdateException("Failed to load properties from file {0}: {1}", inputFileName, e);
    }
    finally {
      close(is);
    }
  }

  /**
   * Reads the options file line by line, skipping blank lines, lines starting with '#', lines
   * without '=' and lines ending in '='. For example, -P installLocation="/opt/app" yields the key
   * "-P installLocation" and the value /opt/app, which is stored as product.location. Because the
   * line is trimmed and '=' is not its last character, the value is never empty before the quotes
   * are stripped. Keys not in replaceMap are ignored.
   */
  private void replaceProperties() throws UpdateException {
    InputStream is = null;
    try {
      is = new FileInputStream(insOptFileName);
      BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = bfr.readLine()) != null) {
        line = line.trim();
        if (line.length() <= 0 || line.charAt(0) == '#') {
          continue;
        }

        int separPos = line.indexOf('=');
        if (separPos == -1 || separPos == line.length() - 1) {
          continue;
        }

        String key = line.substring(0, separPos).trim();
        String value = line.substring(separPos + 1).trim();
        if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
          value = value.substring(1, value.length() - 1).trim();
        }

        // skip the placeholder path
        if (value.equals("C:\\SOMEDIR")) {
          continue;
        }

        String propToReplace = (String) replaceMap.get(key);
        // A value such as "" becomes empty once its quotes are stripped and is then skipped, so it
        // cannot blank out an input property.
        if (propToReplace != null && value.length() > 0) {
          inputProperties.setProperty(propToReplace, value);
        }
      }
    }
    catch (Exception e) {
      throw new UpdateException("Failed to load properties from file {0}: {1}", insOptFileName, e);
    }
    finally {
      close(is);
    }
  }

  /**
   * Closes the stream if it is non-null and ignores any error on close.
   */
  private static void close(InputStream is) {
    if (is != null) {
      try {
        is.close();
      }
      catch (IOException e) {
        // nothing was written
      }
    }
  }

  public static UpdateController get() {
    return updateController;
  }

  /**
   * Compares dot-separated parts as integers until one side runs out. For example, "1.8.0_292"
   * against "1.4" compares 1 with 1 and then 8 with 4, and returns a positive value before ever
   * reading "0_292". When all shared parts are equal, the version with more parts is greater, so
   * "1.4.2" is greater than "1.4". Reaching a part that is not numeric throws
   * NumberFormatException.
   */
  private int compareVersions(String version1, String version2) {
    StringTokenizer stVersion1 = new StringTokenizer(version1, ".");
    StringTokenizer stVersion2 = new StringTokenizer(version2, ".");

    while (stVersion1.hasMoreTokens() && stVersion2.hasMoreTokens()) {
      int res = new Integer(stVersion1.nextToken()).compareTo(new Integer(stVersion2.nextToken()));
      if (res != 0) {
        return res;
      }
    }

    if (stVersion1.hasMoreTokens()) {
      return 1;
    } else if (stVersion2.hasMoreTokens()) {
      return -1;
    }

    return 0;
  }

  /**
   * Runs the selected action. Called from InstallShield wizard, or directly with null arguments.
   */
  public void execute(WizardAction wizardAction, WizardBeanEvent wizardEvent) throws UpdateException {
    // The order matters: the JRE is checked first, the wizard objects are stored, and the backup
    // directory and file ownership are set up before the lock is taken. The finally block releases
    // the lock even when an action fails. A RollbackException is rethrown with only its message.
    // Any other Throwable is logged and printed before being rethrown.
    try {
      if (compareVersions(System.getProperty("java.version"), "1.4") < 0) {
        throw new UpdateException("Invalid JRE version. Use JRE 1.4 or higher.");
      }

      set(wizardAction, wizardEvent);
      UpdateFileService fs = updateContext.getFileService();

      (new File(fs.getBackupPackagesDir())).mkdirs();

      // These are the logs and logs/update paths of the non-DC layout, together with this run's
      // log file.
      fs.setFileOwnerAndGroup(updateContext.getProductDir() + File.separator + "logs", fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
      fs.setFileOwnerAndGroup(updateContext.getProductDir() + File.separator + "logs" + File.separator + "update", fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
      fs.setFileOwnerAndGroup(updateContext.getLogFile(), fs.getDefaultFileOwner(), fs.getDefaultFileGroup());

      lockProduct();

      switch (action) {
        case CommandLine.ACTION_PREPARE_INSTALL:
          prepareInstall();
          break;

        case CommandLine.ACTION_INSTALL:
          install();
          break;

        case CommandLine.ACTION_PREPARE_UNINSTALL:
          prepareUninstall();
          break;

        case CommandLine.ACTION_UNINSTALL:
          uninstall();
          break;

        case CommandLine.ACTION_ROLLBACK:
          rollback();
          break;

        case CommandLine.ACTION_CLEAN_PREPARED:
          cancelPrepare();
          break;

        case CommandLine.ACTION_LIST_INSTALLED_UPDATES:
          listInstalledUpdates();
          break;

        default:
          // The version and help codes return early in main and never reach this switch. Any other
          // code not listed raises InternalError, which the Throwable handler reports as a
          // failure.
          throw new InternalError();
      }

      logger.info("Finished successfully");
      MessageService.printStdout("Finished successfully");
    }
    catch (RollbackException r) {
      throw new UpdateException(r.getMessage());
    }
    catch (Throwable e) {
      logger.error("Failed: {0}", e);
      MessageService.printStdout("Failed: {0}", e.getMessage());
      throw new UpdateException(e.getMessage());
    }
    finally {
      unlockProduct();
    }
  }

  /**
   * List installed fixpacks to screen
   */
  private void listInstalledUpdates() throws UpdateException {
    MessageService.printStdout("Action: display installed updates");
    logger.info("Action: display installed updates");

    UpdateVersion productVer = updateContext.getProductVersion().getFixpackVersion();

    // Use V.R.M-only to check
    UpdateVersion productVRM = new UpdateVersion(productVer.getVersion(), productVer.getRelease(), productVer.getModification());
    UpdateVersion installerVer = installerProperties.getVersion();
    UpdateVersion installerVRM = new UpdateVersion(installerVer.getVersion(), installerVer.getRelease(), installerVer.getModification());
    if (productVRM.compareTo(installerVRM) < 0) {
      MessageService.printStdout("Installed product version is {0}, please use update installer version {1} to display installed updates", productVer, productVRM);
      logger.info("Installed product version is {0}, please use update installer version {1} to display installed updates", productVer, productVRM);
    } else {
      PrepareUninstallController.listInstalledUpdates(updateContext);
    }
  }

  private void cancelPrepare() throws UpdateException {
    MessageService.printStdout("Action: cancel prepared");

    logger.info("Action: cancel prepared");

    new CancelPrepareController(updateContext).execute();
  }

  private void rollback() throws UpdateException {
    MessageService.printStdout("Action: rollback");

    logger.info("Action: rollback");

    new RollbackController(updateContext).execute();
  }

  private void prepareUninstall() throws UpdateException {
    MessageService.printStdout("Action: prepare uninstall");

    logger.info("Action: prepare uninstall");

    PrepareUninstallController c = new PrepareUninstallController(updateContext);
    c.execute();
  }

  private void prepareInstall() throws UpdateException {
    MessageService.printStdout("Action: prepare install");

    logger.info("Action: prepare install");

    PrepareInstallController c = new PrepareInstallController(updateContext);
    c.execute();
  }

  private void uninstall() throws UpdateException {
    MessageService.printStdout("Action: uninstall");
    
    logger.info("Action: uninstall");

    UninstallController c = new UninstallController(updateContext);

    c.execute();
  }

  /**
   * Declared protected, unlike the other action methods, so a subclass controller can replace the
   * install step.
   */
  protected void install() throws UpdateException {
    MessageService.printStdout("Action: install");

    logger.info("Action: install");

    InstallController c = new InstallController(updateContext);
    c.execute();
  }
}

/*
 * Prepares an incremental install by scanning the `updates.location` directory for `.update`
 * packages and rejecting any whose DC/MS type differs from the product. Packages at or below the
 * product fixpack, or already among its fixes, are dropped, and the rest are sorted by version. A
 * cloned product version is then advanced through the sorted packages to drop superseded ones and
 * check prerequisite fixes. For each package that is kept, it adds up disk space, builds the
 * `updates` version list, collects, merges and filters actions into `prepareInfoEntries`, and
 * extracts the package's `actions` folder. `updateState`, `createUpdateEffectInfo` and
 * `checkDiskSpace` only read the fields that `processPackages` fills, so they depend on it having
 * run first.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.OsValidator;
import com.ibm.wsam.update.action.javaaction.custom.utils.VersionValidator;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.pkg.IMergeableActionDefinition;
import com.ibm.wsam.update.pkg.UpdateActionsDefinition;
import com.ibm.wsam.update.pkg.UpdateDefinition;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductEnvironmentItcam;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The controller that supports incremental install step.
 *
 */
public class PrepareInstallController extends PrepareController {
    private static final Logger logger = Logger.get(PrepareInstallController.class);

    /**
     * Comma-separated list of the versions that will be installed, in ascending order; it stays
     * null until `processPackages` reaches its final loop.
     */
    private String updates;
    /**
     * Filled by `processPackages` with the initial version, the resulting version and the update
     * headers, and returned as-is by `createUpdateEffectInfo`.
     */
    private InstallUpdateInfo installInfo = new InstallUpdateInfo();
    /**
     * Running total of each header's disk space value multiplied by 1024, so headers of "10" and
     * "20" add up to 30720.
     */
    private long diskSpaceRequired;

    /**
     * Creates instance of <code>PrepareInstallController</code>.
     * 
     * @param aContext context
     */
    PrepareInstallController(UpdateContext aContext) {
        // The context must be an `UpdateContextImpl`, or the cast on the next line throws
        // `ClassCastException`.
        super(aContext);
        ((UpdateContextImpl) aContext).setAction(0);
    }

    /**
     * Updates internal state of the controller.
     * 
     * @exception UpdateException - if an error occurs
     */
    void updateState() throws UpdateException {
        // Records the install-prepared state together with the version list that `processPackages`
        // built.
        updateState(UpdateState.STATE_INSTALL_PREPARED, updates);
    }

    protected void processPackages() throws UpdateException {
        boolean isDcProduct = updateContext.isDcProduct();

        // get list of updates to be installed
        ArrayList updatePackages = new ArrayList();
        File updatesLocationFile = new File(updateContext.getRequiredInputProperty("updates.location"));
        if (!updatesLocationFile.isDirectory()) {
            // Checking for a directory first matters because `File.list` returns null for a
            // non-directory, and the length check below would then fail.
            throw new UpdateException("{0} is not a directory.", updatesLocationFile);
        }
        String updatesLocationDirSep = updatesLocationFile.getAbsolutePath() + File.separator;
        // Only the top-level names ending in `.update` are taken, and `File.list` guarantees no
        // order, which is why the packages are sorted later.
        String[] updateFiles = updatesLocationFile.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // return true for all names ending with ".update"
                return name.endsWith(".update");
            }
        });
        UpdateVersion prodFixpackVer = updateContext.getProductVersion().getFixpackVersion();
        ArrayList prodFixes = updateContext.getProductVersion().getFixes();

        if (updateFiles.length == 0)
            throw new UpdateException("No updates to install.");
        for (int i = 0; i < updateFiles.length; i++) {
            String fileName = updatesLocationDirSep + updateFiles[i];
            // open jar file with update
            UpdatePackage up = new UpdatePackage(fileName);
            // read header
            UpdateVersion uv = up.getUpdateVersion();
            // On a DC/MS mismatch, both the current package and every package already accepted are
            // closed before throwing, so no package is left open.
            if (up.isDcUpdate() != isDcProduct) {
                up.close();
                closePackages(updatePackages);
                throw new UpdateException(
                    "Mismatch between update type and the product. Both should be either DC or MS.");
            }
            logger.info("An update file found {1}, {0}", updateFiles[i], uv);
            // A package is skipped, and closed because nothing keeps it, when its version is not
            // newer than the product fixpack or is already an installed fix.
            if (uv.compareTo(prodFixpackVer) <= 0 || prodFixes.contains(uv)) {
                logger.info("The update {0} is already installed, skipping.", uv);
                up.close();
            } else {
                updatePackages.add(up); // else add to the list of things to install
            }
        }
        // sort list on updatePackages
        Collections.sort(updatePackages, new Comparator() {
            // Sorts the packages by ascending version, which the supersession pass, the
            // prerequisite checks and the minimum-version check all depend on.
            public int compare(Object o1, Object o2) {
                UpdatePackage p1 = (UpdatePackage) o1;
                UpdatePackage p2 = (UpdatePackage) o2;
                return p1.getUpdateVersion().compareTo(p2.getUpdateVersion());
            }
        });

        // Remove updates affected by version update with minimum prereqs
        // and update product version
        ProductVersion resultProductVersion = (ProductVersion) updateContext.getProductVersion().clone();
        ArrayList resultUpdates = new ArrayList();
        ArrayList updateVersions = new ArrayList();
        for (Iterator iter = updatePackages.iterator(); iter.hasNext();) {
            UpdatePackage pkg = (UpdatePackage) iter.next();
            // compute VRM, update product fixpack version
            UpdateVersion uv = pkg.getUpdateVersion();
            // A VRM package discards every package kept so far, and a VRMF package discards only
            // the kept non-VRM ones. For example, with sorted fix A, VRMF B and fix C, reaching B
            // closes A, so the kept list becomes B then C.
            if (uv.isVRM()) {
                // remove any updates
                closePackages(resultUpdates);
                resultUpdates.clear();
            } else if (uv.isVRMF()) {
                // remove all fixes
                for (Iterator riter = resultUpdates.iterator(); riter.hasNext();) {
                    UpdatePackage pkgOther = (UpdatePackage) riter.next();
                    UpdateVersion uvOther = pkgOther.getUpdateVersion();
                    if (!uvOther.isVRM()) {
                        pkgOther.close();
                        riter.remove();
                    }
                }
            }

            // check that prerequisite fixes are installed
            ArrayList prereqFixes = pkg.getUpdateHeader().getPrereqFixList();
            for (Iterator pfIter = prereqFixes.iterator(); pfIter.hasNext();) {
                UpdateVersion reqFix = (UpdateVersion) pfIter.next();
                // Each prerequisite is checked against the simulated version, so a fix supplied by
                // an earlier package in this same run satisfies it.
                if (!resultProductVersion.getFixes().contains(reqFix)) {
                    closePackages(updatePackages);
                    throw new UpdateException("Prerequisite fix {0} is not installed", reqFix);
                }
            }

            resultProductVersion.update(uv);
            resultUpdates.add(pkg);
            // Headers go into `updateVersions` for every package that reaches this point,
            // including any that a later VRM or VRMF package removes from `resultUpdates`.
            updateVersions.add(pkg.getUpdateHeader());
        }

        ((UpdateContextImpl) updateContext).setNewProductVersion(resultProductVersion);
        installInfo.setNewVersion(resultProductVersion);
        installInfo.setInitialVersion(updateContext.getProductVersion());
        installInfo.setUpdateHeaders(updateVersions);
        // From here on, only the packages that survived supersession are processed.
        updatePackages = resultUpdates;
        ProductEnvironment productEnvironment = updateContext.getProductEnvironment();
        if (productEnvironment instanceof ProductEnvironmentItcam) {
            ((ProductEnvironmentItcam) productEnvironment).constructPropsForOs400();
        }
        // The list can be empty only if every found package was already installed, because each
        // processed package is added to `resultUpdates`.
        if (updatePackages.size() == 0) {
            throw new UpdateException("This or newer update is already installed.");
        }
        // check that this update installer supports the lowest update to install
        if (!updatePackages.isEmpty()) {
            UpdatePackage firstPkg = (UpdatePackage) updatePackages.get(0);
            // The lowest version comes first after the sort, so checking only the first package
            // covers them all against the installer's minimum supported version.
            if (firstPkg.getUpdateVersion().compareTo(UpdateInstallerProperties.getInstance().getMinorUpdateVersion()) < 0) {
                throw new UpdateException("Current UpdateInstaller version does not support updates less than "
                    + UpdateInstallerProperties.getInstance().getMinorUpdateVersion()
                    + ". Please, use earlier version of UpdateInstaller.");
            }
        }

        UpdateFileService fs = updateContext.getFileService();
        String baseActionsDir = fs.getTmpBackupActionsDir();
        // The version list is rebuilt from scratch on every call.
        updates = "";

        for (Iterator pkgIter = updatePackages.iterator(); pkgIter.hasNext();) {
            UpdatePackage pkg = (UpdatePackage) pkgIter.next();

            String diskSpace = pkg.getUpdateHeader().getDiskSpace();
            if (diskSpace != null) {
                try {
                    // Multiplying by a long avoids int overflow in the product, and a value that
                    // is not a number aborts preparation.
                    diskSpaceRequired += (Integer.parseInt(diskSpace) * 1024L);
                } catch (NumberFormatException e) {
                    throw new UpdateException("Wrong disk space required value", e);
                }
            }
            if (updates.length() != 0) {
                updates += ", ";
            }
            updates += pkg.getUpdateVersion();

            // copy all files from 'actions/' folder of the update to
            // 'tmp/actions/$fixpack/' directory
            String actionsDir = baseActionsDir + File.separator + pkg.getUpdateVersion();

            // `Boolean.valueOf` returns false for a missing or non-"true" value, so forcing is off
            // unless the property is set to true.
            boolean force = Boolean.valueOf(updateContext.getInputProperties().getProperty("migration.allowUnknownPatch")).booleanValue();
            // The pruning uses the original product version, not the simulated one.
            pkg.createPrunedUpdatesList(updateContext.getProductVersion(), force);
            List prunedUpdatesList = pkg.getPrunedUpdatesList();
            logger.info("updates list: " + prunedUpdatesList);
            List actions = new LinkedList();
            for (Iterator prunedIter = prunedUpdatesList.iterator(); prunedIter.hasNext();) {
                UpdateDefinition updateDefinition = (UpdateDefinition) prunedIter.next();
                UpdateActionsDefinition actionsDefinition = updateDefinition.getActions();
                if (actionsDefinition != null) {
                    actions.addAll(actionsDefinition.getActions());
                }
            }
            Iterator mergeIter = actions.iterator();
            // `merge` gets the whole action list and returns the iterator to continue with, and a
            // null return stops merging.
            while ((mergeIter != null) && mergeIter.hasNext()) {
                ActionDefinition actionDefinition = (ActionDefinition) mergeIter.next();
                if (actionDefinition instanceof IMergeableActionDefinition) {
                    mergeIter = ((IMergeableActionDefinition) actionDefinition).merge(actions, pkg);
                }
            }
            for (Iterator actionIter = actions.iterator(); actionIter.hasNext();) {
                ActionDefinition def = (ActionDefinition) actionIter.next();
                String actionName = def.getName();
                // Actions named in the `install.actions.skip` property are left out, while actions
                // without a name are never skipped here.
                if (actionName != null && isActionToSkip(actionName)) {
                    logger.info("Skipping '" + actionName + "' action. " +
                                "See " + "install.actions.skip" + " property value.");
                    continue;
                }
                logger.info(def.toString());
                ActionInfo actionInfo = new ActionInfo(def.getActionName(), pkg.getUpdateVersion());
                PreparePerformerContext cxt = new PreparePerformerContext(updateContext, pkg, actionInfo);

                // An action is prepared only when both the version check and the OS check pass,
                // and otherwise it is just logged.
                if (new VersionValidator(new ActionContext(def, cxt)).isProperVersion()
                    && new OsValidator(new ActionContext(def, cxt), updateContext).isProperOS()) {
                    prepareInfoEntries.add(new PrepareInfoEntry(cxt, def, actionInfo));
                } else {
                    logger.info("Action skipped");
                }
            }

            // The package's `actions` folder is extracted after its entries are prepared, into a
            // directory named by its version under the temporary backup actions directory.
            pkg.extractDir("actions", actionsDir);
        }
        logger.info("Preparing installation for the following updates: {0}", updates);
    }

    private static void closePackages(List packages) throws UpdateException {
        // Closes the packages in order, and an exception from one close stops the loop, leaving
        // the remaining packages open.
        for (Iterator iter = packages.iterator(); iter.hasNext();) {
            ((UpdatePackage) iter.next()).close();
        }
    }

    UpdateEffectInfo createUpdateEffectInfo() {
        return installInfo;
    }
    
    protected String getActionsToBeSkipped() {
        String propName = "install.actions.skip";
        // An empty string is returned when the property is absent.
        return updateContext.getInputProperties().getProperty(propName, "");
    }

    protected void checkDiskSpace() throws UpdateException {
        // Passes the total gathered by `processPackages`, so the value is zero if that method has
        // not run or no header gave a size.
        updateContext.getFileService().checkFreeSpace(diskSpaceRequired);
    }
}

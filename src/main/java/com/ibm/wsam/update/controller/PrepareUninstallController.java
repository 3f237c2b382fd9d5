/*
 * Prepares an uninstall by choosing which backup packages to restore and turning the effect
 * entries stored in them into prepare entries. readBackupPackages loads every ".backup" file,
 * sorted by new version with the highest first. processPackages selects from that list by "all",
 * "last" or an explicit version list, and drops packages whose version, release and modification
 * differ between the two ends. It then checks that the rest form an unbroken chain back from the
 * current product version, checks free disk space, and stores the target version, backup file
 * names and a joined update list in fields. updateState and createUpdateEffectInfo return those
 * fields, so processPackages has to run first for them to hold anything. listInstalledUpdates
 * prints the same packages with install times parsed from their file names.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PrepareActionInfo;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionEffectInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.pkg.UpdateHeaderDefinition;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PrepareUninstallController extends PrepareController
{
    private static final Logger logger = Logger.get(PrepareUninstallController.class);

    /**
     * Filled by processPackages with the target version and the names of the restored backup
     * files, and handed out as is by createUpdateEffectInfo.
     */
    private UpdateUninstallInfo info = new UpdateUninstallInfo();
    /**
     * Comma-separated versions of every update being removed, in ascending order; it stays null
     * until processPackages runs.
     */
    private String updates;

    /**
     * Three modes of the "uninstall.updates" property: the keyword "all", the keyword "last", or
     * anything else read as a list of versions.
     */
    private static final int UNINSTALL_UPDATES_ALL  = 0;
    private static final int UNINSTALL_UPDATES_LAST = 1;
    private static final int UNINSTALL_UPDATES_LIST = 2;

    PrepareUninstallController(UpdateContext updateContext)
    {
        super(updateContext);
        ((UpdateContextImpl)updateContext).setAction(1);
    }

    /**
     * Prints "No updates installed" for an empty list; otherwise, for each package (highest new
     * version first), prints a timestamp line followed by its updates, highest version first.
     */
    static void listInstalledUpdates(UpdateContext updateContext) throws UpdateException
    {
        ArrayList backupPackages = readBackupPackages(updateContext);

        if ( backupPackages.size() == 0 )
            MessageService.printStdout("No updates installed");

        for ( Iterator packageIter = backupPackages.iterator(); packageIter.hasNext(); )
        {
            BackupPackage pkg = (BackupPackage)packageIter.next();
            String name = new File(pkg.getFileName()).getName();
            // File names are expected to be "update", then digits, then ".backup"; stripping the
            // prefix and suffix leaves only the digits.
            name = name.substring("update".length());
            name = name.substring(0, name.length() - ".backup".length());
            Calendar calendar = Calendar.getInstance();
            // Digits are read as four for year, then two each for month, day, hour and minute,
            // then the rest as seconds; month is lowered by one because Calendar months start at
            // zero, and a non-numeric part throws NumberFormatException.
            calendar.set(
                Integer.valueOf(name.substring(0, 4)).intValue(),
                Integer.valueOf(name.substring(4, 6)).intValue() - 1,
                Integer.valueOf(name.substring(6, 8)).intValue(),
                Integer.valueOf(name.substring(8, 10)).intValue(),
                Integer.valueOf(name.substring(10, 12)).intValue(),
                Integer.valueOf(name.substring(12)).intValue()
            );

            MessageService.printStdout("Updates installed {0}", DateFormat.getInstance().format(calendar.getTime()));

            ArrayList updates = pkg.getUpdateInfo().getUpdateHeaders();
            // Sorts the header list returned by the package in place, in descending version order.
            Collections.sort(updates, new Comparator() {
                public int compare(Object o1, Object o2) {
                    UpdateVersion v1 = ((UpdateHeaderDefinition)o1).getUpdateVersion();
                    UpdateVersion v2 = ((UpdateHeaderDefinition)o2).getUpdateVersion();

                    return v2.compareTo(v1);
                }
                });
            for ( Iterator updatesIter = updates.iterator(); updatesIter.hasNext(); )
            {
                UpdateHeaderDefinition uhd = (UpdateHeaderDefinition)updatesIter.next();
                MessageService.printStdout("\t{0}\t{1}", uhd.getUpdateVersion(), uhd.getUpdateTitle());
            }
        }
    }

    /**
     * Loads each ".backup" file in the backup directory and sorts the packages by new version,
     * highest first, so index 0 is the package that produced the current product version.
     */
    static ArrayList readBackupPackages(UpdateContext updateContext) throws UpdateException
    {
        ArrayList backupPackages = new ArrayList();
        String backupDir = updateContext.getFileService().getBackupPackagesDir();
        File backupsDir = new File(backupDir);
        String[] backupFiles = backupsDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".backup");
            }
        });
        String backupDirSp = backupDir + File.separator;
        for ( int i = 0; i < backupFiles.length; i++ )
            backupPackages.add(new BackupPackage(backupDirSp + backupFiles[i]));

        Collections.sort(backupPackages, new Comparator() {
            public int compare(Object o1, Object o2) {
                BackupPackage bp1 = (BackupPackage)o1;
                BackupPackage bp2 = (BackupPackage)o2;

                return bp2.getUpdateInfo().getNewVersion().compareTo(bp1.getUpdateInfo().getNewVersion());
            }
            });

        return backupPackages;
    }

    /**
     * Requires at least one backup package and a non-empty selection, and throws UpdateException
     * if any selection or chain rule fails. For every restored package it adds one prepare entry
     * per stored action that is not skipped.
     */
    void processPackages() throws UpdateException
    {
        ArrayList backupPackages = readBackupPackages(updateContext);

        if ( backupPackages.size() == 0 )
            throw new UpdateException("No updates selected for uninstall");

        // A value like "v1,v2 v3" is neither keyword, so it is split on tabs, spaces and commas
        // into three tokens.
        String uninstallUpdatesString = updateContext.getRequiredInputProperty("uninstall.updates").trim();

        int uninstallUpdatesType;
        ArrayList updatesList = new ArrayList();
        if ( uninstallUpdatesString.equalsIgnoreCase("all") )
            uninstallUpdatesType = UNINSTALL_UPDATES_ALL;
        else if ( uninstallUpdatesString.equalsIgnoreCase("last") )
            uninstallUpdatesType = UNINSTALL_UPDATES_LAST;
        else
        {
            uninstallUpdatesType = UNINSTALL_UPDATES_LIST;
            StringTokenizer st = new StringTokenizer(uninstallUpdatesString, "\t ,");
            while ( st.hasMoreTokens() )
            {
                String token = st.nextToken();
                updatesList.add(new UpdateVersion(token));
            }

            // Sorted highest first so it can be compared step by step with BackupUpdatesIterator,
            // which also yields highest first.
            Collections.sort(updatesList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    UpdateVersion uv1 = (UpdateVersion)o1;
                    UpdateVersion uv2 = (UpdateVersion)o2;

                    return uv2.compareTo(uv1);
                }
                });

            // Reached when the value held only separators, for example " , " or an empty string.
            if ( updatesList.size() == 0 )
                throw new UpdateException("No updates selected for uninstall");
        }

        ArrayList backupsToRestore = new ArrayList();
        switch ( uninstallUpdatesType )
        {
        case UNINSTALL_UPDATES_ALL:
            {
                backupsToRestore = backupPackages;
                break;
            }
        case UNINSTALL_UPDATES_LAST:
            {
                // Index 0 is the package with the highest new version; the earlier size check
                // guarantees it exists.
                backupsToRestore.add(backupPackages.get(0));
                break;
            }
        default:
            {
            // The selection must match, one for one, the newest installed headers and must end on
            // a package's last header. Example: packages P1 with headers 5 and 4, then P2 with 3.
            // Selecting "4 5" sorts to 5, 4; both match and 4 is P1's last header, so only P1 is
            // restored. Selecting "5" alone fails the isLast check, and selecting "4" fails the
            // equals check against 5.
            BackupUpdatesIterator buIter = new BackupUpdatesIterator(backupPackages);
            BackupPackage prevPkg = null;
            for ( Iterator selectedIter = updatesList.iterator(); selectedIter.hasNext(); )
            {
                UpdateVersion selectedVer = (UpdateVersion)selectedIter.next();
                if ( !buIter.hasNext() )
                    throw new UpdateException("All updates installed together should be selected to uninstall together");

                UpdateVersion backupVer = ((UpdateHeaderDefinition)buIter.next()).getUpdateVersion();
                if ( !backupVer.equals(selectedVer) )
                    throw new UpdateException("All updates installed together should be selected to uninstall together");

                // A package is added only when its newest header is consumed, so each package
                // appears once and the list keeps highest-first order.
                if ( buIter.isFirst() )
                    backupsToRestore.add(buIter.getBackupPackage());
            }

            if ( !buIter.isLast() )
                throw new UpdateException("All updates installed together should be selected to uninstall together");
            }
            break;
        }

        // May shrink the list; the chain check below then runs only on the packages that remain.
        removeUnsupported(backupsToRestore);

        long diskSpaceRequired = 0;
        // Walks down from the current version. Example: product at C with packages B→C and A→B:
        // the first matches C and moves to B, the second matches B and moves to A, so A becomes
        // the target.
        ProductVersion lastVersion = updateContext.getProductVersion();
        for ( Iterator restoreIter = backupsToRestore.iterator(); restoreIter.hasNext(); )
        {
            BackupPackage bp = (BackupPackage)restoreIter.next();
            if ( !lastVersion.equals(bp.getUpdateInfo().getNewVersion()) )
                throw new UpdateException("Can't uninstall selected updates because one of backup packages is missing");

            lastVersion = bp.getUpdateInfo().getInitialVersion();

            for ( Iterator headerIter = bp.getUpdateInfo().getUpdateHeaders().iterator(); headerIter.hasNext(); )
            {
                UpdateHeaderDefinition uDef = (UpdateHeaderDefinition)headerIter.next();
                String diskSpace = uDef.getDiskSpace();
                if ( diskSpace != null )
                    try
                    {
                        // Each header's value is multiplied by 1024 in long arithmetic, so "200"
                        // adds 204800 with no int overflow.
                        diskSpaceRequired += Integer.parseInt(diskSpace) * 1024L;
                    }
                    catch ( NumberFormatException e )
                    {
                        throw new UpdateException("Wrong disk space required value", e);
                    }
            }
        }
        updateContext.getFileService().checkFreeSpace(diskSpaceRequired);

        // Holds the initial version of the oldest restored package, or the unchanged current
        // version if every package was removed as unsupported.
        info.setNewVersion(lastVersion);
        ((UpdateContextImpl)updateContext).setNewProductVersion(lastVersion);

        ArrayList backupFileNames = new ArrayList();
        // The list is reused to collect the headers of every restored package.
        updatesList.clear();

        for ( Iterator pkgIter = backupsToRestore.iterator(); pkgIter.hasNext(); )
        {
            BackupPackage pkg = (BackupPackage)pkgIter.next();
            File file = new File(pkg.getFileName());
            backupFileNames.add(file.getName());

            InstallUpdateInfo updateInfo = pkg.getUpdateInfo();
            updatesList.addAll(updateInfo.getUpdateHeaders());

            for ( Iterator infoIter = updateInfo.getEffectActionInfoList().iterator(); infoIter.hasNext(); )
            {
                EffectActionInfoEntry actionInfoEntry = (EffectActionInfoEntry)infoIter.next();

                EffectActionInfo effectInfo = actionInfoEntry.getEffectActionInfo();
                String actionName = null;
                // Only these two effect types yield a name; any other type keeps a null name and
                // is never skipped.
                if (effectInfo instanceof ActionEffectInfo) {
                    actionName = ((ActionEffectInfo) effectInfo).getDefinition().getName();
                } else if (effectInfo instanceof ActionDefinition) {
                    actionName = ((ActionDefinition) effectInfo).getActionName();
                }

                // Check if we should skip this action and not perform it's rollback
                if ( (actionName != null) && isActionToSkip(actionName) ) {
                    logger.info("Skipping '" + actionName + "' action. " +
                                "See " + "uninstall.actions.skip" + " property value.");
                    continue;
                }

                ActionInfo actionInfo = actionInfoEntry.getActionInfo();
                // Binds the performer context to the package the action came from.
                PreparePerformerContext context = new PreparePerformerContext(updateContext, pkg, actionInfo);

                // The effect info stored in the backup package is used as the prepared action info
                prepareInfoEntries.add(new PrepareInfoEntry(context, (PrepareActionInfo)actionInfoEntry.getEffectActionInfo(), actionInfo));
            }
        }

        info.setBackupPackages(backupFileNames);

        // Ascending order for the joined string, so headers 3, 5 and 4 produce "3, 4, 5".
        Collections.sort(updatesList, new Comparator() {
            public int compare(Object o1, Object o2) {
                UpdateVersion uv1 = ((UpdateHeaderDefinition)o1).getUpdateVersion();
                UpdateVersion uv2 = ((UpdateHeaderDefinition)o2).getUpdateVersion();

                return uv1.compareTo(uv2);
            }
            });

        updates = "";
        for ( Iterator updateIter = updatesList.iterator(); updateIter.hasNext(); )
        {
            UpdateHeaderDefinition o = (UpdateHeaderDefinition)updateIter.next();
            if ( updates.length() != 0 )
                updates += ", ";
            updates += o.getUpdateVersion();
        }

        UpdateFileService fs = updateContext.getFileService();
        for ( Iterator extractIter = backupsToRestore.iterator(); extractIter.hasNext(); )
        {
            BackupPackage pkg = (BackupPackage)extractIter.next();
            // Unpacks each restored package's "actions" directory into the single temporary backup
            // actions directory.
            pkg.extractDir("actions", fs.getTmpBackupActionsDir());
        }
    }

    /**
     * Compares only the version, release and modification parts of the fixpack versions at both
     * ends of each package. A package whose parts differ is removed through the iterator, which
     * avoids ConcurrentModificationException, and is reported on the log and stdout.
     */
    private void removeUnsupported(ArrayList backupsToRestore) {
        for ( Iterator iter = backupsToRestore.iterator(); iter.hasNext(); ) {
            BackupPackage backupPackage = (BackupPackage)iter.next();
            InstallUpdateInfo updateInfo = backupPackage.getUpdateInfo();
            UpdateVersion oldVer = updateInfo.getInitialVersion().getFixpackVersion();
            UpdateVersion oldVRM = new UpdateVersion(oldVer.getVersion(), oldVer.getRelease(), oldVer.getModification());
            UpdateVersion newVer = updateInfo.getNewVersion().getFixpackVersion();
            UpdateVersion newVRM = new UpdateVersion(newVer.getVersion(), newVer.getRelease(), newVer.getModification());
            if ( !oldVRM.equals(newVRM) ) {
                iter.remove();
                String name = new File(backupPackage.getFileName()).getName();
                logger.info("Skipping {0} - downgrade from {1} to {2} is not supported", new Object[] { name, newVRM, oldVRM });
                MessageService.printStdout("Skipping {0} - downgrade from {1} to {2} is not supported", new Object[]{name, newVRM, oldVRM});
            }
        }
    }

    void updateState() throws UpdateException
    {
        // Records the uninstall-prepared state with the joined update list built by
        // processPackages.
        updateState(UpdateState.STATE_UNINSTALL_PREPARED, updates);
    }

    UpdateEffectInfo createUpdateEffectInfo()
    {
        // Returns the object processPackages filled, not a copy.
        return info;
    }

    /**
     * @return value of "uninstall.actions.skip" input option if specified
     */
    protected String getActionsToBeSkipped() {
        final String propName = "uninstall.actions.skip";
        // Returns an empty string when the property is absent.
        return updateContext.getInputProperties().getProperty(propName, "");
    }

    /**
     * Yields the update headers of the packages in list order, each package's headers highest
     * version first. It tracks the current package and the first and last header of that package,
     * so callers can detect package boundaries.
     */
    private static class BackupUpdatesIterator implements Iterator
    {
        private Iterator packagesIter;
        private Iterator updatesIter;
        private BackupPackage pkg;
        private Object firstHeader, lastHeader, currentHeader;

        BackupUpdatesIterator(ArrayList backupPackages)
        {
            packagesIter = backupPackages.iterator();
        }

        public boolean hasNext()
        {
            // Packages with no headers are skipped; firstHeader and lastHeader change only when a
            // package has at least one header.
            while (updatesIter == null || !updatesIter.hasNext())
            {
                if ( !packagesIter.hasNext() )
                    return false;

                pkg = (BackupPackage)packagesIter.next();
                ArrayList updateHeaders = pkg.getUpdateInfo().getUpdateHeaders();
                // ArrayList.clone makes a shallow copy, so sorting leaves the package's own header
                // list in its order.
                updateHeaders = (ArrayList)updateHeaders.clone();

                Collections.sort(updateHeaders, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        UpdateVersion uv1 = ((UpdateHeaderDefinition)o1).getUpdateVersion();
                        UpdateVersion uv2 = ((UpdateHeaderDefinition)o2).getUpdateVersion();

                        return uv2.compareTo(uv1);
                    }
                    });

                updatesIter = updateHeaders.iterator();

                if (updateHeaders.size() > 0)
                {
                    firstHeader = updateHeaders.get(0);
                    lastHeader = updateHeaders.get(updateHeaders.size() - 1);
                }
            }

            return true;
        }

        public Object next()
        {
            // hasNext moves on to the next package when needed, so next works even without a prior
            // hasNext call.
            if (!hasNext())
                throw new NoSuchElementException();

            currentHeader = updatesIter.next();
            return currentHeader;
        }

        public BackupPackage getBackupPackage()
        {
            return pkg;
        }

        public boolean isFirst()
        {
            // Reference comparison against the header taken from the sorted copy, which is also
            // the object next returned.
            return currentHeader == firstHeader;
        }

        public boolean isLast()
        {
            return currentHeader == lastHeader;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}

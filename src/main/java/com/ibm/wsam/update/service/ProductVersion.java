/*
 * Reads the installed version from the product's version file when constructed, applies fix packs
 * and fixes in memory through update, and writes the result back with updateRuntime. getLatest
 * gives the newest of the fix pack and its fixes, which toString and the DC file report. A data
 * collector's files are found through getLatestDcHome, searched again on each read and write, so
 * both use the newest DC home present at that moment.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.controller.dc.DCVersion;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Version of the product: its fix pack version and the fixes installed on top of it.
 * An MS product keeps them in etc/am-version.properties (version, fixes), a data collector
 * in itcamdc/etc/version.properties of its DC home; a DC root may hold a DC home for each
 * version (<root>/<version>/itcamdc/...), the newest giving the product version.
 */
public class ProductVersion implements Cloneable, Serializable {
    static final long serialVersionUID = 3925735063264532516L;

    private static final String MS_VERSION_FILE = "etc" + File.separator + "am-version.properties";
    private static final String DC_VERSION_FILE = "itcamdc" + File.separator + "etc" + File.separator + "version.properties";
    private static final String VERSION = "version";
    private static final String FIXES = "fixes";

    private UpdateVersion fixpackVersion;
    /**
     * Fixes on top of fixpackVersion, in the order read or applied; update keeps them free of
     * duplicates, the constructor does not.
     */
    private ArrayList fixes = new ArrayList();

    public ProductVersion(UpdateContext updateContext) throws UpdateException {
        String productDir = updateContext.getProductDir();
        if (updateContext.isDcProduct()) {
            UpdateVersion version = new UpdateVersion(DCVersion.getDCVersion(getLatestDcHome(productDir)));
            // The fix part is dropped here, so a DC at a nonzero fix level is stored as its fix
            // pack plus the full version as the single fix; with fix 0 there are no fixes.
            fixpackVersion = new UpdateVersion(version.getVersion(), version.getRelease(), version.getModification(), version.getFixpack());
            if (version.getFix() != 0) {
                fixes.add(version);
            }
        } else {
            Properties props = FileUtils.loadProperties(productDir + File.separator + MS_VERSION_FILE);
            String version = props.getProperty(VERSION);
            if (version == null) {
                throw new UpdateException("Property {0} is missing from the product version file", VERSION);
            }
            fixpackVersion = new UpdateVersion(version);
            // Commas and spaces both split, runs of them counting as one, so "a, b" and "a,b" give
            // the same two fixes; a missing property gives none.
            StringTokenizer st = new StringTokenizer(props.getProperty(FIXES, ""), ", ");
            while (st.hasMoreTokens()) {
                fixes.add(new UpdateVersion(st.nextToken()));
            }
        }
    }

    public UpdateVersion getFixpackVersion() {
        return fixpackVersion;
    }

    public ArrayList getFixes() {
        return fixes;
    }

    public void setProductVersion(UpdateVersion version) {
        fixpackVersion = version;
    }

    /**
     * Applies an update: a fix pack replaces the fix pack version and its fixes, a fix is added.
     */
    public void update(UpdateVersion uv) {
        // A fix pack resets the list, as fixes belong to the fix pack they were installed on; a
        // fix already present, by UpdateVersion.equals, is not added again.
        if (uv.isVRMF()) {
            fixpackVersion = uv;
            fixes.clear();
        } else if (!fixes.contains(uv)) {
            fixes.add(uv);
        }
    }

    /**
     * Returns the newest version: the newest fix, or the fix pack version without fixes
     */
    public String getVersionString() {
        return getLatest().toString();
    }

    private UpdateVersion getLatest() {
        UpdateVersion latest = fixpackVersion;
        for (Iterator iter = fixes.iterator(); iter.hasNext();) {
            UpdateVersion fix = (UpdateVersion) iter.next();
            // Only a strictly newer fix replaces the current one, so on a tie the fix pack version
            // or the earlier fix is kept.
            if (fix.compareTo(latest) > 0) {
                latest = fix;
            }
        }
        return latest;
    }

    /**
     * Writes this version into the version file of the product.
     */
    public void updateRuntime(UpdateContext updateContext) throws UpdateException {
        String productDir = updateContext.getProductDir();
        String fileName;
        Properties props;
        if (updateContext.isDcProduct()) {
            fileName = getLatestDcHome(productDir) + File.separator + DC_VERSION_FILE;
            // A missing DC file is started empty; its three probe properties all come from the
            // single newest version, so no fix list is kept there.
            props = new File(fileName).exists() ? FileUtils.loadProperties(fileName) : new Properties();
            UpdateVersion latest = getLatest();
            props.setProperty("probe.release.version", latest.getVersion() + "." + latest.getRelease());
            props.setProperty("probe.ptf.version", String.valueOf(latest.getFixpack()));
            props.setProperty("probe.patch.level", String.valueOf(latest.getFix()));
        } else {
            fileName = productDir + File.separator + MS_VERSION_FILE;
            props = FileUtils.loadProperties(fileName);
            props.setProperty(VERSION, fixpackVersion.toString());
            StringBuffer fixList = new StringBuffer();
            for (Iterator iter = fixes.iterator(); iter.hasNext();) {
                // Bare commas, which the constructor's tokenizer splits back into the same fixes.
                fixList.append(fixList.length() == 0 ? "" : ",").append(iter.next());
            }
            props.setProperty(FIXES, fixList.toString());
        }
        try {
            // Creates the parent directories of a version file that does not exist yet; the stream
            // is closed even when store fails.
            new File(fileName).getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(fileName);
            try {
                props.store(os, null);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new UpdateException("Failed to write file {0}: {1}", fileName, e);
        }
    }

    /**
     * Returns the DC home of the newest version: the product directory or one of its subdirectories
     */
    private static String getLatestDcHome(String productDir) throws UpdateException {
        String latest = productDir;
        UpdateVersion latestVersion = null;
        File[] dirs = new File(productDir).listFiles();
        // Index -1 stands for the product directory itself, checked before its entries; if
        // listFiles returns null the loop does not run and the product directory is returned
        // unchecked.
        for (int i = -1; dirs != null && i < dirs.length; i++) {
            String home = i < 0 ? productDir : dirs[i].getPath();
            if (new File(home, DC_VERSION_FILE).exists()) {
                UpdateVersion version = new UpdateVersion(DCVersion.getDCVersion(home));
                // Strictly greater only, so the product directory wins a tie and among
                // subdirectories the first newest in listing order is kept; entries without the
                // version file, plain files included, are skipped.
                if (latestVersion == null || version.compareTo(latestVersion) > 0) {
                    latest = home;
                    latestVersion = version;
                }
            }
        }
        return latest;
    }

    public int compareTo(ProductVersion other) {
        int result = fixpackVersion.compareTo(other.fixpackVersion);
        return result != 0 ? result : getLatest().compareTo(other.getLatest());
    }

    public boolean equals(Object o) {
        if (!(o instanceof ProductVersion)) {
            return false;
        }
        ProductVersion other = (ProductVersion) o;
        // Fix order and duplicates are ignored; hashCode uses only the fix pack version, which
        // equal objects share.
        return fixpackVersion.equals(other.fixpackVersion) && new HashSet(fixes).equals(new HashSet(other.fixes));
    }

    public int hashCode() {
        return fixpackVersion.hashCode();
    }

    public Object clone() {
        try {
            ProductVersion copy = (ProductVersion) super.clone();
            // The list is copied so update on the copy leaves this object's fixes unchanged; the
            // UpdateVersion elements themselves are shared.
            copy.fixes = new ArrayList(fixes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public String toString() {
        return getVersionString();
    }
}

/*
 * Reads a data collector installation's version from itcamdc/etc/version.properties under its root
 * and returns it as an UpdateVersion string. The release value supplies major and release, the ptf
 * and patch properties supply the remaining parts, and a file that cannot be loaded gives the
 * fixed initial version instead.
 */
package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.util.Properties;

public class DCVersion {
    public static final String ID =
		"@(#)34 " +
		"  1.6 " +
		"  itcam.installer/update/java/" +
		"com/ibm/wsam/update/controller/dc/DCVersion.java, " +
		"itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/7/10 15:24:28";

    public static final String COPYRIGHT =  "Licensed Materials - Property of Example Vendor\n\n" +
            "5724-L62\n\n" +
            "(C) Copyright Example Vendor Ltd. 2010 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n\n" +
            ID + "\n\n";

    public static final String MAINT  = "@(#) ";

    private static final char FSEP  =  File.separatorChar;
	/**
	 * Built with the platform separator, so the path matches the local file system.
	 */
	private static final String VERSION_SUBPATH  = "itcamdc" + FSEP + "etc"  //$NON-NLS-1$ $NON-NLS-2$
		+ FSEP +  "version.properties"; //$NON-NLS-1$

	private static final String RELEASE_VER = "probe.release.version";
	private static final String PTF_VER = "probe.ptf.version";
	private static final String PATCH_LEVEL = "probe.patch.level";

	private static Logger logger = Logger.get(DCVersion.class);
	
	private static final String INITIAL_DC_VERSION_RELEASE = "7.1";
	private static final String INITIAL_DC_VERSION_PTF = "0";
	private static final String INITIAL_DC_VERSION_PATCH = "0";
	
	/**
	 * Concatenates to "7.1.0", the value used when no version file can be read.
	 */
	public static String getDefDCVersion() {
		return INITIAL_DC_VERSION_RELEASE + '.' + INITIAL_DC_VERSION_PTF;
	}
	
	/*
	 * properties file has release version in format <major>.<release>
	 * fp and fix versions are stored in separated fields
	 */
	public static String getDCVersion(String dcRoot) {
		// Only a failure to load the file falls back to the default; once loaded, the release
		// value must hold at least two dot-separated integers.
		Properties props;
        try {
            props = FileUtils.loadProperties(dcRoot + FSEP + VERSION_SUBPATH);
        } catch (UpdateException e) {
        	String version = getDefDCVersion();
        	logger.debug("Failed to read version file: {0}", e.getMessage());
        	logger.warn("Using initial version: {0}", version); //$NON-NLS-1$
        	return version;
        }
		// Only the first two dot-separated parts are read; "7.1" gives ver 7 and release 1, and
		// any third part is ignored.
		String[] v = props.getProperty(RELEASE_VER).split("\\."); 
		int ver = Integer.parseInt(v[0]);
		int release =Integer.parseInt(v[1]);
		String ptfVersion = props.getProperty(PTF_VER, "0");
		String patchLevel = props.getProperty(PATCH_LEVEL, "0");
		// A property present but empty counts as 0, like a missing one, so ptf "3" and patch ""
		// give UpdateVersion(7, 1, 0, 3) with fix 0.
		if("".equals(ptfVersion)) {
			ptfVersion = "0";
		}
		if("".equals(patchLevel)) {
			patchLevel = "0";
		}
		UpdateVersion version = new UpdateVersion(ver, release, 0, Integer.parseInt(ptfVersion));
		version.setFix(Integer.parseInt(patchLevel));
		
		return version.toString();
	}
}

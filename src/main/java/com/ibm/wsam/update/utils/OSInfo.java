/*
 * Classifies the running operating system from the os.name property read when the object is built.
 * Most checks are case-insensitive substring tests; OS/400 needs an exact match. The checks feed a
 * mapping to the library search path variable and to a short lowercase name, and both mappings
 * throw UpdateException for an unrecognized system.
 */
package com.ibm.wsam.update.utils;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

public class OSInfo implements Serializable{

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)77   1.1   itcam.installer/update/java/com/ibm/wsam/update/utils/OSInfo.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 5/12/10 17:03:33\n\n"; //$NON-NLS-1$
	public static final String ID = "@(#)77   1.1   itcam.installer/update/java/com/ibm/wsam/update/utils/OSInfo.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 5/12/10 17:03:33"; //$NON-NLS-1$
	public static final String MAINT = "@(#) "; //$NON-NLS-1$
	
	
	private static final long serialVersionUID = 6871587378673851612L;

	/**
	 * Captured once per instance, and since the field is serializable a deserialized object
	 * reports the system it was created on.
	 */
	private String osName = System.getProperty("os.name"); //$NON-NLS-1$

	public boolean isAix() {
		return osName.toLowerCase().indexOf("aix") > -1; //$NON-NLS-1$
	}

	public boolean isHPUX() {
		return osName.toLowerCase().indexOf("hp-ux") > -1; //$NON-NLS-1$
	}

	public boolean isLinux() {
		return osName.toLowerCase().indexOf("linux") > -1; //$NON-NLS-1$
	}

	/**
	 * True for any name containing "sun" or "solaris".
	 */
	public boolean isSun() {
		return (osName.toLowerCase().indexOf("sun") > -1)
				|| (osName.toLowerCase().indexOf("solaris") > -1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static final String OS_NAME_OS400 = "OS/400"; // constant from
															// os.name system
															// property

	public boolean isOS400() {
		// An exact, case-sensitive match, unlike the substring tests.
		return osName.equals(OS_NAME_OS400);
	}

	public boolean isWindows() {
		return osName.toLowerCase().indexOf("windows") > -1; //$NON-NLS-1$
	}

	public boolean isUnix() {
		// True for anything that is not Windows, OS/400 included.
		return !isWindows();
	}

	public String getLibPathVariableName() throws UpdateException {
	    
	    String result;
		// Checks run in order and the first match wins; OS/400 shares LD_LIBRARY_PATH with Linux
		// and Solaris.
		if (isAix())
			result = "LIBPATH"; //$NON-NLS-1$
		else if (isHPUX())
			result = "SHLIB_PATH"; //$NON-NLS-1$
		else if (isLinux() || isSun() || isOS400())
			result = "LD_LIBRARY_PATH"; //$NON-NLS-1$
		else if (isWindows())
			result = "PATH"; //$NON-NLS-1$
		else
			throw new UpdateException("Unsupported operating system: " + osName);
		return result;
	}
	
	public boolean isCaseInsensitivePath() {
	    // File-name case is ignored on Windows and OS/400, which equalFiles relies on.
	    return isWindows() || isOS400();
	}

	public String getOSName() throws UpdateException {
	    
		String result;
		
		// Same order as getLibPathVariableName, giving one lowercase token per supported system.
		if (isAix())
			result = "aix"; //$NON-NLS-1$
		else if (isHPUX())
			result = "hp-ux"; //$NON-NLS-1$
		else if (isLinux())
			result = "linux"; //$NON-NLS-1$
		else if (isSun())
			result = "sun"; //$NON-NLS-1$
		else if (isOS400())
			result = "os400"; //$NON-NLS-1$
		else if (isWindows())
			result = "windows"; //$NON-NLS-1$
		else
			throw new UpdateException("Unknown operating system: " + osName);

		return result;
	}
}

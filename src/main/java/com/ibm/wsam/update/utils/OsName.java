package com.ibm.wsam.update.utils;

import java.util.Locale;

/** A wrapper of the os.name property which can recognise the os.name types
 *
 */
public class OsName {
    String bomOsName;
    int bomOsBitness = 0;

    public OsName(String name){
        // A trailing "32" or "64" becomes the bitness and is stripped from the name, so
        // "Windows64" gives "windows" and 64. Without a suffix the bitness stays 0, which matches
        // any bitness.
        bomOsName = name.toLowerCase(Locale.US);
        
        if (bomOsName.endsWith("32")) { //$NON-NLS-1$
            bomOsBitness = 32;
            bomOsName = bomOsName.substring(0,bomOsName.length() - "32".length()); //$NON-NLS-1$
        }else if (bomOsName.endsWith("64")){ //$NON-NLS-1$
            bomOsBitness = 64;
            bomOsName = bomOsName.substring(0,bomOsName.length() - "64".length()); //$NON-NLS-1$
        }
    }
    
    boolean isAnyBit() {
        return bomOsBitness == 0;
    }
    
    public int getBitness() {
        return bomOsBitness;
    }
    
    boolean isWindows() {
            return bomOsName.startsWith("windows"); //$NON-NLS-1$
        }
    
    boolean isAny() {
        return bomOsName.equals("*") || bomOsName.equals("-"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    boolean isNonWindows() {
        return bomOsName.startsWith("non-windows"); //$NON-NLS-1$
    }

    public boolean matches(String osName) {
    	/*
			For ZLINUX, the Java returns "linux" , so we try to determine whether the Java is using for zLinux or Linux.
    	*/
		osName = osName.toLowerCase(Locale.US);
		// Only an exact "linux" is refined by os.arch. "ppc" is checked last, so it wins if both
		// appear.
		if (osName.equals("linux")){ //$NON-NLS-1$
			String arch = System.getProperty("os.arch").trim().toLowerCase(Locale.US);
			if (arch.indexOf("s390") != -1)
				osName = "zlinux"; //$NON-NLS-1$
			if (arch.indexOf("ppc") != -1) // If LINUX PPC we need to add "-ppc" to the name.
				osName = "linux-ppc"; //$NON-NLS-1$
			
		}
		
        // "*" or "-" matches every OS. "non-windows" matches anything except Windows and zLinux,
        // including linux-ppc.
        return isAny() || 
        isWindows() && osName.startsWith("windows") || //$NON-NLS-1$
        isNonWindows() && !osName.startsWith("windows") && !osName.startsWith("zlinux") || //$NON-NLS-1$ //$NON-NLS-2$
        osName.equals(bomOsName);
    }

    public boolean matchesBitness(int bitness) {
        return isAnyBit() || getBitness() == bitness;
    }
}

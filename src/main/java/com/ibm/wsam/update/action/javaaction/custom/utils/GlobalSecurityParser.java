/*
 * Reports whether WebSphere global security is on for a cell by reading that cell's security.xml
 * under a profile and finding the enabled attribute of its security:Security element. It returns
 * one of three int codes, and WS_GS_UNDEFINED is returned when the file is missing, unreadable or
 * has no matching element. main prints the code for a profile path and cell name from the command
 * line.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalSecurityParser {

	public final static int WS_GS_UNDEFINED = -1;
	
	public final static int WS_GS_DISABLED = 0;
	public final static int WS_GS_ENABLED = 1;
	
    private static Logger logger = Logger.get(GlobalSecurityParser.class);

    private final static String FS = File.separator;

    private final static int MAX_BUFFER_LEN = 10000;
    private final static String SECURITY_XML = "security.xml";
    
	/**
	 * Captures the quoted enabled value of the first security:Security start tag; other attributes
	 * may come before or after it.
	 */
	private final static Pattern findPattern = Pattern.compile("<security:Security[^>]*?(?:\\senabled\\s*=\\s*\"([^\"]*)\")[^>]*>");

	public static int isWSGSEnabled(String profileHome, String cellName) {
		int wsGSEnabled = WS_GS_UNDEFINED;
		
		String fileName = profileHome + FS + "config" + FS + "cells" +
				          FS + cellName + FS + SECURITY_XML; 
		
		try {
			FileReader fr = new FileReader(fileName);
			char[] cbuf = new char[MAX_BUFFER_LEN]; 
			try {
				// A single read of at most 10000 chars; matching sees only what it returned, and
				// unfilled slots stay zero chars.
				fr.read(cbuf);
			} finally {
				fr.close();
			}
			Matcher m = findPattern.matcher(new String(cbuf));
			
			if (m.find()) {
				if (m.groupCount() == 1) {
					String val = m.group(1);
					logger.info("Checking Global Security, file = " + fileName + 
							", enable=" + val);
					
					// Boolean.valueOf accepts true in any case; any other value counts as
					// disabled.
					wsGSEnabled = Boolean.valueOf(val).booleanValue()? WS_GS_ENABLED : WS_GS_DISABLED;
				} else {
					logger.warn("Checking Global Security, file = " + fileName + 
							", the enable attribute was not found");
				}				
			} else {
				logger.warn("Checking Global Security, file = " + fileName + 
						", can not find security:Security element");
			}
		} catch (FileNotFoundException e) {
			logger.error("Checking Global Security, file = " + fileName + 
					", file not found", e);
		} catch (IOException e) {
			logger.error("Checking Global Security, file = " + fileName + 
					", can not read the file", e);

		} 
	
		return wsGSEnabled;
	}
	
	public static void main(String args[]) {
		String profileHome = args[0];
		String cellName = args[1];
		
		int retval = isWSGSEnabled(profileHome, cellName);

		System.out.println(profileHome + " cell=" + cellName + " WAS Global Security " + retval);
	}
}

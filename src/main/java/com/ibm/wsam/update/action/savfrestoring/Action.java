/*
 * Restores service programs from save files on OS/400, driven by a text list with one save file
 * per line. processFiles reads the whole list first. If any line is short it stops before running
 * a command. Otherwise it runs, for each entry, an ordered set of CL commands: copy the save file
 * from the new product version directory into QGPL/TMPSAVF, restore the service program into the
 * target library, then rename it if needed. Install and uninstall pass checkError=true, so a
 * failed command throws. Rollbacks pass false, so failures are only logged. On other systems every
 * step logs and returns.
 */
package com.ibm.wsam.update.action.savfrestoring;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Action extends ActionBean{

	private static Logger logger = Logger.get(Action.class);
	
	/**
	 * Each line holds whitespace-separated fields in this order: path, savLib, savSRVPGM, rstLib,
	 * rstSRVPGM, os400VR, jdkVersion. Tokens after the seventh are ignored.
	 */
	private String savfFileList;
	
	public Action(String _savfFileList) {
		savfFileList = _savfFileList;
	}
	
	public void prepareInstall() throws UpdateException {
		if(!OsUtils.isOS400()) {
			logger.info("Javaaction 'savfrestoring', does not support non-i5/OS systems");
			return;
		}
	}
	

	private void processFiles(boolean checkError) throws UpdateException {
		
		if(!OsUtils.isOS400()) {
			logger.info("Javaaction 'savfrestoring', does not support non-i5/OS systems");
			return;
		}
		
		Vector savfList = new Vector();
		
		UpdateContext updateContext = getActionContext().getUpdateContext();
		UpdateFileService fs = updateContext.getFileService();
		
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new StringReader(savfFileList));
			
			while ((line = reader.readLine()) != null) {
				// Only a '#' in the first column marks a comment. A line of only spaces is not
				// skipped, and it fails at the first nextToken.
				if(line.startsWith("#") || line.length() == 0){
					continue;
				}
				
				Savf savf = new Savf();
				StringTokenizer tokenizer = new StringTokenizer(line);
				
				// nextToken throws NoSuchElementException when a line has fewer than seven fields.
				// For example, "x.savf LIB PGM" fails when reading rstLib.
				savf.path = tokenizer.nextToken();
				savf.savLib = tokenizer.nextToken();
				savf.savSRVPGM = tokenizer.nextToken();
				savf.rstLib = tokenizer.nextToken();
				savf.rstSRVPGM = tokenizer.nextToken();
				savf.os400VR = tokenizer.nextToken();
				savf.jdkVersion = tokenizer.nextToken();
				
				savfList.addElement(savf);
				// The file is prepared while parsing, so entries above a short line have already
				// been prepared when the catch below returns.
				fs.prepareFileForUpdate(savf.path);
			}
		} catch (java.util.NoSuchElementException e) {
			// A short line anywhere in the list means no commands run for any entry.
			if (checkError)
				throw new UpdateException("Too few fields in the save file list line: {0}", line);
			logger.info("Too few fields in the save file list line: {0}. Nothing was restored from the list.", line);
			return;
		} catch(IOException e) {
			throw new UpdateException("Problems while parsing file {0}: {1}", getActionContext().getActionDir() + File.separator + "savfList.txt", e);
		}
		
		
		Enumeration savfEnum = savfList.elements();		
		while (savfEnum.hasMoreElements()) {
			Savf savf = (Savf)savfEnum.nextElement();
			LinkedHashMap cmdList = new LinkedHashMap(); // a map of its own for each save file: the commands repeat

			// Keys are commands and values are comma-separated expected message IDs, where ""
			// means the result is not checked. If rstSRVPGM equals savSRVPGM, the next put hits
			// the same key, so only one DLTSRVPGM runs.
			cmdList.put("DLTSRVPGM " +savf.rstLib+"/"+savf.rstSRVPGM, "");
			
			cmdList.put("DLTSRVPGM " +savf.rstLib+"/"+savf.savSRVPGM,"");
			cmdList.put("DLTF QGPL/TMPSAVF","");
			cmdList.put("CRTSAVF QGPL/TMPSAVF","CPC7301");
			// The source is productDir/newVersion/path. For example, /opt/p, 2.0 and lib/a.savf
			// give /opt/p/2.0/lib/a.savf, which Qshell copies over the save file's IFS object.
			cmdList.put("STRQSH CMD('/usr/bin/cp "+ getActionContext().getUpdateContext().getProductDir()+File.separator+getActionContext().getUpdateContext().getNewProductVersion().getVersionString() + File.separator + savf.path +" /QSYS.LIB/QGPL.LIB/TMPSAVF.FILE')","QSH0005");
			// The object is restored under its saved name savSRVPGM into rstLib. Either listed
			// message ID counts as success.
			cmdList.put("RSTOBJ OBJ(" + savf.savSRVPGM + ") SAVLIB(" + savf.savLib + ") DEV(*SAVF) SAVF(QGPL/TMPSAVF) OBJTYPE(*SRVPGM) RSTLIB(" + savf.rstLib + ")","CPC3703,CPF3773");
			cmdList.put("UPDSRVPGM SRVPGM(" + savf.rstLib + "/" + savf.savSRVPGM + ") MODULE(*NONE)","");
			// The restored object still has the saved name, so it is renamed only when the target
			// name differs.
			if (!savf.savSRVPGM.equals(savf.rstSRVPGM))
				cmdList.put("MOV OBJ('/qsys.lib/" + savf.rstLib + ".lib/" + savf.savSRVPGM + ".srvpgm') TOOBJ('/qsys.lib/" + savf.rstLib + ".lib/" + savf.rstSRVPGM + ".srvpgm')","CPCA086");
			// Each entry gets its own call, which looks up the service and disconnects again.
			execOS400Cmd(cmdList, checkError);
		}
	}
	
	public void install() throws UpdateException {
		processFiles(true);
	}

	
	/**
	 * Runs the same restore as install, but command failures are logged rather than thrown.
	 */
	public void rollbackInstall() throws UpdateException {
		processFiles(false);
	}

	
	
	public void prepareUninstall() throws UpdateException {
		prepareInstall();
	}

	/**
	 * Uninstall runs the same restore as install, not a reverse of it.
	 */
	public void uninstall() throws UpdateException {
		processFiles(true);
	}

	public void rollbackUninstall() throws UpdateException {
		processFiles(false);
	}
	
	// runs each CL command and checks its messages against the expected message IDs
	void execOS400Cmd(LinkedHashMap cmdList, boolean checkError) throws UpdateException {

		OS400Service oss;
		AS400 os;
		
		// Any failure getting the service or connection, including a failed cast, becomes an
		// UpdateException without the cause.
		try {
			oss = (OS400Service) 
				getActionContext().getUpdateContext().getWizardAction().getServices().getService(
					"os400Service");
			os = oss.getAS400();
		}
		catch (Exception e) {
			throw new UpdateException("Error: Failed to LaunchOS400 service");
		}

		try {
			for(Iterator iter = cmdList.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				boolean errFlag = true;
				String errMsg = "";

				String cmdStr = (String)entry.getKey();
				String resStr = (String)entry.getValue();
			
				logger.info("Executing: {0}", cmdStr);
			
				AS400Message[] output;
				try {
					// A command that throws stops the whole list, even when checkError is false.
					oss.runCLCommand(os, cmdStr, null);
					output = oss.getLastMessageArray();
				}
				catch (Exception e) {
					throw new UpdateException("Unable to execute command: {0}", e.getMessage());
				}

				if (resStr.equals("")) {
					logger.info("Skip checking for this command");
					continue;
				}
			
				// Scans the reply messages in order and stops at the first ID found in resStr. The
				// match is by substring. IDs seen before it are collected into errMsg. With no
				// messages at all, errFlag stays true and errMsg stays empty.
				for(int i = 0; errFlag & i < output.length; i++) {
						if (resStr.indexOf(output[i].getID()) != -1 ) {
							errFlag = false;
							logger.info(output[i].getID() + ": " + output[i].getText());
							break;
						}
						errMsg += "Error code " + output[i].getID() + ": " + output[i].getText();
				}
					
				// When checkError is false, a mismatch is logged and the next command still runs.
				if (errFlag) {
					if (checkError)
						throw new UpdateException("Error occured during execution OS/400 command: {0}", errMsg);
					else
						logger.info("Error occured during execution OS/400 command: {0}. You should try to restore it manually.", errMsg);
				}
			}
		} finally {
			os.disconnectAllServices(); // also when a command fails
		}
	}

	/**
	 * Holds one parsed list line, with its fields in the order they appear on the line.
	 */
	private class Savf {
		String path;
		String savLib;
		String savSRVPGM;
		String rstLib;
		String rstSRVPGM;
		String os400VR;
		String jdkVersion;
	}
}

/*
 * Builds an argument list describing a server and a data collector, then runs a script through
 * WSUtil.runJacl against that server. update gathers the arguments with getArgs first and only
 * then calls runJacl, which extracts the script from the classpath into the temporary prepare
 * directory and passes its canonical path to WSUtil.
 */
package com.ibm.wsam.update.controller.dc.reconfig;

import com.ibm.wsam.update.controller.dc.DataCollector;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.WSUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Changes the ITCAM DC path used by the WebSphere server.
 * The changes are made by a script run through WSUtil.runJacl.
 */
public class WASDCPathUpdater {
	
	private static Logger logger = Logger.get(WASDCPathUpdater.class);


	private static final long serialVersionUID = -5482383518256420250L;
	
	private static final String SCRIPT_NAME = "changeDCPath.py";
	
	public static void update(UpdateContext updateContext, Server server, DataCollector dataCollector) throws UpdateException {
		ArrayList args = getArgs(server, dataCollector, updateContext);
		runJacl(updateContext, server, args);
	}
	
	private static ArrayList getArgs(Server server, DataCollector dataCollector, UpdateContext updateContext) throws UpdateException {
		ArrayList args = new ArrayList(6);
		// The previous ITCAMDCHOME value and the collector home directory pass through
		// getPreparedString, so a value such as "C:\dc\home" is sent as "C:/dc/home".
		args.add(getPreparedString(server.getPreviousProperty("ITCAMDCHOME")));
		args.add(getPreparedString(dataCollector.getHomeDir()));
		String libPathEnvName = getPreparedString(OsUtils.getLibPathVariableName());
		args.add(libPathEnvName);
		args.add(server.getProperty("RUNTIME_NAME"));
		args.add(OsUtils.getOSName());
		// Version tokens drop every dot and get an "AM" prefix, e.g. a server version "7.1.0"
		// becomes "AM710"; the data collector version is converted with toString first.
		args.add("AM"+server.getVersion().replaceAll("\\.",""));
		args.add("AM"+dataCollector.getVersion().toString().replaceAll("\\.",""));
		logger.info("Args list: {0}",args);
		return args;
	}
	
	private static void runJacl(UpdateContext updateContext, Server server, ArrayList args) throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();
		String jaclFile = fs.getTmpPrepareDir() + File.separator + SCRIPT_NAME;
		
		//make sure the prepare directory exists
		new File(fs.getTmpPrepareDir()).mkdirs();
		// extract script resource to prepare directory
		fs.extractResource(WASDCPathUpdater.class,
			SCRIPT_NAME,
			jaclFile
		);
		// The canonical form of the extracted script path is what the script runner receives.
		String jaclScript = fs.getCanonicalPath(jaclFile);
		WSUtil.runJacl(server, jaclScript, args);
	}
	
	/**
	 * Replaces every backslash with a forward slash and leaves all other characters unchanged; a
	 * null argument throws NullPointerException.
	 */
	private static String getPreparedString(String str) {
		return str.replace('\\','/');
	}

}

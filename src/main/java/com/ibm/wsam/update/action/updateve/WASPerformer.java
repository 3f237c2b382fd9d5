/*
 * Runs the WebSphere wsadmin tool to update applications from EAR files and to test the server
 * connection. generateBaseCommandLine assembles the shared command from input and product
 * properties. perform copies that command once per EAR, fills the EAR slot, appends the
 * application names and judges each run by tokens in standard output. checkWasConnection writes
 * and runs a script that only exits, then looks for a connector error. Both methods read scripts
 * from the file service's temporary prepare directory, so perform relies on the JACL file already
 * being extracted there.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * Deploys EAR file(s) using the WebSphere Application Server wsadmin tool. 
 */
public class WASPerformer {

	private final static Logger logger = Logger.get(WASPerformer.class);

	private final static long DEFAULT_TIMEOUT = 1800000; // 30 minutes
	
	/**
	 * Placeholder that generateBaseCommandLine adds to the base command; perform finds its index
	 * and overwrites that slot with each EAR path.
	 */
	private static final String EAR_MARKER = "@{ear}";

	private UpdateContext updateContext;

	public static final String JACL_FILE = "updateEar.jacl";

	WASPerformer(UpdateContext updateContext) {
		this.updateContext = updateContext;
	}

	/**
	 * Adds an option and the value of the given input property to the command,
	 * if the property is set.
	 */
	private void addCmdParam(ArrayList cmd, String propName, String optName) {
		addCmdParam(cmd, propName, optName, null, false);
	}

	/**
	 * Adds an option and the value of the given input property (or the default
	 * value) to the command, if a value is available. A hidden value is not
	 * shown in the output.
	 */
	private void addCmdParam(ArrayList cmd, String propName, String optName, String defaultValue, boolean hidden) {
		String value = updateContext.getInputProperties().getProperty(propName);

		// A missing or whitespace-only property falls back to the default; if that is also blank,
		// the option is left out entirely, so an option never appears without a value.
		if (value == null || value.trim().length() == 0) {
			value = defaultValue;
		}
		if (value == null || value.trim().length() == 0) {
			return;
		}

		// Option and value are always added as a pair, and only the value carries the hidden flag.
		cmd.add(new OsUtils.CmdArg(optName, false));
		cmd.add(new OsUtils.CmdArg(value, hidden));
	}

	/*
	 * Perform action
	 */
	public void perform(ArrayList ears) throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();

		String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
		String jaclFile = prepareDirSp + JACL_FILE;
		String jaclScript = fs.getCanonicalPath(jaclFile);

		ArrayList baseCommand = generateBaseCommandLine(jaclScript, true);
		// indexOf matches the marker String itself; the base command is built with the marker
		// here, so the index points at that slot.
		int earPos = baseCommand.indexOf(EAR_MARKER);

		String productDirSp = fs.getProductDir() + File.separator;
		Iterator iter = ears.iterator();
		while (iter.hasNext()) {
			UveEarDefinition ear = (UveEarDefinition) iter.next();

			String wasVer = updateContext.getProductEnvironment().getRequiredProperty("WAS_VER");
			// && binds tighter than ||, so help-was61 is skipped unless WAS_VER starts with "6.1"
			// or "7", and help-others is skipped when it does. With WAS_VER "7.0" only help-was61
			// of the two is deployed; with "6.0" only help-others is.
			if (ear.getAppName().equals("help-was61") && !wasVer.startsWith("6.1") && !wasVer.startsWith("7") || ear.getAppName().equals("help-others") && (wasVer.startsWith("6.1") || wasVer.startsWith("7"))) continue; 
			
			// Verifying if EAR exists
			String earPath = fs.getCanonicalPath(productDirSp + ear.getFile());
			File earFile = new File(earPath);
			if (!earFile.exists()) {
				// A missing EAR file sends the literal "uninstall" to the script in place of a
				// path.
				earPath = "uninstall";
			}
			else if (OsUtils.isWindows()) {
				// Only an existing path is escaped; the "uninstall" value contains no backslashes.
				earPath = OsUtils.escapeBackwardSlashes(earPath);
			}

			logger.info("Update application {0} with EAR {1}", ear.getAppName(), ear.getFile());

			// A fresh copy per EAR keeps one run's EAR slot and trailing names out of the next
			// run's command.
			ArrayList command = new ArrayList(baseCommand);
			command.set(earPos, earPath);

			String appName = ear.getAppName().trim();
			String firstName = updateContext.getProductEnvironment().getVeEarName(appName);

			// Get EAR name to be set by customer
			String propName = "updateVe.appName." + firstName;
			String renamedApp = updateContext.getInputProperties().getProperty(propName);

			// A name from updateVe.appName.<firstName> replaces the application name and is passed
			// alone. Otherwise firstName precedes appName only when the two differ, so the script
			// gets one or two trailing names.
			if (renamedApp != null) {
				appName = renamedApp.trim();
			} else if (!appName.equals(firstName)) {
				command.add(firstName);
			}
			command.add(appName);

			OsUtils.CommandResult result = OsUtils.runCommand(command, DEFAULT_TIMEOUT, null);
			// The error token is checked first, so output holding both tokens fails, and output
			// with neither also fails; the first failing EAR ends the loop.
			if (TokenFinder.isTokenAvailable("ITCAM-ERROR", result.stdOut, false)) {
				throw new UpdateException("Failed to update application {0} with EAR {1}", ear.getAppName(), earPath);
			}
			else if (TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false) == false) {
				throw new UpdateException("Failed to update application {0} with EAR {1} " + "ITCAM-SUCCESS is not returned with " + JACL_FILE + ".",
						ear.getAppName(), earPath);
			}
		}
	}

	public void checkWasConnection() throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();

		String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
		String jaclFile = prepareDirSp + "checkwas.jacl";
		String jaclScript = fs.getCanonicalPath(jaclFile);

		File f = new File(jaclScript);
		try {
			// The script holds only "exit", so wsadmin just starts with the given connection
			// options and quits.
			FileWriter writer = new FileWriter(f);
			try {
				writer.write("exit");
			}
			finally {
				writer.close();
			}
		}
		catch (IOException e) {
			logger.warn("Failed to write file {0}: {1}", new Object[] { jaclScript, e });
			throw new UpdateException("Failed to write file {0}: {1}", jaclScript, e);
		}

		ArrayList command = generateBaseCommandLine(jaclScript, false);

		OsUtils.CommandResult result = OsUtils.runCommand(command, DEFAULT_TIMEOUT, null);
		// Only this exception text in standard output counts as a failed connection; any other
		// output lets the check pass.
		if (result.stdOut.toString().indexOf("ConnectorNotAvailableException") >= 0) {
			throw new UpdateException("Connection to to WebSphere Application Server failed. Please, check the connection parameters.");
		}
	}

	private ArrayList generateBaseCommandLine(String jaclScript, boolean addEarNameMarker) throws UpdateException {
		String wasRoot = updateContext.getProductEnvironment().getRequiredProperty("updateVe.wasHome");
		String wsadminScript = updateContext.getFileService().getCanonicalPath(wasRoot + File.separator + "bin" + File.separator + "wsadmin" + OsUtils.getWasShellExt());

		ArrayList command = new ArrayList();
		command.add(wsadminScript);
		command.add("-conntype");

		// NONE is kept unless a non-blank SOAP port is set; the chosen value is also passed to the
		// script as -connType.
		String connType = "NONE";
		String soapPort = updateContext.getInputProperties().getProperty("updateVe.was.soap.port");
		if (soapPort != null && soapPort.trim().length() != 0) {
			connType = "SOAP";
			command.add(connType);

			addCmdParam(command, "updateVe.was.soap.host", "-host");
			command.add("-port");
			command.add(soapPort);
			boolean useClientProps = "true".equals(updateContext.getInputProperties().getProperty("connection.useClientProps"));
			// The user defaults to "wasadmin" unless connection.useClientProps is exactly "true";
			// in that case -user appears only when the property is set.
			addCmdParam(command, "updateVe.was.user", "-user", (useClientProps) ? null : "wasadmin", false);
			addCmdParam(command, "updateVe.was.password", "-password", null, true);
		}
		else {
			command.add(connType);
		}
		command.add("-f");
		command.add(jaclScript);

		// The marker follows the script path directly, making it the script's first argument;
		// checkWasConnection builds without it.
		if (addEarNameMarker) {
			command.add(EAR_MARKER);
		}
				
		// Adding node and server variables if they were provided 
		String veNode = updateContext.getInputProperties().getProperty("updateVe.was.node");
		String veServer = updateContext.getInputProperties().getProperty("updateVe.was.server");
		// Null or empty values are skipped; these go to the script as -name=value arguments after
		// the EAR slot.
		if (!"".equals(veNode) && veNode != null) command.add("-node=" + veNode);
		if (!"".equals(veServer) && veServer != null) command.add("-server=" + veServer);
		
		// Setting connType variable
		command.add("-connType=" + connType);

		// With port 8880, host h, no user, no password and useClientProps unset, the result is
		// [wsadmin, -conntype, SOAP, -host, h, -port, 8880, -user, wasadmin, -f, script, @{ear},
		// -connType=SOAP].
		return command;
	}
}

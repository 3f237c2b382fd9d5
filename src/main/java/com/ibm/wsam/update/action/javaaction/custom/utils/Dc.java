/*
 * Runs wsadmin scripts against every data collector configuration found under the product
 * directory. getServers turns each dcInputs.txt into a Server. runJacl and checkServerConnections
 * walk those servers, build a ServerConnection from dcInputs values overridden by the update's
 * input properties, and pass both to runJaclForSingleServer, which assembles and runs the wsadmin
 * command line. Script output is judged by the ITCAM-ERROR and ITCAM-SUCCESS tokens in stdout. The
 * ActionContext form of runJacl also keeps per-server marker files in the action directory, and
 * passed connection checks are remembered in a static set.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.OsUtils.CmdArg;
import com.ibm.wsam.update.service.OsUtils.CommandResult;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.FilePattern;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Dc {
    private static Logger logger = Logger.get(Dc.class);

	/**
	 * Shared by all calls; checkServerConnections adds each connection that passed, and since
	 * ServerConnection equality ignores the server name, servers sharing connection type, host,
	 * port, user and password are probed only once.
	 */
	private static HashSet checkedConnections = new HashSet(); // Set of ServerConnection
	
	static class ScriptCmdResult{
		public CommandResult result;
		public String command;
	}
	
	public static interface ILaunchChecker {
		boolean checkLaunch(Properties dcInput);
	}
	/**
	 * Supplies the extra script arguments appended after node, server and the optional backup
	 * file; the default checkLaunch accepts every server, and subclasses can override it to skip
	 * servers by their dcInputs properties.
	 */
	public static abstract class GetArgs implements ILaunchChecker {
		public boolean checkLaunch(Properties dcInput){
			return true;
		}
		abstract public ArrayList getArgs(Server server) throws UpdateException;
	}
	/**
	 * Returns the same list whatever the server, so all servers get identical extra arguments.
	 */
	static class GetArgsField extends GetArgs {
		ArrayList args;
		GetArgsField(ArrayList argList) {
			args = argList;
		}
		public ArrayList getArgs(Server server) {
			return args;
		}
	};
	
	public static Vector runJacl(ActionContext actionContext, String jacl, ArrayList args) throws UpdateException {
		return runJacl(actionContext, jacl, new GetArgsField(args));
	}

	/**
	 * For each server that passes checkLaunch and needToRun, runs the script with a backup file,
	 * stamps that file and updates the marker files. The first failing server throws and stops the
	 * loop, and earlier servers stay marked. Returns the servers that ran.
	 */
	public static Vector runJacl(ActionContext actionContext, String jacl, GetArgs args) throws UpdateException {
		Server[] servers = getServers(actionContext.getUpdateContext());
		UpdateContext updateContext = actionContext.getUpdateContext();
		Vector processedServers = new Vector();
		for (int i = 0; i < servers.length; i++) {
			Server server = servers[i];

			// Built before checkLaunch, so a server without APP_SERVER_NAMES throws even if it
			// would have been skipped.
			ServerFullName fname = new ServerFullName(server);
			if (args.checkLaunch(server.getProperties()) && needToRun(actionContext, fname.getFullName())) {
				CommandResult result = runJaclForSingleServer(updateContext, server, null, jacl, args, true, actionContext.getActionDir()).result;
				// ITCAM-ERROR is checked first, so output carrying both tokens still counts as a
				// failure.
				if (TokenFinder.isTokenAvailable("ITCAM-ERROR", result.stdOut, false)) {
					logger.info(jacl + " returned " + "ITCAM-ERROR");
					throw new UpdateException("jacl failed");
				}
				if (!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false)) {
					// With an update fixpack below 3 the message points to an earlier
					// UpdateInstaller instead of to credentials; both branches throw.
					if (isOldScript(actionContext) ){
						logger.info("ITCAM-SUCCESS is not returned with " + jacl + " Use earlier version of UpdateInstaller.");
						throw new UpdateException("jacl failed. ITCAM-SUCCESS is not returned by script. Use earlier version of UpdateInstaller.");
					} else {
						logger.info("ITCAM-SUCCESS is not returned with " + jacl + " Check user and password specified.");
						throw new UpdateException("jacl failed. Check user and password specified.");
					}
				}
				
				/*
				 * Write the full server name (cell, node, server)
				 * at the top of the backup file
				 * */
				TextFile textFile = new TextFile(server.getBackupFile());
				// Puts cell, node and server before the script's own lines, e.g. c1, n1, s1 then
				// the backup content; nothing is written if the script left no backup file.
				if (textFile.exists()){
					ArrayList lines = textFile.readLines();  
					lines.add(0, fname.getCell());
					lines.add(1, fname.getNode());
					lines.add(2, fname.getServer());
					textFile.writeLines(lines);
				} 
			
				processedServers.add(servers[i]);
				// Markers are written only after the script and backup header succeed, so a failed
				// run leaves the previous marker state for needToRun to see next time.
				actionInstalled(actionContext, fname.getFullName());
			}
		}

		return processedServers;
	}

	public static Vector runJacl(UpdateContext updateContext, String jacl, ArrayList args) throws UpdateException {
		return runJacl(updateContext, jacl, new GetArgsField(args));
	}

	/**
	 * Same token checks as the ActionContext form, but with no needToRun filter, no backup file
	 * and no marker files.
	 */
	public static Vector runJacl(UpdateContext updateContext, String jacl, GetArgs args) throws UpdateException {
		Vector processedServers = new Vector();
		Server[] servers = getServers(updateContext);
		for (int i=0; i<servers.length; i++){
			Server server = servers[i];
			if (args.checkLaunch(server.getProperties())) {
				CommandResult result = runJaclForSingleServer(updateContext, server, null, jacl, args, false, null).result;
				if (TokenFinder.isTokenAvailable("ITCAM-ERROR", result.stdOut, false)){
					logger.info(jacl + " returned " + "ITCAM-ERROR");
					throw new UpdateException("jacl failed");
				}
				if (!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false)){
					logger.info("ITCAM-SUCCESS is not returned with " + jacl + " Check user and password specified.");
					throw new UpdateException("jacl failed. Check user and password specified.");
				}
				processedServers.add(servers[i]);
			}		
		}
		return	processedServers;
	}

	private static void createEmptyFile(String name) throws UpdateException {
		// Parent directories are created first because the target path may not exist yet; mkdirs
		// results are not checked, and a failure surfaces when the FileOutputStream opens.
		new File(new File(name).getParent()).mkdirs(); // Create all parent
														// directories

		try {
			new FileOutputStream(name).close();
		} catch (IOException e) {
			throw new UpdateException("Failed to create file {0}: {1}", name, e);
		}
	}

	/**
	 * Markers are named action.<fullName>.install or .uninstall in the action directory; actions 2
	 * and 5 leave only the .install marker, actions 3 and 4 leave only the .uninstall marker, and
	 * any other action code touches nothing.
	 */
	private static void actionInstalled(ActionContext actionContext, String serverName) throws UpdateException {
		String name = actionContext.getActionDir() + File.separator + "action." + serverName;
		int action = actionContext.getUpdateContext().getAction();
		if (action == 2 || action == 5) {
			// Delete file name.uninstall. Create empty file name.install
			new File(name + ".uninstall").delete();
			createEmptyFile(name + ".install");
		} else if (action == 3 || action == 4) {
			// Delete file name.install. Create empty file name.uninstall
			if (!new File(name + ".install").delete()) {
				logger.info("Can't delete an action file: " + name + ".install");
			}
			createEmptyFile(name + ".uninstall");
		}

	}

	/**
	 * Action 4 runs a server only if its .install marker exists and action 5 only if its
	 * .uninstall marker exists; any other code runs every server. Because actionInstalled flips
	 * the markers, repeating action 4 or 5 skips servers it already handled.
	 */
	private static boolean needToRun(ActionContext actionContext, String serverFullName) {
		boolean res = true;
		String name = actionContext.getActionDir() + File.separator + "action." + serverFullName;
		int action = actionContext.getUpdateContext().getAction();

		if (action == 4) {
			// Check name.install
			res = new File(name + ".install").isFile();
		} else if (action == 5) {
			// Check name.uninstall
			res = new File(name + ".uninstall").isFile();
		}
		return res;
	}

	/*
	 * Checks if the update version of the action has a fixpack lower than 3.
	 */
	private static boolean isOldScript(ActionContext actionContext) {
		return actionContext.getActionInfo().getUpdateVersion().getFixpack() < 3;
	}

	public static String getBackupPattern() {
		return "backup.*.*.*.*.txt";
	}

	public static abstract class ServerHandler {
		public abstract void handle(Server server);
	}

	/**
	 * Calls the handler on every server with no launch or marker filtering; the handler's
	 * signature throws no checked exception.
	 */
	public static void runFor(ActionContext actionContext, ServerHandler handler) throws UpdateException {
		Server[] servers = getServers(actionContext.getUpdateContext());
		for (int i = 0; i < servers.length; i++) {
			handler.handle(servers[i]);
		}
	}

	public static Server[] getServers(ActionContext actionContext) throws UpdateException {
		return getServers(actionContext.getUpdateContext());
	}

	/**
	 * Searches recursively for dcInputs.txt under config_dc on OS/400 and under _uninst/configured
	 * elsewhere. Each match becomes one Server whose config path is the file's directory with its
	 * trailing separator, e.g. .../configured/dc1/ for .../configured/dc1/dcInputs.txt. Array
	 * order follows the matcher's result order.
	 */
	public static Server[] getServers(UpdateContext updateContext) throws UpdateException {
		FilePattern dcInputs = new FilePattern("**/dcInputs.txt");
		
		String dir;
		if (OsUtils.isOS400()){
			dir = updateContext.getProductDir() + "/config_dc/";
		} else {
			dir = updateContext.getProductDir() + "/_uninst/configured/";
		}
		// Paths are built with slashes and converted here to the platform separator.
		dir = dir.replace('/', File.separatorChar);

		ArrayList dcInputsColl = dcInputs.findMatchingFiles(dir);
		Server[] result = new Server[dcInputsColl.size()];
		for (int i = 0; i < dcInputsColl.size(); i++){
			String dcInputName = dir + (String)dcInputsColl.get(i);
			Properties dcInput = new Properties();
			try {
				FileInputStream in = new FileInputStream(dcInputName);
				try {
					dcInput.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// One unreadable file aborts the whole lookup.
				throw new UpdateException("Failed to load properties from file {0}: {1}", dcInputName, e);
			}
			int indx = dcInputName.lastIndexOf("dcInputs.txt");
			String configPath = dcInputName.substring(0, indx);
			result[i] = Server.create(dcInput, configPath);
		}
		// On OS/400 an empty result throws only when the runtime directory exists and is not empty
		// and no dcInputs.txt sits directly in the search directory; otherwise an empty array is
		// returned and callers loop zero times.
		if (OsUtils.isOS400() && result.length==0) {
			File rtDir = new File(updateContext.getProductDir() + "/runtime/");
			if (rtDir.isDirectory() && rtDir.list() != null && rtDir.list().length > 0 && 
					!new File(dir + "dcInputs.txt").exists()) {
				throw new UpdateException("The dcInputs.txt response file was not found in the, " + dir + " directory");
			}
		}
		return result;
	}

	/**
	 * @param value
	 *        The value to be trimmed
	 * @return The value without a leading and without a trailing double
	 *          quote; an empty string if value is null or empty.
	 */
	public static String trimDoubleQuotes(String value) {
		// At most one quote is removed at each end: "abc" becomes abc, abc" becomes abc, and inner
		// quotes stay.
		String result = "";

		if (value != null && value.length() > 0) {
			int start = 0;
			int end = value.length();
			if (value.charAt(0) == '\"') {
				start++;
			}
			if (value.charAt(value.length() - 1) == '\"') {
				end--;
			}
			result = value.substring(start, end);
		}
		return result;
	}

	public static Properties loadProperties(String file) throws FileNotFoundException, IOException {
		Properties res = new Properties();
		FileInputStream in = new FileInputStream(file);
		try {
			res.load(in);
		} finally {
			in.close();
		}
		return res;
	}
	/**
	 * Strips outer quotes from APP_SERVER_NAMES, splits it on slashes and keeps the second, fourth
	 * and sixth tokens: cells/c1/nodes/n1/servers/s1 gives cell c1, node n1, server s1. Fewer than
	 * six tokens makes nextToken throw NoSuchElementException; tokens past the sixth are ignored.
	 */
	private static class ServerFullName {
		private String cell;
		private String node;
		private String server;

		public ServerFullName(Server srv) throws UpdateException {
			Properties props = srv.getProperties();
			String names = props.getProperty("APP_SERVER_NAMES");
			if (names != null) {
				names = trimDoubleQuotes(props.getProperty("APP_SERVER_NAMES"));
				StringTokenizer tz = new StringTokenizer(names, "/");
				tz.nextToken(); // Neglect token cells
				cell = tz.nextToken();
				tz.nextToken(); // Neglect token nodes
				node = tz.nextToken();
				tz.nextToken(); // Neglect token servers
				server = tz.nextToken();
			} else {
				throw new UpdateException("Error! Server name(s) is not set. Check " 
						+ "APP_SERVER_NAMES" + " parameter of dcInput.txt.");
			}
		}
		
		/**
		 * Dot-joined, e.g. c1.n1.s1; this string names the marker files and the backup file.
		 */
		public String getFullName() {
			String fname = null;
			if (server != null) {
				fname = cell + "." + node + "." + server;
			}
			return fname;
		}

		public String getCell() {
			return cell;
		}

		public String getNode() {
			return node;
		}

		public String getServer() {
			return server;
		}
	}
	
	/**
	 * Resolved wsadmin connection for one server. An empty string means a value is absent, and
	 * runJaclForSingleServer then leaves out the matching flag.
	 */
	private static class ServerConnection {
		private String connType = "";
		private String host = "";
		private String port = "";
		private String user = "";
		private String password = "";		
		private ServerFullName name;
		
		public ServerConnection(UpdateContext updateContext, Server server) throws UpdateException {
			//Predefined properties
			ServersProperties servProps = new ServersProperties(updateContext.getInputProperties());
			
			name = new ServerFullName(server);
			
			String cellName = name.getCell();
			String nodeName = name.getNode();
			String serverName = name.getServer();
			// A connection.type from the input properties for this cell, node and server wins; the
			// dcInputs values are consulted only without it.
			connType = servProps.getProperty(cellName, nodeName, serverName, "connection.type", null);
			
			if (connType == null) {
				String dmgr_rmi= trimDoubleQuotes(server.getProperties().getProperty("DMGR_RMI"));
				String is_nd = trimDoubleQuotes(server.getProperties().getProperty("IS_ND"));
				// A missing DMGR_RMI, or IS_ND set to false, gives type NONE; otherwise DMGR_RMI
				// is split at its first colon as host:port, e.g. dm1:2809 gives host dm1 and port
				// 2809.
				if (dmgr_rmi == null || dmgr_rmi.length() == 0 || (is_nd != null && is_nd.equalsIgnoreCase("false"))) {
					connType = "NONE";
				} else {
					connType = "RMI";
					int delimPos = dmgr_rmi.indexOf(':');
					this.host = dmgr_rmi.substring(0, delimPos);
					this.port = dmgr_rmi.substring(delimPos+1);
					this.user = trimDoubleQuotes(server.getProperties().getProperty("WS_USER"));
					this.password = trimDoubleQuotes(server.getProperties().getProperty("WS_PASSWORD"));	
				}
			}
			// For any type other than NONE the input properties may override host, port and user,
			// each defaulting to the value found so far; a NONE connection keeps empty host, port,
			// user and password.
			if (!connType.equalsIgnoreCase("NONE")) {
				host = servProps.getProperty(cellName, nodeName, serverName, "connection.address", host);
				port = servProps.getProperty(cellName, nodeName, serverName, "connection.port", port);
				user = servProps.getProperty(cellName, nodeName, serverName, "connection.user", user);
				String silentPassword = servProps.getProperty(cellName, nodeName, serverName, "connection.password", password);
				if (silentPassword.equals(password)) {
					// No separate connection.password given: the stored
					// password may be encrypted, so try to decrypt it

					try {
						// Any Throwable from decryption is swallowed and the password stays as
						// read.
						password = AMCryptoManager.getInstance().decrypt(password);
					} catch (Throwable e) {
					}
				} else {
					password = silentPassword;
				}
				
				boolean useClientProps = "true".equals(updateContext.getInputProperties().getProperty("connection.useClientProps"));
				// Without a user and without connection.useClientProps=true, the cell's
				// security.xml decides: disabled proceeds with no credentials, enabled throws, and
				// an unknown state falls back to a default user with a warning.
				if (!useClientProps && (user == null || user.trim().length() == 0)) {

					// Check GS if user and password are not speciffied explicitly
					String was_home = trimDoubleQuotes(server.getProperties().getProperty("WAS_HOME"));					
					int gs = GlobalSecurityParser.isWSGSEnabled(was_home, cellName);
					if (gs == GlobalSecurityParser.WS_GS_DISABLED) { 
						logger.info("Global Security is disabled");
					} else if (gs == GlobalSecurityParser.WS_GS_ENABLED) {
						throw new UpdateException("Global Security is enabled, but username and password are not specified." + 
								" Please, specify username and password and restart installation.\n" +
								"To retrieve user name and password from *.client.props file set the property " +
								"connection.useClientProps=true in the " + "silentUpdate.properties" + " file.");						
					} else {						
						logger.warn("Can not check Global Security status. If the installation fails, please," +
								" specify username and password or set the property connection.useClientProps=true in the " +
								"silentUpdate.properties" + " file to retrieve connection parameters from *.client.props file" +
								" and restart installation.");
						user = "wasadmin"; // default user name when the security status is unknown
						
					}					
				} 
			}
		}

		public String getConnType() {
			return connType;
		}

		public String getHost() {
			return host;
		}

		public String getPassword() {
			return password;
		}

		public String getPort() {
			return port;
		}

		public String getUser() {
			return user;
		}

		public ServerFullName getName() {
			return name;
		}

		/**
		 * Uses the same five fields that equals compares and leaves out name, which is what lets
		 * checkedConnections treat servers with identical settings as one.
		 */
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((connType == null) ? 0 : connType.hashCode());
			result = prime * result + ((host == null) ? 0 : host.hashCode());
			result = prime * result + ((port == null) ? 0 : port.hashCode());
			result = prime * result + ((user == null) ? 0 : user.hashCode());
			result = prime * result + ((password == null) ? 0 : password.hashCode());
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			
			ServerConnection other = (ServerConnection)obj;

			return eq(connType, other.connType) &&
				   eq(host, other.host) &&
				   eq(port, other.port)	&&
				   eq(user, other.user) &&
				   eq(password, other.password);
		}
		private boolean eq(String s1, String s2) {
			return s1 == s2 || (s1 != null && s1.equals(s2));
		}
		/**
		 * The password is not included.
		 */
		public String toString() {
			return "Server " +  name.getFullName() + 
				   " Host: " + host + 
				   " Port: " + port + 
				   " User: " + user + 
				   " Connection type: " + connType;
		}
		
	}

	/**
	 * Extracts CheckConnection.py into the temporary prepare directory unless a file is already
	 * there. Then, for each server whose type is not NONE and that passes launchChecker, runs it
	 * through wsadmin without backup or extra arguments. The first connection that does not print
	 * ITCAM-SUCCESS throws; connections already in checkedConnections are skipped.
	 */
	public static void checkServerConnections(UpdateContext updateContext,  ILaunchChecker launchChecker) throws UpdateException {
		String SCRIPT_FILE = "CheckConnection.py"; 
		UpdateFileService fs = updateContext.getFileService();

		String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
		
		String scriptFile = prepareDirSp + SCRIPT_FILE;  
		if (!new File(scriptFile).isFile()) {
			fs.extractResource(Dc.class,
					           SCRIPT_FILE,
					           scriptFile);
		}
		
		Server[] servers = getServers(updateContext);
		for (int i = 0; i < servers.length; i++){
			Server server = servers[i];
			ServerConnection serverConn = new ServerConnection(updateContext, server);
			if (!serverConn.getConnType().equalsIgnoreCase("NONE")) {
				Properties props = server.getProperties();
				if (launchChecker.checkLaunch(props)) {
					if (serverConn.getConnType().equalsIgnoreCase("RMI")) {
						String sver =  props.getProperty("APPSERVER_VERSION", "");
						// An RMI connection with an APPSERVER_VERSION starting with 51 is refused
						// before its check script runs.
						if (sver.startsWith("51")) {
							throw new UpdateException("Please use SOAP connection with WAS " +
										sver + " ND instead of RMI.");
						}
					}
					if (!checkedConnections.contains(serverConn)) {
						logger.info("Start checking connection: " + serverConn.toString());
						ScriptCmdResult res = runJaclForSingleServer(updateContext, server, serverConn, scriptFile, new GetArgsField(new ArrayList()), false, null);
						
						CommandResult result = res.result;
						
						if (!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false)){
						    // Shown as c1/n1/s1 for a full name c1.n1.s1.
						    String fname = new ServerFullName(server).getFullName().replace('.', '/'); 
							String msg = "Error running commands with wsadmin. Command: " +
										 res.command +
										 ". Please check wsadmin connectivity for server: " + fname; 
							throw new UpdateException(msg);

						}
						logger.info("Checking connection finished successfully for " + serverConn.toString());
						// do not check same connection again
						checkedConnections.add(serverConn);
					}
				}
			}
		}
	}
	
	/*Execute script passed in jacl parameter for single server
	 * */
	@SuppressWarnings("unchecked")
	private static ScriptCmdResult runJaclForSingleServer(UpdateContext updateContext, Server server, ServerConnection serverConn,  String jacl, GetArgs args, boolean needBackup, String actionDir) throws UpdateException{
		// The runJacl paths pass null, so the connection is resolved anew for each script run.
		if (serverConn == null) {
			serverConn = new ServerConnection(updateContext, server);
		}
   		
		String was_home = trimDoubleQuotes(server.getProperties().getProperty("WAS_HOME"));
		String ws_admin = was_home + File.separator + "bin" + File.separator + "wsadmin" + OsUtils.getWasShellExt();
		// Resulting order: wsadmin -conntype T [-host H] [-port P] [-user U] [-password W] [-lang
		// jython] -f script node server [backupFile] extraArgs; flags whose values are empty or
		// blank are left out.
		ArrayList cmd = new ArrayList();
		cmd.add(ws_admin);
		cmd.add("-conntype");
		cmd.add(serverConn.getConnType());
		String dmgr_host = serverConn.getHost();
		String dmgr_port = serverConn.getPort();
		String user = serverConn.getUser();
		String password = serverConn.getPassword();
		ServerFullName sname = serverConn.getName(); 
		
		if (dmgr_host != null && dmgr_host.trim().length() > 0 ) {
			cmd.add("-host");
			cmd.add(dmgr_host);
		}
		if (dmgr_port != null && dmgr_port.trim().length() > 0 ) {
			cmd.add("-port");
			cmd.add(dmgr_port);
		}
		if (user != null && user.trim().length() > 0 ) {
			cmd.add("-user");
			cmd.add(user);
		}
		if (password != null && password.trim().length() > 0 ) {
			cmd.add("-password");
			cmd.add(new CmdArg(password, true));
		}
		// Only a .py file name switches wsadmin to Jython; any other script runs in wsadmin's
		// default language.
		if (jacl.endsWith(".py")) {
			cmd.add("-lang"); 
			cmd.add("jython");
		}
		cmd.add("-f");
		cmd.add(jacl);
		cmd.add(sname.getNode());
		cmd.add(sname.getServer());
		if (needBackup) {
			// Example: full name my cell.n1.s1 gives backup.my_cell.n1.s1.txt; slashes, spaces and
			// braces become underscores.
			String name = "backup." + sname.getFullName() + ".txt";
			name = name.replace('/', '_');
			name = name.replace(' ', '_');
			// wsadmin does not accept { and } in the file name
			name = name.replace('{', '_');
			name = name.replace('}', '_');
			String backupFile = actionDir + "/" + name;
			// Backslashes become forward slashes across the whole path, including the action
			// directory. The same string goes to wsadmin and is stored on the server for runJacl
			// to stamp.
			backupFile = backupFile.replace('\\', '/');
			
			cmd.add(backupFile);
			server.setBackupFile(backupFile); 
		}

		// Extra arguments go last, so node, server and the backup file keep fixed positions for
		// the script.
		cmd.addAll(args.getArgs(server));

		ScriptCmdResult res = new ScriptCmdResult();
		res.command = cmd.toString();
		
		// Wait for scripts to execute up to half an hour
		res.result = OsUtils.runCommand(cmd, 1000L * 60L * 30L, null);
		
		return res;
	}
}

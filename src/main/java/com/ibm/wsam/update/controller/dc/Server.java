package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.utils.FileUtils;
import com.ibm.wsam.update.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Application server data collector configuration, cached by server ID.
 *
 */
public class Server implements Serializable {
	private static final long serialVersionUID = -8120758943430899516L;
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)15   1.3.1.16   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/Server.java, am_installer, itcam_wr_7102 5/12/10 17:34:16\n\n"; //$NON-NLS-1$
    public static final String ID = "@(#)15   1.3.1.16   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/Server.java, am_installer, itcam_wr_7102 5/12/10 17:34:16"; //$NON-NLS-1$
    public static final String MAINT = "@(#) "; //$NON-NLS-1$
	
	private static final Logger logger = Logger.get(Server.class);
	
	private static final String DC_INPUT = "dcInput.txt";
	private static final String DC_CONFIG = "config.xml";
	
	/**
	 * The server properties ("dcInput.txt") object.
	 */
	private Properties properties;
	
	/**
	 * The server previous properties ("dcInput.txt") before any migrates. 
	 */
	private Properties previousProperties;
	
	/**
	 * The contents of the server DC configuration ("config.xml") file.
	 */
	private String configXMLContent;
	
	private String backupFile;
	
	/**
	 * The location of the server config files ("dcInput.txt" and "config.xml")  
	 */
	private String configPath;
	
	private String serverId; 
	
	private String version;
	
	private String connType = "NONE";
	
	/* manage conn information */
	
	private String host;
	private String port;
	private String user;
	private String password;
	private boolean isND;
	
	/**
	 * The property values were changed and properties and config files
	 * should be updated before continue.
	 * 
	 * Used in {@code save()} operation. Set by the {@code migrateTo()}
	 * and reset by {@code revert()} operation.
	 */
	private boolean pendingMigrates;
	
	/**
	 * Instances are cached by APP_SERVER_ID. Once an ID is present, create returns the stored
	 * instance and ignores the properties and path passed in. The entry must be removed before a
	 * changed configuration can take effect.
	 */
	private static HashMap servers = new HashMap();
	
	/**
	 * This keeps one instance per server ID across serialization. If the ID is already cached, the
	 * deserialized state is dropped in favour of the cached object; otherwise the new object is
	 * registered.
	 */
	protected Object readResolve(){
		Server server = (Server)servers.get(serverId);
		if(server == null){
			servers.put(serverId, this);
			server = this;
		}
		return server;
	}
	
	
	/**
	 * Creates an instance or provides one from repository if it was already created.
	 * Sets the {@code properties} field with input {@code Properties} object.
	 * 
	 * @param props the server properties (dcInput.txt) 
	 *        content as a {@code Properties} object.
	 * @param configPath the path which holds server config files
	 *        (dcInput.txt and config.xml)
	 * @return the instance
	 */
	public static Server create(Properties props, String configPath){
		// A missing APP_SERVER_ID yields a null key, which HashMap accepts, so all such servers
		// share one cache entry.
		String sid = props.getProperty(DcProperties.APP_SERVER_ID);
		Server server = (Server)servers.get(sid);
		if(server == null){
			server = new Server(props, configPath);
			servers.put(sid, server);
		}
		return server;
	}

	
	public static Server create(DcProperties dcProps){
		String sid = dcProps.getAppServerId();
		Server server = (Server) servers.get(sid);
		if( server == null ) {
		    server = new Server( dcProps );
		    servers.put( sid, server );
		}
		return server;
	}

	static void clearCache() {
		servers.clear();
	}
	
	/**
	 * Constructs the application server instance with specified properties
	 * and servers config location.  
	 *  
	 * @param props
	 * @param config
	 */
	private Server(Properties props, String config) {
		this.properties = props;
		this.configPath = config;
		initConnection();
		this.version = DCVersion.getDefDCVersion();
		backupFile = "";
		serverId = props.getProperty(DcProperties.APP_SERVER_ID);
		loadConfigXMLContent();
	}
	
	/**
	 * loadProperties reads dcInput.txt into the same Properties object the DcProperties holds, so
	 * values from the file overwrite the caller's entries. If CONFIG_FILE_DIR is unset, the path
	 * becomes "null/dcInput.txt" and the load fails with only a log entry. The connection fields
	 * then keep their defaults: type "NONE", not ND, and no user or password.
	 */
	private Server( DcProperties dcProps ) {
	    backupFile = "";//$NON-NLS-1$
	    properties = dcProps.getProperties();
	    serverId = dcProps.getAppServerId();
	    String dcHome = dcProps.getDcHome();
	    this.version = DCVersion.getDCVersion( dcHome );
		this.configPath = dcProps.getConfigFileDir();
		loadProperties();
		loadConfigXMLContent();
	}	
	
	/**
	 * Gets the backup file path.
	 * 
	 * @return the backup file path
	 */
	public String getBackupFile() {
		return backupFile;
	}

	/**
	 * Sets the backup file path.
	 * 
	 * @param backUpFile the backup file path
	 */
	public void setBackupFile(String backUpFile) {
		this.backupFile = backUpFile;
	}

	/**
	 * Gets the application server ID.
	 * 
	 * @return the application server ID.
	 */
	public String getServerId() {
		return serverId;
	}
	
	/**
	 * Gets the path which holds the DC configuration files for the application server.
	 * 
	 * @return the path
	 */
	public String getConfigPath() {
		return configPath;
	}

	/**
	 * Gets the runtime path
	 * @return
	 */
	public String getRuntime() {
		return properties.getProperty(DcProperties.RUNTIME_DIR);
	}

	/**
	 * Sets the runtime
	 * @param runtime
	 */
	public void setRuntime(String runtime) {
		this.properties.setProperty(DcProperties.RUNTIME_DIR, runtime);
	}

	/**
	 * Gets the path of DC_HOME 
	 * @return
	 */
	public String getDcHome() {
		return properties.getProperty(DcProperties.DC_HOME);
	}

	/**
	 * Sets the path of DC_HOME 
	 * @param dcHome
	 */
	public void setDcHome(String dcHome) {
		this.properties.setProperty(DcProperties.DC_HOME, dcHome);
	}

	/**
	 * Gets the version of the application server data collector version. 
	 * @return
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Migrates this Server configuration to match the input one.
	 * 
	 * @param props the {@code Properties} as contained in server dcInput.txt
	 *        configuration file.
	 */
	public void migrateTo(Properties props){
		// Only one earlier set is kept. If migrateTo is called twice without revert, revert
		// restores the first migrated set, not the original. Connection fields are not re-read
		// from the new properties.
		previousProperties = properties;
		properties = props;
		pendingMigrates = true;
	}
	
	/**
	 * Reverts this server to previous configuration to cancel migrate
	 * process.
	 */
	public void revert(){
		// This is meaningful only after migrateTo. Before that call previousProperties is null,
		// and properties would become null too.
		properties = previousProperties;
		pendingMigrates = false;
	}
	
	/**
	 * Gets a server property with specified key. 
	 * @param key the property key 
	 * @return the property or {@code null} if not found.
	 */
	public String getProperty(String key){
		return properties.getProperty(key);
	}

	/**
	 * Gets a the value of a server property in previous configuration
	 *  with specified key. 
	 * @param key the property key 
	 * @return the property or {@code null} if not found.
	 */
	public String getPreviousProperty(String key){
		// This needs a prior migrateTo, because previousProperties is null until then.
		return previousProperties.getProperty(key);
	}
	
	/**
	 * Gets server properties as a java {@code Properties} object.
	 * 
	 * @return The server properties object 
	 */
	public Properties getProperties() {
		return properties;
	}

	private void initConnection() {		
		// Any non-empty WS_CONNECT_TYPE counts as ND, whatever its value. Host and port are never
		// read from the properties; they are set only through the setters.
		String connectionType = StringUtil.trimDoubleQuotes(getProperty("WS_CONNECT_TYPE"));
		this.user = StringUtil.trimDoubleQuotes(getProperty("WS_USER"));
		this.password = StringUtil.trimDoubleQuotes(getProperty("WS_PASSWORD"));
		
		if(connectionType == null || connectionType.length() == 0) {
			connType = "NONE";
			isND = false;
		} else {
			connType = connectionType;
			isND = true;
		}
	}


	public boolean isND() {
		return isND;
	}

	public String getConnType() {
		return connType;
	}

	public void setConnType(String connType) {
		this.connType = connType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	

	/**
	 * Loads the server properties from DC config file.
	 */
	private void loadProperties(){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configPath+"/"+DC_INPUT);
			this.properties.load(fis);
			// Connection data is read only after a successful load, so it reflects the file's
			// values.
			this.initConnection();
		} catch (IOException e) {
			logger.error("Error while loading properties from file.");
		}finally{
			if (fis !=null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.error(e.getMessage(),e);
				}				
			}
		}
	}
	
	/**
	 * Loads the contents of the server configuration file.
	 */
	private void loadConfigXMLContent(){
		// On OS/400 the content stays null. saveConfigXML skips that platform as well, so the null
		// is never written.
		if (!OsUtils.isOS400()) {
			try {
				configXMLContent = FileUtils.read(new File(configPath+"/"+DC_CONFIG));
			} catch (UpdateException e) {
				logger.error("Error while loading information from config.xml file.", e);
			}	
		}
	}

	/**
	 * Saves the current server properties to another location.
	 * 
	 * @param oldDCConfig the path to where application server configuration files should be saved
	 */
	public void saveOld( String oldDCConfig ) {
		saveOldProperties(oldDCConfig);
	}
	

	/**
	 * Updates if necessary the configuration files of the server.
	 */
	public void save() {
		// This writes nothing unless migrateTo ran after the last successful properties write.
		// Failures are logged, not thrown. config.xml is still written if dcInput.txt failed, and
		// in that case the pending flag stays set.
		if(pendingMigrates){
			saveProperties();
			saveConfigXML();
		}
	}

	/**
	 * Saves the dcProperties into dcInput.txt file.
	 */
	private void saveProperties(){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configPath+"/"+DC_INPUT);
			// Properties.store writes a date comment line even when the comment is null. Comments
			// in the original file are not kept.
			this.properties.store(fos, null);
			pendingMigrates = false;
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		}finally{
			if (fos !=null) {
				try {
					fos.close();
				} catch (IOException e) {
				}				
			}
		}		
	}
	
	/**
	 * Saves the current properties into dcInput.txt under the given path.
	 * 
	 * @param configOldPath the path where the properties will be saved.
	 */
	private void saveOldProperties(String configOldPath){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configOldPath+"/"+DC_INPUT);
			this.properties.store(fos, null);
			// This also clears pendingMigrates, so calling saveOld after migrateTo makes a later
			// save write nothing.
			pendingMigrates = false;
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		}finally{
			if (fos !=null) {
				try {
					fos.close();
				} catch (IOException e) {
				}				
			}
		}		
	}	
	
	/**
	 * Saves the ITCAMDCHOME information into config.xml file.
	 */
	private void saveConfigXML(){
		if (!OsUtils.isOS400()) {
			// previousProperties is set at this point, because this method is reached only through
			// save after migrateTo.
			String oldDCPath = previousProperties.getProperty(DcProperties.ITCAMDCHOME);
			String newDCPath = properties.getProperty(DcProperties.ITCAMDCHOME);
			configXMLContent = StringUtil.replacePath(configXMLContent, oldDCPath, newDCPath);
			try {
				FileUtils.save(new File(configPath+"/"+DC_CONFIG), configXMLContent, true);
			} catch (UpdateException e) {
				logger.error("Error while saving information to config.xml file.", e);
			}	
		}
	}
	
	/**
	 * Updates the properties in the role of another server.
	 * The paths are replaced with the equivalent paths for the other server.
	 *  
	 * @param props the properties to update. 
	 * @param targetDCPath the DC path replacing the current DC_HOME path.
	 */
	public static void updateProperties(Properties props, String targetDCPath){
		Enumeration e = props.propertyNames();
		// This is read once before the loop, so DC_HOME itself is rewritten as well while matching
		// still uses the original path.
		String oldDCPath = props.getProperty(DcProperties.DC_HOME);
		// binarySearch needs a sorted array, so any entry added here must keep the array in sorted
		// order.
		String [] constProps = {DcProperties.CONFIG_FILE_DIR};
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			if (Arrays.binarySearch(constProps, key)>=0){
				logger.warn("Skiping update for constant property: {0}", key);
				continue;
			}
			String value = props.getProperty(key);
			value = StringUtil.replacePath(value, oldDCPath, targetDCPath);
			props.setProperty(key, value);
		}
	}
	
	/**
	 * Keeps in the cache only the servers whose runtime still holds dc.java.properties.
	 */
	public static void cleanRemoved(){
		HashMap newServers = new HashMap();
		Iterator iter = servers.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry)iter.next();
			Server server = (Server)e.getValue();
			// A server without RUNTIME_DIR gives a null parent, and File then resolves
			// dc.java.properties against the working directory.
			if (new File(server.getRuntime(), "dc.java.properties").exists()){
				newServers.put(e.getKey(), server) ;
			}
		}
		servers = newServers;
	}
}

package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.common.xml.XML2Object;
import com.ibm.wsam.common.xml.XML2ObjectException;
import com.ibm.wsam.update.controller.dc.AS400Wrapper;
import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents information about the servers (instances of 
 * application server) configured for DC monitoring. <br/>
 * This configuration information is passed to DC Controller as a parameter
 * and contains: <br/>
 * - settings of DC and of the environment; e.g. paths to WAS, DC instance, etc. <br/>
 * - server-specific settings that have to be used for DC executions: number of
 * and paths to the user-initiated traces.
 * 
 * @see Server
 */
public class ConfiguredServers implements Serializable
{
	private static final long serialVersionUID = 5912815015604032683L;
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-C02\n\n(C) Copyright IBM Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)25 1.14 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServers.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 10:00:12\n\n";
	public static final String ID = "@(#)25 1.14 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServers.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 10:00:12";
	public static final String MAINT = "@(#) PM66247 ";
	private static Logger logger = Logger.get(ConfiguredServers.class);
	private static final char FSEP = File.separatorChar;
	private ConfiguredServersDefinition configServersDef;
	private ConfiguredServersDefinition oldConfigServersDef;
	private List serverList = new ArrayList();
	private List oldServerList = new ArrayList();
	/** Classpath resource name of the DTD for the configuration file. */
	protected static final String VALIDATE_RESOURCE_NAME =
		"com/ibm/wsam/update/controller/dc/config/configuredServers.dtd";

	/** Creates new Configured servers object. */
	public ConfiguredServers() 
	{
		// Both definitions start empty, so writing either one before any read produces a document
		// holding only one default vendor element.
		configServersDef = new ConfiguredServersDefinition();
		oldConfigServersDef = new ConfiguredServersDefinition();
	}

	/** Reads the server configuration from an XML file. 
	  * @param configServersFileName the XML-file fully qualified name */
	public void readFromXml (String configServersFileName) throws UpdateException
	{
		// The definition is replaced before parsing, but serverList is cleared only after parsing
		// and extraction succeed. On failure the previous Server objects stay listed while the
		// definition is the new empty one.
		configServersDef = new ConfiguredServersDefinition();
		try
		{
			logger.debug("Constructing configured servers object from {0}", configServersFileName);
			XML2Object.convert (configServersFileName, configServersDef);
			logger.debug("Object obtained:\n {0}", configServersDef.toString());
		} 
		catch (XML2ObjectException e)
		{
			throw new UpdateException ("Failed to parse file {0}: {1}", configServersFileName, e);
		}
		// Extraction validates every instance and throws UpdateException if a node lacks
		// CONFIG_FILE_STORE_DIR, WAS_BASEDIR or DC_HOME.
		List propsList = configServersDef.extractDcProps();
		serverList.clear();
		for (Iterator iter = propsList.iterator(); iter.hasNext();)
		{
			DcProperties props = (DcProperties) iter.next();
			serverList.add(Server.create(props));
		}
	}
	
	/** Reads the old server configuration from an XML file. 
	  * @param configServersFileName the XML-file fully qualified name */
	public void readFromOldXml (String configServersFileName) throws UpdateException
	{
		// Same order as readFromXml, applied to the old definition and oldServerList.
		oldConfigServersDef = new ConfiguredServersDefinition();
		try
		{
			logger.debug("Constructing configured servers object from {0}", configServersFileName);
			XML2Object.convert (configServersFileName, oldConfigServersDef);
			logger.debug("Object obtained:\n {0}", oldConfigServersDef.toString());
		} 
		catch (XML2ObjectException e)
		{
			throw new UpdateException ("Failed to parse file {0}: {1}", configServersFileName, e);
		}
		List propsList = oldConfigServersDef.extractDcProps();
		oldServerList.clear();
		for (Iterator iter = propsList.iterator(); iter.hasNext();)
		{
			DcProperties props = (DcProperties) iter.next();
			oldServerList.add(Server.create(props));
		}
	}
	
	/** Reads the server configuration from an XML file in iSeries system. 
	  * @param configServersFileName the XML-file fully qualified name */
	public void readFromi5Xml (String configServersFileName, AS400Wrapper as400Wrapper) throws UpdateException
	{
		configServersDef = new ConfiguredServersDefinition();
		// Backslashes become forward slashes before the path reaches the iSeries conversion, e.g.
		// "dir\cfg.xml" becomes "dir/cfg.xml". The normalized name is also the one logged and
		// reported.
		String normFileName = configServersFileName.replace('\\','/');
		try
		{
			logger.debug("Constructing configured servers object from {0}", normFileName);
			XML2Object.i5convert (normFileName, configServersDef, as400Wrapper.getAs400());
			logger.debug("Object obtained:\n {0}", configServersDef.toString());
		} 
		catch (XML2ObjectException e)
		{
			throw new UpdateException ("Failed to parse file {0}: {1}", normFileName, e);
		}
		List propsList = configServersDef.extractDcProps();
		serverList.clear();
		for (Iterator iter = propsList.iterator(); iter.hasNext();)
		{
			DcProperties props = (DcProperties) iter.next();
			serverList.add(Server.create(props));
		}
	}
	
	/** Adds a server to the configuration definition object. 
	  * Note that the added server is not automatically written to the
	  * configuration file; to do this, call writeToXml() after addServer(). */
	public void addServer (DcProperties dcProps) throws UpdateException
	{
		String serverPlatform = "was";
		String propsFileName = dcProps.getConfigFileDir() + "/" + "dcInput.txt";
		// dcInput.txt in the configuration directory is loaded into dcProps before the node
		// properties and WS_SERVER_KEY are read from it.
		dcProps.loadAll (propsFileName);
			
		// extract subnode properties		
		NodeProperties nodeProps = new NodeProperties (dcProps);
		// The NodeProperties constructor has already validated the three directories, so a missing
		// one throws before the definition or serverList is touched.
		String id = dcProps.getProperties().getProperty("WS_SERVER_KEY");
		InstanceDefinition instanceDef = new InstanceDefinition (id, nodeProps);

		// extract vendor node
		ArrayList vendors = configServersDef.getVendorList();
		// vendors is the definition's own list, so adding a vendor below changes the definition in
		// place. Only the first vendor of type "was" receives the instance.
		ArrayList instanceList = null;
		for (Iterator iter = vendors.iterator(); iter.hasNext();)
		{
			VendorDefinition vendorDef = (VendorDefinition) iter.next();
			if (vendorDef.getServerType().equals(serverPlatform))
			{
				instanceList = vendorDef.getInstanceList();
				break;
			}
		}
		if (instanceList == null)
		{
			instanceList = new ArrayList();
			// The new vendor keeps a reference to instanceList, so the add below also lands in
			// that vendor.
			vendors.add(new VendorDefinition(serverPlatform, instanceList));
		}
		instanceList.add(instanceDef);
		
		serverList.add(Server.create(dcProps));
	}
	
	/** Adds a server to the configuration definition object. 
	  * Note that the added server is not automatically written to the
	  * configuration file; to do this, call writeToXml() after addServer(). */
	public void addServer (DcProperties dcProps, AS400Wrapper as400Wrapper) throws UpdateException
	{
		String serverPlatform = "was";
		String propsFileName = dcProps.getConfigFileDir() + "/" + "dcInput.txt";
		// Same steps as the other addServer, but dcInput.txt is read through the iSeries wrapper.
		dcProps.loadAll (propsFileName, as400Wrapper);
			
		// extract subnode properties		
		NodeProperties nodeProps = new NodeProperties (dcProps);
		String id = dcProps.getProperties().getProperty("WS_SERVER_KEY");
		InstanceDefinition instanceDef = new InstanceDefinition (id, nodeProps);

		// extract vendor node
		ArrayList vendors = configServersDef.getVendorList();
		ArrayList instanceList = null;
		for (Iterator iter = vendors.iterator(); iter.hasNext();)
		{
			VendorDefinition vendorDef = (VendorDefinition) iter.next();
			if (vendorDef.getServerType().equals(serverPlatform))
			{
				instanceList = vendorDef.getInstanceList();
				break;
			}
		}
		if (instanceList == null)
		{
			instanceList = new ArrayList();
			vendors.add(new VendorDefinition(serverPlatform, instanceList));
		}
		instanceList.add(instanceDef);
		
		serverList.add(Server.create(dcProps));
	}
	
	/** Returns the list of servers read from config file.<br/>
	  * Each element of the list is a Server object.
	  * @return a java.util.List object */
	public List getServers()
	{
		// The internal list itself is returned, so changes made by the caller alter this object.
		return serverList;
	}
	
	/** Returns the list of servers read from the old config file.<br/>
	  * Each element of the list is a Server object.
	  * @return a java.util.List object */
	public List getOldServers()
	{
		return oldServerList;
	}

	/** Writes configuration information from the internal structure(ConfiguredServersDefinition object)
	  * into the file (in XML format). */
	public void writeToXml (String filePath) throws UpdateException
	{
		try
		{
			// PrintStream does not throw IOException from print or close. checkError after close
			// reports any such failure, and the catch also covers a file that cannot be opened.
			PrintStream file = new PrintStream (new FileOutputStream(filePath));
			file.print(configServersDef.toXml());
			file.close();
			if (file.checkError())
			{
				throw new IOException("write error");
			}
		}
		catch (IOException e) // file not found
		{
			throw new UpdateException("Failed to write the file {0}: {1}", filePath, e);
		}
	}
	
	/** Writes configuration information from the internal structure(ConfiguredServersDefinition object)
	  * into the file (in XML format) on the iSeries system. */
	public void writeToi5Xml (String filePath, AS400Wrapper as400Wrapper) throws UpdateException
	{
		as400Wrapper.writeToi5Xml(filePath, configServersDef);
	}
	
	/** Writes configuration information from the old structure(ConfiguredServersDefinition object)
	  * into the file (in XML format). */
	public void writeToOldXml (String filePath) throws UpdateException
	{
		try
		{
			// As in writeToXml, checkError after close turns a write failure that PrintStream
			// swallowed into an IOException.
			PrintStream file = new PrintStream (new FileOutputStream(filePath));
			file.print(oldConfigServersDef.toXml());
			file.close();
			if (file.checkError())
			{
				throw new IOException("write error");
			}
		}
		catch (IOException e) // file not found
		{
			throw new UpdateException("Failed to write the file {0}: {1}", filePath, e);
		}
	}

	/** Deletes a server from the list of servers. 
	  * Note that the deletion is not automatically written to the
	  * configuration file; to do this, call writeToXml() after delServer(). */
	public boolean delServer (String name)
	{
		for (Iterator iter = serverList.iterator(); iter.hasNext();)
		{
			Server server = (Server) iter.next();
			// Servers are matched by their RUNTIME_NAME property, and only the first match is
			// removed from the list.
			if (server.getProperty("RUNTIME_NAME").equals (name))
			{
				// Returning right after the removal keeps the iterator from advancing over the
				// modified list, which would throw ConcurrentModificationException.
				serverList.remove(server);
				delInstance(configServersDef, server);
				return true;
			}
		}
		return false;
	}
	
	/** Deletes a server from the list of old servers. 
	  * Note that the deletion is not automatically written to the
	  * configuration file; to do this, call writeToOldXml() after delOldServer(). */
	public boolean delOldServer (String name)
	{
		for (Iterator iter = oldServerList.iterator(); iter.hasNext();)
		{
			Server server = (Server) iter.next();
			// Same matching and early return as delServer, applied to the old list and the old
			// definition.
			if (server.getProperty("RUNTIME_NAME").equals (name))
			{
				oldServerList.remove(server);
				delInstance(oldConfigServersDef, server);
				return true;
			}
		}
		return false;
	}

	/** Deletes from a definition object the instance of a server, the one with the server's configuration directory. */
	private static void delInstance (ConfiguredServersDefinition def, Server server)
	{
		// Every instance in every vendor whose configuration directory equals the server's config
		// path is removed, not just the first. Removal goes through the iterator so the loop stays
		// valid.
		for (Iterator iter = def.getVendorList().iterator(); iter.hasNext();)
		{
			VendorDefinition vendorDef = (VendorDefinition) iter.next();
			for (Iterator instIter = vendorDef.getInstanceList().iterator(); instIter.hasNext();)
			{
				if (server.getConfigPath().equals(((InstanceDefinition) instIter.next()).getConfigFileDir()))
				{
					instIter.remove();
				}
			}
		}
	}

	/** Returns a debug-type string object containing the properties as name=value pairs. */
	public String toString()
	{
		// Only the current definition is shown; the old one is not included.
		return configServersDef.toString();
	}
}

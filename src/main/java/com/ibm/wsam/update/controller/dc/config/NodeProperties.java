package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

/**
 * This class represents the configuration definition for specifying important
 * directories located on the node.
 */
public class NodeProperties implements Serializable
{
	private static final long serialVersionUID = 1486620082690760743L;
	private static final String CONFIG_FILE_STORE_DIR = "CONFIG_FILE_STORE_DIR";
	private static final String WAS_BASEDIR = "WAS_BASEDIR";
	private static final String DC_HOME = "DC_HOME";
	// mandatory properties (obtained from xml file):
	private String wasBaseDir;
	private String dcHome;
	private String configFileDir;

	public NodeProperties()
	{
	}

	/** Creates a subnode properties object based on DC properties object. 
	  * This constructor is used by addServer method. */
	public NodeProperties(DcProperties dcProps) throws UpdateException
	{
		wasBaseDir = dcProps.getWasBaseDir();
		dcHome = dcProps.getDcHome();
		configFileDir = dcProps.getConfigFileDir();
		// Construction fails with UpdateException if dcProps lacks any of the three directories.
		validate();
	}

	/** Reserved for serialization */
	public void addProperty (String prop)
	{
		if (prop.startsWith(CONFIG_FILE_STORE_DIR))
		{
			// The key and the one character after it, normally "=", are skipped, so
			// "DC_HOME=/opt/dc" yields "/opt/dc". Strings starting with none of the three keys are
			// ignored, and a later string for the same key overwrites the earlier one.
			configFileDir = prop.substring(CONFIG_FILE_STORE_DIR.length()+1);
		}
		else if (prop.startsWith(WAS_BASEDIR))
		{
			wasBaseDir = prop.substring(WAS_BASEDIR.length()+1);
		}
		else if (prop.startsWith(DC_HOME))
		{
			dcHome = prop.substring(DC_HOME.length()+1);
		}
	}

	/** Returns "wasBaseDir" property of a WAS node */
	public String getWasBaseDir()
	{
		return wasBaseDir; 
	}
	
	/** Returns the DC_HOME property of a WAS node */
	public String getDcDir()
	{
		return dcHome;
	}
	
	/** Returns the CONFIG_FILE_STORE_DIR property of a WAS node. */
	public String getConfigFileDir()
	{
		return configFileDir; 
	}
	
	/** Checks whether a subnode has all necessary properties. */
	public void validate() throws UpdateException
	{
		// Checked in this order, so only the first missing property is reported.
		if (configFileDir == null)
		{
			throw new UpdateException("Node property {0} is missed",
				CONFIG_FILE_STORE_DIR);
		}
		if (wasBaseDir == null)
		{
			throw new UpdateException("Node property {0} is missed",
				WAS_BASEDIR);
		}		
		if (dcHome == null)
		{
			throw new UpdateException("Node property {0} is missed",
				DC_HOME);
		}		
	}

	/** Returns a debug-type string object containing the properties as name=value pairs. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(WAS_BASEDIR + "=" + wasBaseDir + '\n');
		sb.append(CONFIG_FILE_STORE_DIR + "=" + configFileDir + '\n');
		sb.append(DC_HOME + "=" + dcHome + '\n');
		return sb.toString();
	}

	/** Returns an XML string representing this object. */
	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		// Each value is written as KEY=value, the form addProperty parses back. Values are
		// XML-escaped, and the order WAS_BASEDIR, CONFIG_FILE_STORE_DIR, DC_HOME is fixed.
		sb.append("<node>");
		sb.append(WAS_BASEDIR).append('=').append(InstanceDefinition.escape(wasBaseDir));
		sb.append("</node>\n");
		sb.append("<node>");
		sb.append(CONFIG_FILE_STORE_DIR).append('=').append(InstanceDefinition.escape(configFileDir));
		sb.append("</node>\n");
		sb.append("<node>");
		sb.append(DC_HOME).append('=').append(InstanceDefinition.escape(dcHome));
		sb.append("</node>\n");
		return sb.toString();
    }

}

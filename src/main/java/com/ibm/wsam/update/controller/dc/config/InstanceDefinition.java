package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.Serializable;

/**
 * This class represents the configuration for specifying a server instance. 
 <math> I = (id, nodeProps)
   	id - string. Id of the server instance
   	nodeProps - the instance's node properties
    </math>
 */
public class InstanceDefinition implements Serializable
{
	private static final long serialVersionUID = -7576503863405643931L;
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)28   1.5   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/InstanceDefinition.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/23/10 06:50:49\n\n";
	public static final String ID = "@(#)28   1.5   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/InstanceDefinition.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/23/10 06:50:49";
	public static final String MAINT = "@(#) ";
	private static final String FSEP = File.separator;
	private String id;
	/**
	 * Initialized here so setNode can add node strings to an instance built with the no-argument
	 * constructor.
	 */
	private NodeProperties nodeProps = new NodeProperties();
	
	/** Internal class name for serialization. */
	public static final String idClassName = String.class.getName();
	/** Internal class name for serialization. */
	public static final String nodeClassName = String.class.getName();
	
	public InstanceDefinition()
	{
	}

	/** Creates a component. 
	  * @param nodeProps the node properties of the instance */
	public InstanceDefinition(String id, NodeProperties nodeProps)
			throws UpdateException
	{
		this.id = id;
		this.nodeProps = nodeProps; 
	}

	/** Returns the id of the component instance. */
	public String getId()
	{
		return id; 
	}

	/** Reserved for serialization */
	public void setId(String id)
	{
		this.id = id;
	}

	/** Returns the CONFIG_FILE_STORE_DIR node property of the instance. */
	String getConfigFileDir()
	{
		// Package-private. ConfiguredServers compares this with a server's config path when
		// deleting instances.
		return nodeProps.getConfigFileDir();
	}

	/** Reserved for serialization */
	public void setNode (String nodeProperty)
	{
		// Each call passes one KEY=value node string. Keys other than the three directory keys are
		// ignored.
		nodeProps.addProperty (nodeProperty);
	}

	/** Validates the node properties and builds a DC properties object from them. */
	public DcProperties extractDcProps() throws UpdateException
	{
		DcProperties myProps = new DcProperties();
		// Validation runs first so the configuration directory is non-null before it is handed to
		// File.
		nodeProps.validate();
		// The full server id is the last path element of the configuration directory, e.g.
		// "/data/runtime/srv1" gives "srv1". The stored id becomes the app server id.
		String fullAppServerId = new File(nodeProps.getConfigFileDir()).getName(); // extracted from path
		myProps.setFullAppServerId(fullAppServerId);
		myProps.setAppServerId(id);
		myProps.setWasBaseDir(nodeProps.getWasBaseDir());
		myProps.setConfigFileDir(nodeProps.getConfigFileDir());
		myProps.setDcHome(nodeProps.getDcDir());
		return myProps;
	}

	/** Returns a debug-type string object containing the properties as name=value pairs. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Instance: " + id + '\n');
		sb.append(nodeProps.toString());
		return sb.toString();
	}
	
	/** Returns an XML string representing this object. */
	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<instance");
		// The id attribute is left out when the id is the empty string.
		if (!"".equals(id))
		{
			sb.append(" id=\"").append(escape(id)).append("\"");
		}
		sb.append(">\n");
		sb.append(nodeProps.toXml());
		sb.append("</instance>\n");
		return sb.toString();
    }

	/** Returns a value for the XML text, its markup characters escaped. */
	static String escape(String value)
	{
		// The ampersand must be replaced first; done later, it would re-escape the entities just
		// produced, so "<" would end as "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c". A
		// null value is written as the text null.
		return String.valueOf(value).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
			.replaceAll("\"", "&quot;");
	}
}

package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the configuration definition for specifying a vendor. 
 <math> Vendor = (serverType, instanceList)
   	serverType - string representing the type of vendor node.
   	instanceList - ArrayList of InstanceDefinition objects. Each one represents monitored
   		instance of this vendor
    </math>
*/
public class VendorDefinition implements Serializable
{
	private static final long serialVersionUID = 8044673667853001535L;
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)30   1.9   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/VendorDefinition.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/23/10 06:50:52\n\n";
	public static final String ID = "@(#)30   1.9   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/VendorDefinition.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/23/10 06:50:52";
	public static final String MAINT = "@(#) ";
	private String serverType;
	private ArrayList instanceList = new ArrayList();
	
	/** Internal class name for serialization. */
	public static final String serverTypeClassName = String.class.getName();
	/** Internal class name for serialization. */
	public static final String instanceClassName = InstanceDefinition.class.getName();
	
	/** Platform name for which vendor definition is constructed */
	public static final String DEFAULT_PLATFORM = "was";
	
	public VendorDefinition()
	{
		// The no-argument form gets the platform "was". ConfiguredServersDefinition writes such a
		// vendor when its list is empty.
		serverType = DEFAULT_PLATFORM;
	}
	
	/** Creates a component. 
	  * @param serverType Component type (server profile) 
	  * @param instanceList Instances of the component */
	public VendorDefinition(String serverType, ArrayList instanceList)
	{
		this.serverType = serverType;
		// The given list is kept, not copied, so later additions by the caller show up in this
		// vendor.
		this.instanceList = instanceList;
	}

	/** Returns the type of the component (e.g. component profile file) */
	public String getServerType()
	{
		return serverType;
	}

	/** Reserved for serialization */
	public void setServerType(String serverType)
	{
		this.serverType = serverType;
	}

	/** Returns the array of component instances */
	public ArrayList getInstanceList()
	{
		// The live list is returned, and ConfiguredServers removes instances from it through its
		// iterator.
		return instanceList;
	}

	/** Reserved for serialization */
	public void setInstanceList(ArrayList instanceList)
	{
		this.instanceList = instanceList;
	}
	
	/** Reserved for serialization */
	public void setSubnode (String subnode)
	{
		;
	}
	
	/** Extract all instances properties and runtime-specific information */
	public List extractDcProps() throws UpdateException
	{
		List propsList = new ArrayList();
		// properties common for all instances
		DcProperties myProps = new DcProperties();

		// One shared object carries the vendor-wide platform setting.
		myProps.setPlatform (serverType);
		for (Iterator iter = instanceList.iterator(); iter.hasNext();)
		{
			InstanceDefinition instance = (InstanceDefinition) iter.next();
			// Instance order is preserved. The first instance that fails validation aborts
			// extraction for the whole vendor.
			propsList.add(instance.extractDcProps());
		}
		// The shared properties are merged into each instance's object only after it is built, so
		// every entry from this vendor carries serverType as its platform.
		for (Iterator propsIter = propsList.iterator(); propsIter.hasNext();)
		{
			DcProperties props = (DcProperties) propsIter.next();
			props.putAll (myProps);
		}
		return propsList;
	}

	/** Returns a debug-type string object containing the properties as name=value pairs. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\nVendor server type: " + serverType + "\n\n");
		for (Iterator iter = instanceList.iterator(); iter.hasNext();)
		{
			InstanceDefinition instance = (InstanceDefinition) iter.next();
			sb.append(instance.toString());
			sb.append('\n');
		}
		return sb.toString();
	}
	
	/** Returns an XML string representing this object. */
	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		// The nodeDefine block with its fixed subnode text is written for every vendor, ahead of
		// its instances.
		sb.append("<vendor serverType=\"" + serverType + "\"> <nodeDefine><subnode>$(xxx)</subnode></nodeDefine>\n");
		for (Iterator iter = instanceList.iterator(); iter.hasNext();)
		{
			InstanceDefinition instance = (InstanceDefinition) iter.next();
			sb.append(instance.toXml());
		}
		sb.append("</vendor>\n");
		sb.append('\n');
		return sb.toString();
    }
}

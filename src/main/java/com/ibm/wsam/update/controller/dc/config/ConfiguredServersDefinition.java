package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the configuration definition for multiple servers and
 * vendors that are to have diagnostic components installed/enabled. 
 */
public class ConfiguredServersDefinition implements Serializable
{
	private static final long serialVersionUID = -4706867307180816840L;
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)26   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServersDefinition.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/23/10 06:50:46\n\n";
	public static final String ID = "@(#)26   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServersDefinition.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/23/10 06:50:46";
	public static final String MAINT = "@(#) ";
	private static final String XML_HEADER =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private ArrayList vendorList = new ArrayList();
	/** Internal class name for serialization. */
	public static final String vendorClassName = VendorDefinition.class.getName();
	
	public ConfiguredServersDefinition()
	{
	}

	/** Returns a vendor property (as ArrayList).
	  * Each element of ArrayList is a <vendor> property is a VendorDefinition object */
	public ArrayList getVendorList()
	{
		// The live list is returned. ConfiguredServers adds vendors to it and removes instances
		// through it.
		return vendorList;
	}

	/** Reserved for serialization */
	public void setVendorList(ArrayList vendorList)
	{
		this.vendorList = vendorList;
	}

	/** Extracts the DC properties of all instances of all vendors. */
	public List extractDcProps() throws UpdateException
	{
		// Vendors are visited in list order and each vendor's instances in their own order, so the
		// result follows document order.
		List propsList = new ArrayList();
		for (Iterator iter = vendorList.iterator(); iter.hasNext();)
		{
			VendorDefinition vendor = (VendorDefinition) iter.next();
			// Any instance failing validation aborts the whole extraction with UpdateException.
			propsList.addAll (vendor.extractDcProps());
		}
		return propsList;
	}

	/** Returns a debug-type string object containing the properties as name=value pairs. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Configured servers:\n");
		for (Iterator iter = vendorList.iterator(); iter.hasNext();)
		{
			VendorDefinition vendor = (VendorDefinition) iter.next();
			sb.append(vendor.toString());
		}
		return sb.toString();
	}
	
	/** Returns an XML string representing this object. */
	public String toXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<vendors>\n");
		sb.append('\n');
		for (Iterator iter = vendorList.iterator(); iter.hasNext();)
		{
			VendorDefinition vendor = (VendorDefinition) iter.next();
			sb.append(vendor.toXml());
		}
		// The default vendor has type "was" and no instances, so the written document never has an
		// empty vendors element.
		if (vendorList.size() == 0)
		{
			sb.append((new VendorDefinition()).toXml());  // an empty list still gets one default vendor element
		}
		sb.append("</vendors>\n");
		return sb.toString();
	}
}

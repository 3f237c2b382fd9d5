/*
 * A SAX entity resolver that ignores the requested public and system ids and answers every request
 * with one classpath resource named at construction. Under SAX, a null result makes the parser
 * fall back to its default resolution; that happens when the resource is missing or loading fails,
 * in which case the stack trace is printed first.
 */
package com.ibm.wsam.common.xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class specify the solution for resolving the XML definition file
 *
 */
public class XMLResolver implements EntityResolver {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Example Corp. 2010 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"
			+ "\n"
			+ "@(#)81   1.1.1.1   itcam.installer/update/java/com/ibm/wsam/common/xml/XMLResolver.java, am_installer, itcam_wr_7103, 20120828FP3IF3 3/11/10 08:59:00\n"
			+ "\n";

	public final static String ID = "@(#)81   1.1.1.1   itcam.installer/update/java/com/ibm/wsam/common/xml/XMLResolver.java, am_installer, itcam_wr_7103, 20120828FP3IF3 3/11/10 08:59:00";

	public static final String MAINT = "@(#) ";

	/**
	 * Resource path as passed to ClassLoader.getResource, relative to the classpath root.
	 */
	private String resName;

	public XMLResolver(String resourceName) {
		resName = resourceName;
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		try {
			/*
			 * resolverClass currently can use internal class
			 * "com.ibm.wsam.common.xml.XMLResolver"
			 * If other resolverClass is preferred, use the full name class
			 */
			ClassLoader classLoader = XMLResolver.class.getClassLoader();
			// The resource is resolved through this class's own class loader, not the thread
			// context loader.
			URL url = classLoader.getResource(resName);
			if (url == null)
				return null;
			InputStream inputStream = url.openStream();
			// Each call opens a fresh stream that the parser consumes. InputStreamReader decodes
			// it with the platform default charset.
			return new InputSource(new InputStreamReader(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

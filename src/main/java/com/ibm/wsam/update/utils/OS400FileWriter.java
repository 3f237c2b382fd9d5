/*
 * Writes and reads whole text files on the IFS through one AS400 connection that is created on
 * first use and shared in a static field. The encoding argument picks the CCSID: UTF16 gives 1200
 * and a leading FE FF byte order mark, EBCDIC or native gives 37, and any other value gives 819.
 * Security exceptions are turned into IOException so callers handle a single exception type.
 */
package com.ibm.wsam.update.utils;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSTextFileInputStream;
import com.ibm.as400.access.IFSTextFileOutputStream;

import java.io.IOException;

public class OS400FileWriter {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)63   1.1   itcam.installer/update/java/com/ibm/wsam/update/utils/OS400FileWriter.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/8/10 19:26:06\n\n"; //$NON-NLS-1$
	public static final String ID = "@(#)63   1.1   itcam.installer/update/java/com/ibm/wsam/update/utils/OS400FileWriter.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/8/10 19:26:06"; //$NON-NLS-1$
	public static final String MAINT = "@(#) "; //$NON-NLS-1$

	private static final String UTF16 = "UTF16"; //$NON-NLS-1$

	private static final String EBCDIC = "EBCDIC"; //$NON-NLS-1$

	private static final String NATIVE = "native"; //$NON-NLS-1$

	private static final int ASCII_CCSID = 819;

	private static final int EBCDIC_CCSID = 37;

	private static final int UTF16_CCSID = 1200;

	private static AS400 as400;

	/**
	 * @param filename
	 * @param content
	 * @param encoding - can be UTF16 | EBCDIC | native | ASCII
	 * @throws IOException
	 */
	public static void writeToFile(String filename, String content, String encoding) throws IOException {
		IFSTextFileOutputStream os = null;
		try {
			// The connection is created once and reused by both methods.
			if (as400 == null)
				as400 = new AS400();
			if (encoding.equalsIgnoreCase(UTF16)) {
				os = new IFSTextFileOutputStream(as400, filename, UTF16_CCSID);
				// These two bytes are the UTF-16 big-endian byte order mark, written ahead of the
				// text.
				os.write(0xFE);
				os.write(0xFF);
			} else {
				// Any value other than EBCDIC or native, including ASCII or an unknown name, falls
				// back to the 819 CCSID.
				os = new IFSTextFileOutputStream(as400, filename,
						encoding.equalsIgnoreCase(EBCDIC) || encoding.equalsIgnoreCase(NATIVE) ? EBCDIC_CCSID
								: ASCII_CCSID);
			}
			os.write(content);
		} catch (AS400SecurityException e) {
			// Only the message is kept; the original exception is not attached as a cause.
			throw new IOException(e.getMessage());
		}
		finally
		{
			if (os != null)
				os.close();
		}
	}

	public static String readFile(String filename) throws IOException {
		IFSTextFileInputStream is = null;
		String content = ""; //$NON-NLS-1$
		try {
			if (as400 == null)
				as400 = new AS400();
			is = new IFSTextFileInputStream(as400, filename);
			// Reads in one call as much as available() reports at that moment.
			content = is.read(is.available());
		} catch (AS400SecurityException e) {
			throw new IOException(e.getMessage());
		}
		finally
		{
			if (is != null)
				is.close();
		}
		return content;
	}
}

/*
 * Hands out IFS file handles and raw byte streams over one AS400 connection that is created on
 * first use and shared in a static field. Security exceptions become IOException, and callers own
 * the returned streams and must close them.
 */
package com.ibm.wsam.update.utils;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OS400IOStream {
	static private AS400 as400;
	
	/**
	 * Lazily creates the shared connection so all methods use the same one.
	 */
	static private AS400 getAS400() {
		if (as400 == null)
			as400 = new AS400();
		return as400;
	}
	
	static public IFSFile getFile(String filename) throws IOException
	{
		return new IFSFile(getAS400(), filename);
	}
	
	static public int getFileCCSID(String filename) throws IOException
	{
		IFSFile file = new IFSFile(getAS400(), filename);
		// Returns the coded character set id recorded for the file on the IFS.
		return file.getCCSID();
	}
	
	static public InputStream newInputStream(String filename) throws IOException
	{
		IFSFileInputStream is = null;
		try
		{
			is = new IFSFileInputStream(getAS400(), filename);
		} catch (AS400SecurityException e) {
			throw new IOException(e.getMessage());
		}
		return is;
	}

	static public OutputStream newOutputStream(String filename, int ccsid) throws IOException
	{
		IFSFileOutputStream os = null;
		try
		{
			// The ccsid is passed through to the output stream for the file being written.
			os = new IFSFileOutputStream(getAS400(), filename, ccsid);
		} catch (AS400SecurityException e) {
			throw new IOException(e.getMessage());
		}
		return os;
	}
}

/*
 * Reads a text file line by line, decoding it with Java's Cp037 EBCDIC charset through an AS400
 * IFS input stream, and writes a list of strings back the same way through an IFS output stream.
 * The two public methods are static and independent of each other. Each one opens its own AS400
 * object, wraps any IO or AS400 security failure in an UpdateException, and closes its stream in a
 * finally block.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendprops;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSTextFileInputStream;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads and writes EBCDIC text files through the AS400 IFS.
 */
public class OS400Helper {
	private static Logger logger = Logger.get(OS400Helper.class);
	private static final String EBCDIC_CODEPAGE = "Cp037";
	/**
	 * Written as a single byte after every line in writeEbcdicFile, and also passed to the
	 * IFSFileOutputStream constructor.
	 */
	private static final int EBCDIC_NEWLINE = 0x25;
	private static AS400 as400;

	/**
	 * Creates the AS400 object on the first call and returns that same instance afterwards; the
	 * check is not synchronized.
	 */
	private static AS400 getAS400() {
		if (as400 == null) {
			as400 = new AS400();
		}
		return as400;
	}
	
	/**
	 * @param fileName file to read
	 * @return ArrayList strings
	 */
	public static ArrayList loadEbcdicFile(String fileName) throws UpdateException {
		BufferedReader reader = null;
		try {
			// fails early if the file does not exist
			new FileInputStream(fileName).close();
			reader = new BufferedReader(new InputStreamReader(new IFSTextFileInputStream(new AS400(), fileName), EBCDIC_CODEPAGE));
		} catch (IOException e) {
			// A missing file shows up here as a FileNotFoundException from the plain
			// FileInputStream check, before the IFS stream is built.
			throw new UpdateException("Error while opening the file: " +fileName, e);
		} catch (AS400SecurityException e) {
			throw new UpdateException("AS400 security error occured", e);
		}

		ArrayList lines = new ArrayList();
		try {
			// readLine strips line terminators, so the list holds bare line text; an empty file
			// yields an empty list.
			String line = reader.readLine();
			while(line != null) {
				lines.add(line);
				line = reader.readLine();
			}
		} catch (IOException e) {
			throw new UpdateException("An error while reading file " +fileName +" occured", e);
		} finally {
			// Errors from close are swallowed so they never replace the lines already read or a
			// read exception already on its way out.
			try {
				reader.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return lines;
	}

	/**
	 * 
	 * @param file file to write
	 * @param lines lines to save
	 */
	public static void writeEbcdicFile(File file, ArrayList lines) throws UpdateException {
		IFSFileOutputStream os;
		try {
			os = new IFSFileOutputStream(new AS400(), file.getPath(), EBCDIC_NEWLINE);
		} catch (IOException e) {
			throw new UpdateException("Can't open the file: " +file, e);
		} catch (AS400SecurityException e) {
			throw new UpdateException("AS400 security error occured", e);
		}
		try {
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
                // Each element must be a String or the cast throws ClassCastException; an empty
                // list writes no bytes.
                os.write(((String) iter.next()).getBytes(EBCDIC_CODEPAGE));
                os.write(EBCDIC_NEWLINE);
            }
			
		} catch (IOException e) {
			throw new UpdateException("An error while writing file " +file +" occured", e);
		} finally {
			try {
				// A close failure is only logged, so after a successful loop the method still
				// returns normally, and after a failed loop the write exception is not masked.
				os.close();
			} catch (IOException e) {
				logger.error("An error while writing file " +file +" occured", e);
			}
		}
	}
}

/*
 * Adds lines of text to, or removes them from, files under the product directory that match a file
 * mask. The text, the mask, the encoding choice and the workAsRemove flag all come from the action
 * arguments. install appends and uninstall removes, or the other way round when workAsRemove is
 * true, and each rollback runs the opposite step. update splits the text into lines and gives them
 * to a FileProcessor, whose process then loads each matching file into a list, changes it in
 * memory and saves it. Loading stores the encoding that worked in instance fields that saving
 * reads, so each save has to follow the load of the same file.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendprops;

import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;

/**
 *  Action for append or remove text from properties file.
 */
public class AppendPropsAction extends ActionBean {

    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Vendor\n\n5697-J18\n\n(C) Copyright Acme Vendor 2004, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\n\n";
    public static final String ID = "@(#)60   1.1   itcam.installer/update/java/com/ibm/wsam/update/action/javaaction/custom/appendprops/AppendPropsAction.java, itcam.installer-update, itcam_wr_dev 6/17/10 21:18:26";
    public static final String MAINT = "@(#) 193844";
	private static final long serialVersionUID = 4704832986078830020L;
	
	static private Logger logger = Logger.get(AppendPropsAction.class);
	
	/**
	 * Argument keys: append and remove hold the text, encoding selects native handling, fileMask
	 * selects the files, and workAsRemove swaps the two directions.
	 */
	private static final String APPEND_TEXT = "append";	
	private static final String REMOVE_TEXT = "remove";
	private static final String FILE_ENCODING = "encoding";
	private static final String NATIVE_FILE_ENCODING = "native";
	private static final String FILE_PATTERN = "fileMask";        
	private static final String WORK_AS_REMOVE_PROPERTIES = "workAsRemove";
	/**
	 * Set once per update call, and true only when the native encoding is asked for on OS/400.
	 */
	private boolean useEbcdicEncoding = false;
	/**
	 * Reset at every load and read by writeAsciiFile, so a file is written back in the encoding it
	 * was read with.
	 */
	private boolean useLatinISOEncoding = false; // the file read is not valid in the platform encoding

	public void install() throws UpdateException {
		if(isWorkAsRemove()){
			removeProperties();
		}
		else {			
			appendProperties();
		}	
	}

	/*
	 * Nothing done here, methods are implemented in-place.
	 */
	public void prepareInstall() throws UpdateException {
		// do nothing - there is no problem to prepare for it

	}

	public void prepareUninstall() throws UpdateException {
		// do nothing - there is no problem to prepare for it
	}

	/**
	 * Undoes install by running the opposite direction.
	 */
	public void rollbackInstall() throws UpdateException {
		uninstall(); 
		
	}

	public void rollbackUninstall() throws UpdateException {
		install();
		
	}

	public void uninstall() throws UpdateException {
		if(isWorkAsRemove()){
			appendProperties();
		}
		else {			
			removeProperties();
		}	
	}
	
	/*
	 * Tells whether install removes and uninstall appends
	 */
	private boolean isWorkAsRemove(){
		// Boolean takes "true" in any letter case as true; a missing argument or any other value
		// gives false.
		return new Boolean(getActionContext().getArgs().getProperty(WORK_AS_REMOVE_PROPERTIES)).booleanValue();
	}

	/*
	 * Appends to properties
	 */
	private void appendProperties() throws UpdateException{
		// The argument lines are added after the file's last line, exactly as given.
		update(new FileProcessor() {
			ArrayList updateData;
			public void setUpdateData(ArrayList updateData) {
				this.updateData = updateData;
			}
			public void process(String fileName) throws UpdateException {
				ArrayList lines = loadFile(fileName);
				lines.addAll(updateData);
				saveFile(fileName, lines);
			}
		}, APPEND_TEXT);
	}

	/*
	 * Removes the lines that were appended to properties
	 */
	private void removeProperties() throws UpdateException{
		
		// The FileEraser is built once from the argument lines in setUpdateData and reused for
		// every file, so setUpdateData must run before process.
		update(new FileProcessor() {
			FileEraser eraser;
			
			public void setUpdateData(ArrayList updateData) {
				eraser = new FileEraser(updateData);
			}
			public void process(String fileName) throws UpdateException {
				ArrayList lines = loadFile(fileName);
				try {
					// clean edits the list in place; any runtime error it raises, such as a bad
					// regular expression in the text, becomes an UpdateException that names the
					// file.
					eraser.clean(lines);
					saveFile(fileName, lines);
				} catch (Exception e) {
					throw new UpdateException("An error while processing file " + fileName + " occured", e);
				}
			}
		}, REMOVE_TEXT);
	}
	
	/*
	 * Appends or removes lines from property file
	 */
	private void update(FileProcessor fileProcessor, String textProperty) throws UpdateException{
		String productHome = getActionContext().getUpdateContext().getProductDir();

		String text = getActionContext().getArgs().getProperty(textProperty);
		// With no text there is nothing to do, so the method logs and returns without touching any
		// file.
		if (text == null || text.length() == 0) {
			logger.info("No text found for update.");
			return;
			}

		// Log text we READ as passed
		logger.info("\ntext=" + text);

		// Split the text
		// The split needs to handle Linux/Zos EoL as well as windows
		String[] textLines = text.split("\r\n|\n");
		// If no lines found then quit
		if(textLines == null || textLines.length == 0) {
			// Example: "a=1\r\nb=2\n" splits into "a=1" and "b=2", because split drops trailing
			// empty strings; split never returns null, and a text made only of line breaks, such
			// as "\n\n", gives an empty array and stops here.
			return;
		}
		// Build a list of string elements
		ArrayList fileLines = new ArrayList();
		for(int i = 0;i<textLines.length; i++){
			fileLines.add(textLines[i]);
		}

		
		String filePattern = getActionContext().getArgs().getProperty(FILE_PATTERN);
		FilePattern fp = new FilePattern(filePattern);
		// Each match is taken as a path relative to productHome and joined to it in the loop
		// below.
		ArrayList files = fp.findMatchingFiles(productHome);
		logger.info("Found "+ files.size() + " files for update.");
		
                
        String encoding=getActionContext().getArgs().getProperty(FILE_ENCODING);
        // EBCDIC handling needs both the native argument and OS/400; anywhere else, native falls
        // through to the default-charset read.
        useEbcdicEncoding = NATIVE_FILE_ENCODING.equals(encoding) && OsUtils.isOS400();
        
		// Must come before the loop, because the remove processor builds its eraser here.
		fileProcessor.setUpdateData(fileLines)	;	
		
		Iterator i = files.iterator();
		while(i.hasNext()){
			String file = i.next().toString();
			String fullFileName = productHome + File.separator + file;
			
			// Java file APIs accept '/' on every platform, so backslashes from Windows separators
			// are changed to '/'.
			fullFileName = fullFileName.replace('\\', '/');
			logger.info("Updating file " + fullFileName);
			
			fileProcessor.process(fullFileName);
		}
		
	}

	private boolean isEbcdicEncoding() {
        return useEbcdicEncoding;
    }

    /*
	 * Loads contents of the file into ArrayList
	 */
	private ArrayList loadFile(String fileName) throws UpdateException
	{
		ArrayList res = null;
		// Cleared for each file, so a fallback for one file does not carry over to the next.
		useLatinISOEncoding = false;
		
		if (isEbcdicEncoding()) {
			res = OS400Helper.loadEbcdicFile(fileName);
		} else {
			try {
				// A file whose bytes are not valid in the platform charset throws
				// MalformedInputException and is read again as ISO-8859-1, which maps every byte
				// to a character.
				res = loadFileInternal(fileName, false);
			} catch (MalformedInputException e) {
				try {
					useLatinISOEncoding = true;
					res = loadFileInternal(fileName, true);
				} catch (MalformedInputException e1) {
					// This should never happen: ISO-8859-1 is a single byte encoding and doesn't throw MalformedInputException exception
					throw new UpdateException("Error while opening the file: "+ fileName, e1);
				}
			}
		}
		
		return res;
	}

	private ArrayList loadFileInternal(String fileName, boolean useLatinISOEnc) throws UpdateException, MalformedInputException {
		BufferedReader reader = null;
		
		try {
			FileInputStream fin = new FileInputStream(fileName);
			if (useLatinISOEnc) {
				reader = new BufferedReader(new InputStreamReader(fin, "ISO-8859-1"));
			} else {
				// A decoder from newDecoder reports malformed bytes instead of replacing them, and
				// this is what lets loadFile see that it must fall back.
				reader = new BufferedReader(new InputStreamReader(fin, Charset.defaultCharset().newDecoder()));
			}
		} catch (IOException e) {
			throw new UpdateException("Error while opening the file: "+ fileName, e);
		}
		ArrayList list = new ArrayList();
		try 
		{
			String line = reader.readLine();

			while(line != null){
				list.add(line);
				line = reader.readLine();
			}
		} catch (MalformedInputException me) {
			// Rethrown unchanged so loadFile can catch it and retry; other read errors become an
			// UpdateException, and the finally block still closes the reader.
			throw me;
		} catch (IOException e) {
			throw new UpdateException("An error while reading file " + fileName + " occured", e);
		}
		finally {
			try 
			{
				// reader is non-null here, because a failure to open it has already thrown.
				reader.close();
			} catch (IOException e1) {
				logger.error("An error while reading file " + fileName + " occured", e1);
			}
		}
		
		return list;
	}
	
	/*
	 * Saves contents into a file
	 */
	private void saveFile(String fileName, ArrayList lines) throws UpdateException {
		File file = new File(fileName);
		// Writing to a fresh temporary file first leaves the original untouched if the write
		// fails.
		File tmpFile = getUniqFile(fileName + ".tmp");
		
		if (isEbcdicEncoding()) {
			OS400Helper.writeEbcdicFile(tmpFile, lines);
		} else {
			writeAsciiFile(tmpFile, lines);
		}

	    UpdateFileService fs = getActionContext().getUpdateContext().getFileService();
   	    // The original's attributes are copied onto the temporary file before it takes the
   	    // original's name.
   	    fs.copyFileAttributes(fileName, tmpFile.getPath());

		// Here we should not have IOExceptions as we can  not rollback this action
		boolean saved = false;
		// Swap order: the original becomes the backup, then the temporary file becomes the
		// original. If the second rename fails, the backup is renamed back; if either rename
		// fails, saved stays false and an UpdateException follows.
		File bakFile = getUniqFile(fileName + ".bak");
		bakFile.delete();
		// If "fileName" renamed to "bakFile" success
		if (file.renameTo(bakFile)) {
			// If "tmpFile" renamed to "fileName" success
			if(tmpFile.renameTo(file)){ 
				saved = true;
				bakFile.delete();
			} else {
				bakFile.renameTo(file);
			}
		}
	
			
		if(!saved) {
			throw new UpdateException("Cannot update file " + fileName);
		}
	}

	private void writeAsciiFile(File file, ArrayList lines) throws UpdateException {
		OutputStreamWriter writer;
		try {
			// FileWriter uses the platform default encoding; ISO-8859-1 is used only when loading
			// had to fall back to it.
			writer = useLatinISOEncoding ? new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1") : new FileWriter(file);
		} catch (IOException e) {
			throw new UpdateException("Can't open the file: "+ file, e);
		}

		try {
			for(Iterator iter = lines.iterator(); iter.hasNext();){
				writer.write((String)iter.next());
				// readLine removed the original line endings, so every line, the last one
				// included, is written ending in "\n" whatever the file used before.
				writer.write("\n");
			}
		} catch (IOException e) {
			throw new UpdateException("An error while writing file " + file + " occured", e);
		}
		finally {
			try {
				writer.close();
			} catch (IOException e1) {
				logger.error("An error while writing file " + file + " occured", e1);
			}
		}
	}
	
	/*
	 * Return file that is not exists. Used to create temorary files.  
	 */
	private static File getUniqFile(String baseFile){
		// Appends '.' and a random int in base 36, so "x.tmp" with suffix 35 gives "x.tmp.z" and a
		// negative suffix keeps its minus sign; it keeps drawing until the name does not exist.
		baseFile += ".";
		Random r = new Random();
		do {
			int suffix = r.nextInt();
			File file = new File(baseFile + Integer.toString(suffix, Character.MAX_RADIX));
			if (!file.exists()) {
				return file;
			}
		} while(true);
	}

	
	/*
	 * Encapsulates properties file update
	 */
	interface FileProcessor {
		/**
		 * Called once per update with the argument lines, before any call to process.
		 */
		public void setUpdateData(ArrayList updateData);
		
		/**
		 * Loads, changes and saves one file, given by its full path.
		 */
		public void process(String fileName) throws UpdateException;
	}
	
}

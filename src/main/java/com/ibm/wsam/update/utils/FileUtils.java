/*
 * Static helpers for the installer's file handling: byte copy, whole-file text save, read and
 * append, recursive directory copy and delete, XML comparison that ignores comments and
 * whitespace, path normalization, and properties loading. Each copy and text helper takes a
 * bWarning flag that chooses between logging a warning and throwing UpdateException, and has a
 * shorter form that passes false. Properties come from local disk, from the IFS through
 * OS400IOStream on OS/400, or through an AS400Wrapper. The wrapper is kept in a static field once
 * newInputStream or the two-argument loadProperties receives it, and from then on the one-argument
 * loadProperties routes through it.
 */
package com.ibm.wsam.update.utils;

import com.ibm.as400.access.IFSFile;
import com.ibm.wsam.update.controller.dc.AS400Wrapper;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileUtils {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-C02\n\n(C) Copyright Example Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)37 1.11 itcam.installer/update/java/com/ibm/wsam/update/utils/FileUtils.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 10:07:09\n\n"; //$NON-NLS-1$
	public static final String ID = "@(#)37 1.11 itcam.installer/update/java/com/ibm/wsam/update/utils/FileUtils.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 10:07:09"; //$NON-NLS-1$
	public static final String MAINT = "@(#)PM66247 "; //$NON-NLS-1$
	
	/**
	 * buffer size used for copy operation
	 */
	public static final int BUFFER_SIZE = 8096;

	// AS400 wrapper used for IFS access once one has been supplied.
	private static AS400Wrapper as400Wrapper;

	private static Logger logger = Logger.get(FileUtils.class);

	/**
	 * Copy an existed file to a new place..
	 * 
	 */
	public final static boolean copy(File source, File dest, boolean bWarning) throws UpdateException {
		// Starts true and turns false when warning mode swallows a copy failure or when any close
		// fails; close failures never throw.
		boolean isok = true;
		// A missing source, or one that is not a regular file, copies nothing and still returns
		// true.
		if (source.exists() && source.isFile()) {
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try
			{

				fis = new FileInputStream(source);
				bis = new BufferedInputStream(fis);
				// Creates the destination or truncates an existing one; its parent directory must
				// already exist.
				fos = new FileOutputStream(dest);
				bos = new BufferedOutputStream(fos);
				int size;
				byte[] bs = new byte[BUFFER_SIZE];
				// read returns -1 at end of stream, which ends the loop; a 20000-byte file is
				// moved in chunks of 8096, 8096 and 3808 bytes.
				size = bis.read(bs);
				while (size > 0) {
					bos.write(bs, 0, size);
					size = bis.read(bs);
				}
	
			}
			catch (IOException e) {
				// With bWarning the failure is logged and reported through the false return value;
				// otherwise it is wrapped in UpdateException.
				if (bWarning)
				{
					logger.warn("Warning: Unable to copy the file " + source + " to " + dest, e);
					isok = false;
				}
				else
					throw new UpdateException("unable to copy " + source + " to " + dest, e);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e1) {
						isok = false;
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {
						isok = false;
					}
				}
				// Closing the buffered stream flushes the last partial chunk to the file, so the
				// copy is complete only after this close.
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e1) {
						isok = false;
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e1) {
						isok = false;
					}
				}
			}
		}
		return isok;
	}
	
	public final static boolean copy(File source, File dest) throws UpdateException {
		return copy(source, dest, false);
	}

	/**
	 * save the string content to the new place
	 * 
	 */
	public static void save(File dest, String content, boolean bWarning) throws UpdateException {
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// Overwrites any existing file and encodes with the platform default charset.
			fw = new FileWriter(dest);
			bw = new BufferedWriter(fw);
			// The text may sit in the buffer until bw is closed in the finally block, which writes
			// it out.
			bw.write(content);
		} catch (IOException e) {
			// Warning mode returns normally after logging, so the caller gets no sign that nothing
			// was written.
			if (bWarning)
			{
				logger.warn("Warning: Unable to save the file " + dest, e);
			}
			else
				throw new UpdateException("unable to save " + dest, e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e1) {
				}
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	public static void save(File dest, String content)  throws UpdateException 
	{
		save(dest, content, false);
	}

	/**
	 * read the content of the file
	 * 
	 */
	public static String read(File file, boolean bWarning) throws UpdateException {
		// A file that does not exist yields an empty string rather than an error.
		StringBuffer content = new StringBuffer("");
		if (file.exists())
		{
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				String temp = br.readLine();
				while (temp != null) {
					// Every line is re-terminated with the platform separator, so original endings
					// are replaced and a last line without one gains one: on Unix "a\r\nb" becomes
					// "a\nb\n".
					content.append(temp).append(System.getProperty("line.separator"));
					temp = br.readLine();
				}
			} catch (IOException e) {
				// In warning mode whatever lines were read before the error are still returned.
				if (!bWarning)
					throw new UpdateException("unable to read " + file, e);
				else
					logger.warn("Warning: Unable to read the file " + file, e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
				
					}
				}
			}
		}
		return content.toString();
	}
	
	public static String read(File file)  throws UpdateException 
	{
		return read(file, false);
	}

	/**
	 * append a string to a file
	 * 
	 */
	public static void append(File dest, String content, boolean bWarning) throws UpdateException {
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// The true flag opens in append mode, creating the file if it is absent.
			fw = new FileWriter(dest, true);
			bw = new BufferedWriter(fw);
			bw.write(content);
		} catch (IOException e) {
			if (bWarning)
			{
				logger.warn("Warning: Unable to append the file " + dest, e);
			}
			else
				throw new UpdateException("unable to append " + dest, e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e1) {
				}
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	public static void append(File dest, String content)  throws UpdateException 
	{
		 append(dest, content, false);
	}

	/**
	 * copy a diretory to new place
	 * 
	 */
	public static void copydir(File sourceDir, File destDir) throws UpdateException {
		// Does nothing when the source is not an existing directory.
		if (sourceDir.exists() && sourceDir.isDirectory()) {
			// destDir doesn't exists
			if (!destDir.exists()) {
				// If the destination cannot be created, nothing is copied and no error is raised.
				if (destDir.mkdirs()) {
					File[] files = sourceDir.listFiles();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							if (!files[i].isDirectory()) {
								File temp = new File(destDir, files[i].getName());
								// copy throws on failure, which stops the walk and leaves a
								// partial copy behind.
								copy(files[i], temp);
							} else {
								// The new subdirectory does not exist yet, so the recursive call
								// takes the branch that creates it.
								copydir(files[i], new File(destDir, files[i].getName()));
							}
						}
					}
				}
			}
			// destDir already exists
			else if (destDir.exists() && destDir.isDirectory()) {
				File[] files = sourceDir.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							File temp = new File(destDir, files[i].getName());
							copy(files[i], temp);
						} else {
							copydir(files[i], new File(destDir, files[i].getName()));
						}
					}
				}
			}
		}
	}

	/**
	 * delete a diretory
	 * 
	 */
	public static boolean deldir(File dir) throws UpdateException {
		// Stays false when the argument is not an existing directory.
		boolean result = false;
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						// Delete results are ignored here; anything left behind keeps the
						// directory non-empty, and the final delete then returns false.
						files[i].delete();
					} else {
						deldir(files[i]);
					}
				}
			}
			result = dir.delete();
		}
		return result;
	}
	
	/**
	 * get a i5File
	 * 
	 */
	public static File geti5File(String pathname, AS400Wrapper wrapper){
		return wrapper.getIFSJavaFile(pathname,true);
	}
	
	
	/**
	 * Loads a properties file, through the AS400 wrapper if one has been set,
	 * through the IFS on OS/400, or from the local file system otherwise.
	 */
	public static Properties loadProperties(String filename) throws UpdateException {
		// Once a wrapper has been stored by newInputStream or the two-argument loadProperties,
		// every later call takes that route instead.
		if(as400Wrapper != null){
			return loadProperties(filename, as400Wrapper);
		}
		OSInfo osInfo = new OSInfo();
		Properties properties = new Properties();
		try {
			// Off OS/400 a missing file surfaces as an IOException from the stream constructor and
			// is rethrown as UpdateException below.
			if(!osInfo.isOS400()){
				FileInputStream fi = new FileInputStream(new File(filename));
				try {
					properties.load(fi);
				} finally {
					fi.close();
				}
			}else{
				// The name is normalized before the IFS lookup, so duplicate or trailing slashes
				// do not matter.
				String normalizedFileName = FileUtils.normalizePath(filename, osInfo);
				IFSFile i5file = OS400IOStream.getFile(normalizedFileName);
				if(!i5file.exists()) {
					throw new UpdateException("Failed to find {0} property file", normalizedFileName);
				}
				InputStream fi = OS400IOStream.newInputStream(normalizedFileName);
				try {
					properties.load(fi);
				} finally {
					fi.close();
				}
			}
		} catch (IOException e) {
			throw new UpdateException("Failed to load {0} property file: {1}", filename, e);
		}
		return properties;
	}
	
	public static InputStream newInputStream(String filename , AS400Wrapper wrapper) throws IOException {
		// Storing the wrapper here switches later one-argument loadProperties calls to the wrapper
		// route.
		as400Wrapper = wrapper;
		return as400Wrapper.getIFSFileInputStream(filename);
	}
	
	public static Properties loadProperties(String filename ,AS400Wrapper wrapper ) throws UpdateException {
		as400Wrapper = wrapper;
		OSInfo osInfo = new OSInfo();
		Properties properties = new Properties();
		try {
			String normalizedFileName = FileUtils.normalizePath(filename, osInfo);
			// Existence is tested through a java.io.File obtained from the wrapper before any
			// stream is opened.
			File propertiesFile = FileUtils.geti5File(filename, wrapper);
			if(!propertiesFile.exists()) {
				throw new UpdateException("Failed to find {0} property file", filename);
			}
			InputStream fi = FileUtils.newInputStream(normalizedFileName ,wrapper);
			try {
				properties.load(fi);
			} finally {
				fi.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Failed to load {0} property file: {1}", filename, e);
		}
		return properties;
	}
	
	
	public static boolean createParentDirs (File fileName){
		// Returns true when the parent already exists or has been created, false when mkdirs
		// fails.
		if ( (!fileName.getParentFile().exists()) && !(fileName.getParentFile().mkdirs()) )
		{
			return false;
		}
		return true;
	}
	
	
	public static boolean copy(String src, String dst) throws UpdateException{
		return copy(new File(src), new File(dst));
	}

	/**
	 * Missing files read as empty strings, so two missing files compare equal; the texts are
	 * compared exactly after cleanup.
	 */
	public static boolean compareXmlFiles (String fileName1, String fileName2) throws UpdateException{
		String content1 = refineXML(read(new File(fileName1)));
		String content2 = refineXML(read(new File(fileName2)));
		return (content1.compareTo(content2) == 0);
		
	}
	

	/*
	 * Removes XML comments and substitutes every sequence of whitespaces with a single space 
	 */
	private static String refineXML(String f)
	{
		// Each pass removes the first comment; for example "<a> <!-- x --> </a>" becomes "<a>
		// </a>", and the final step collapses it to "<a> </a>".
		do
		{
			int indx1 = f.indexOf("<!--");
			if (indx1 < 0)
				return f.replaceAll("\\s+", " ");
			// Searching from four characters past the opener keeps its own dashes from closing it,
			// so "<!-->" stays open.
			int indx2 = f.indexOf("-->", indx1+4);
			if (indx2 > 0)
				indx2 += 3;
			else
				indx2 = f.length();
			f = f.substring(0, indx1) + f.substring(indx2);
		}
		while (true);
	}
	
	/**
	 * Compares two paths after normalizing them, ignoring case where the
	 * operating system's paths are case-insensitive.
	 */
	public static boolean equalFiles(String path1, String path2, OSInfo osInfo) {
		// On Windows "C:\App\" and "c:/app" both normalize without the trailing slash and compare
		// equal ignoring case.
		if(osInfo.isCaseInsensitivePath()){
			return normalizePath(path1,osInfo).equalsIgnoreCase(normalizePath(path2,osInfo));
		}else{
			return normalizePath(path1,osInfo).equals(normalizePath(path2,osInfo));
		}
		
	}
	
	public static String normalizePath(String path , OSInfo osInfo){
		path = path.trim();
		if(osInfo.isWindows()){
			// Backslashes become separators only on Windows, since elsewhere they can be ordinary
			// file-name characters.
			path = path.replace('\\', '/');
		}
		path = path.replaceAll("/+", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		// Drops one trailing slash but keeps a lone "/", so "//opt//app/" becomes "/opt/app" and
		// "/" stays "/".
		if(path.length() > 1 && path.endsWith("/")) //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		return path;
	}
}

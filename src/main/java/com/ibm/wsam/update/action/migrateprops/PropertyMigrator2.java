/*
 * Copies selected property entries from source files found under a product directory into
 * same-named files in a destination directory. load must run first: it matches the include mask
 * under prodDir, drops paths matching excludeFilesMask and files that fail to parse, and stores a
 * PropertiesFile for each remaining path. migrate then visits each stored file and opens its
 * target only if the target already exists. It passes each uncommented property through the
 * exclude filter and then the include filter. An optional IPropertiesHandler decides whether the
 * property is reset in the target, and the target is then written back. The line parser and the
 * insert position both follow the file extension: .bat, .sh, or anything else as a properties
 * file.
 */
package com.ibm.wsam.update.action.migrateprops;

import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PropertyMigrator2 implements Serializable {

	private static final long serialVersionUID = -1140562209879111842L;

	private static final Logger logger = Logger.get(PropertyMigrator2.class);

	
	/**
	 * When true, migrate replaces the first "src." in the source path with "dst." before it
	 * derives the target name.
	 */
	private static boolean DEBUG_MIGRATION = false;
	
	
	/**
	 * Filled by load and read by migrate; load appends without clearing, so calling it twice
	 * stores each matching file twice.
	 */
	private final ArrayList files = new ArrayList();
	
	private String includeFilesMask;
	private String includeProperties;
	private String excludeProperties;
	/**
	 * Null disables file exclusion; otherwise it is a regex that String.matches must match against
	 * the whole joined path, not just the file name.
	 */
	private String excludeFilesMask = null;
	
	/**
	 * When non-null, every source file is migrated into this one target name instead of a target
	 * named after the source file.
	 */
	private String fileTrg;
	
	/** <code>null</code> to indicate system default */
	private String encoding;
	
	private IPropertiesHandler propsHandler;
	
	

	
	public PropertyMigrator2(final String includeFilesMask, final String fileTrg, final String includeProperties, final String excludeProperties) {
		this(includeFilesMask, fileTrg, includeProperties, excludeProperties, null);
	}
	
	/**
	 * @param includeFilesMask
	 * @param fileTrg can be <code>null</code>
	 * @param includeProperties
	 * @param excludeProperties
	 */
	public PropertyMigrator2(final String includeFilesMask, final String fileTrg, final String includeProperties, final String excludeProperties, final String encoding) {
		this.includeFilesMask = includeFilesMask;
		// A blank or whitespace-only target name is stored as null, so "  " behaves the same as no
		// override.
		this.fileTrg = (fileTrg != null && fileTrg.trim().length() == 0) ? null : fileTrg;
		this.includeProperties = includeProperties;
		this.excludeProperties = excludeProperties;
    	this.encoding = encoding;
		
	}

	public void load(String prodDir) {
		FilePattern includeFilePattern = new FilePattern(includeFilesMask);
		
		ArrayList matches = includeFilePattern.findMatchingFiles(prodDir);
		
		// create a list of files for future "matching" and modifying
		for (Iterator iter = matches.iterator(); iter.hasNext();) {
			// Each match is joined to prodDir, so both the exclude regex and the PropertiesFile
			// see the full path.
			String fileName = new File(prodDir, (String)iter.next()).getPath();
			if (excludeFilesMask != null && fileName.matches(excludeFilesMask)) {
				continue;
			}
			
			// A file whose loading throws IOException is dropped silently and never takes part in
			// migrate.
			try {
				files.add(new PropertiesFile(fileName, getLineParser(fileName), encoding));
			} catch (IOException e) {
				// just ignore it
			}
		}		
	}

	
	public void setHandler(IPropertiesHandler handler) {
		this.propsHandler = handler;
	}
	

	/* trg dir */ 
	public void migrate(String destDir) 
	{
		// Both filters are built once per call and shared by every stored file.
		Filter includeFilter = new Filter(includeProperties, true);
		Filter excludeFilter = new Filter(excludeProperties, false);

		for(Iterator iter = files.iterator(); iter.hasNext(); ){
			PropertiesFile src = (PropertiesFile)iter.next();
			migrate(src, includeFilter, excludeFilter, destDir);
		}
	}
	

	/**
	 * Migrates the filtered, uncommented properties of the source file into
	 * the target file of the same name (or fileTrg) in destDir, if it exists.
	 */
	private void migrate(PropertiesFile src, Filter includeFilter, Filter excludeFilter, String destDir) {
        // False for .bat and .sh files and true otherwise; the value is passed to dst.reset for
        // every property of this file.
        boolean insertToEnd = insertToEnd(src.getFileName());
        
        try {
	        Set srcProps = src.getPropSet();

			String fileName = src.getFileName();
			
            /* changing file name while debugging */
            if(DEBUG_MIGRATION){
            	fileName = fileName.replaceFirst("src\\.", "dst\\.");
            }

			// With fileTrg null, a source "/prod/conf/a.properties" and destDir "/new" resolve to
			// the target "/new/a.properties".
			String name = (fileTrg != null) ? fileTrg : new File(fileName).getName();
			
			logger.info("Migrating file: {0}", name);

			/* trg file */
			File targetFile = new File(destDir, name);
			
			// A missing target is not created; the whole source file is skipped and only logged.
			if(targetFile.exists()) {
				fileName = targetFile.getPath();
				PropertiesFile dst = new PropertiesFile(fileName, getLineParser(fileName), encoding);
		        Set dstProps = dst.getPropSet();
		        
		        // migrate each property to target
		        for(Iterator iter = src.getProperties().iterator(); iter.hasNext(); ){
		            Property p = (Property)iter.next();
		            if(p.isCommented()){
		                // ignore commented properties
		                continue;
		            }
		            
		            // apply exclude filter first
		            if(excludeFilter.isFit(p, srcProps, dstProps)){
		                continue;
		            }
		            // then include
		            if(includeFilter.isFit(p, srcProps, dstProps)){
		            	// handle hook
		            	boolean needToReset = true;
		            	// A handler that returns false stops dst.reset for this property; the
		            	// handler may already have changed dst itself.
		            	if(propsHandler != null) {
		            		needToReset = propsHandler.handle(dst, p);
		            	}

		            	if(needToReset) {
		            		// reset it
		            		dst.reset(p, insertToEnd);
		            		
		            	} else {
		            		// handler has type to reset it himself or needs skip this migration 
		            		// due to some conditions are not met
		            		logger.warn("Skip migrating a property: " + p.getName() + "=" + p.getValue());
		            	}
		            }                
		        }
		        // The target is written once per file, after all properties are processed, even if
		        // no property was reset.
		        dst.write();
				
			} else {
				logger.info("Skip migrating a file: {0}", name);
			}
			
		} catch (IOException e) {
			// The IOException is printed and not rethrown, so the caller's loop goes on with the
			// next file.
			e.printStackTrace();
		}
		
  
    }

    /**
     * Extensions are compared case-insensitively, so "RUN.BAT" gets the BAT parser.
     */
    private LineParser getLineParser(String fileName){
        if (isEndsWith(fileName, ".bat")) {
            return LineParser.BAT_FILE_PARSER;
        } else if (isEndsWith(fileName, ".sh")) {
        	return LineParser.SH_FILE_PARSER;
        } 
        return LineParser.PROP_FILE_PARSER;
    }
    
    private boolean insertToEnd(String fileName){
        if (isEndsWith(fileName, ".bat")) {
            return false;
        } else if (isEndsWith(fileName, ".sh")) {
            return false;
        }
        return true;
    }

	/**
	 * The length check prevents a negative substring index; for example, isEndsWith("x.SH", ".sh")
	 * compares ".SH" with ".sh" ignoring case and returns true.
	 */
	private static boolean isEndsWith(String fName, String ext) 
	{
		return (fName.length() >= ext.length()) && 
		       fName.substring(fName.length() - ext.length()).compareToIgnoreCase(ext) == 0;
	}
	
	
    /*********************************************/
    /* for logging and debugging 				 */
    /*********************************************/
    public String toString()
    {
    	// Only the three masks are shown; fileTrg, encoding and the exclude-file mask are left
    	// out.
    	return "files=" + includeFilesMask + ";include=" +
    	   includeProperties + ";exclude=" + excludeProperties; 
    }

}

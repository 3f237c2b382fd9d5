package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCPropertiesFinder {
    public static final String COPYRIGHT =
            "Licensed Materials - Property of IBM\n"
            + "\n"
            + "5724-L62\n"
            + "\n"
            + "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n"
            + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
            + "\n"
            + "@(#)99   1.2   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCPropertiesFinder.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 3/19/10 04:24:50\n"
            + "\n";
    
    public static final String ID =
            "@(#)99   1.2   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCPropertiesFinder.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 3/19/10 04:24:50";
    
    public static final String MAINT = "@(#) ";
    
    private static Logger logger = Logger.get(DCPropertiesFinder.class);
    private static final char FSEP = File.separatorChar;
    /**
     * Matches relative paths such as "7.1.0/installer/configured/srv1/dcInput.txt". The leading
     * version part must start with one digit, followed by any number of ".digits" groups, and
     * either separator is allowed.
     */
    private static final String DC_PROPS_PATH_PATTERN = "^\\d(\\.\\d+)*[\\\\/]installer[\\\\/]configured[\\\\/][^\\\\/]*[\\\\/]dcInput.txt";
    /**
     * i5 layout with forward slashes only, for example "runtime/srv1/dcInput.txt".
     */
    private static final String I5DC_PROPS_PATH_PATTERN1 = "^runtime/[^/]*/dcInput.txt";
    
    /**
     * Versioned i5 layout, for example "7.1/runtime/srv1/dcInput.txt".
     */
    private static final String I5DC_PROPS_PATH_PATTERN2   = "^\\d(\\.\\d+)*/runtime/[^/]*/dcInput.txt";
    
    private String dcRoot;
    
    public DCPropertiesFinder(String dcRoot) {
        this.dcRoot = dcRoot;
    }
    
    /**
     * Scans file list for files matching the given pattern
     * @param fileList list of files to scan in relative path format
     * @param regexp regexp that is used to scan files
     * @return list of full paths of files that match the condition
     */
    private List scanFileList(ArrayList fileList, String regexp){
        
        List matchedFileList = new ArrayList();
        
        Pattern p = Pattern.compile(regexp);
        
        for (Iterator iter=fileList.iterator(); iter.hasNext();){
            
            String file = (String)iter.next();
            // matches() needs the whole relative path to match, so deeper or shallower dcInput.txt
            // files are left out.
            Matcher m = p.matcher(file);
            
            if (m.matches()){
                // Results are full paths, joined to dcRoot with the local separator.
                matchedFileList.add(dcRoot + FSEP + file);
            }
        }
            
        return matchedFileList;
    }
    
    /**
     * Checks if appropriate DC properties file contains instance for which
     * it resides in directory.
     * For example, file wrongdir/old3server/dcInput.txt, contains properties file
     * for server, old3server, and this is wrong directory, so it should be skipped by
     * dc properties finder.
     *
     */
    private boolean isValidDcPropFile(String fullFileName) throws UpdateException{
        DcProperties dcProperties = new DcProperties(fullFileName);
        
        // The server id read from the file must equal the name of its directory.
        // "configured/srv1/dcInput.txt" holding id "srv2" is rejected.
        if (!fullFileName.endsWith(dcProperties.getFullAppServerId() + FSEP + "dcInput.txt")){
            return false;
        }
        
        return true;
    }
    
    /**
     * Searches for appropriate DC properties file path in list of child paths relative to update root dir,
     * that is set in the constructor
     */
    public String[] findDcPropFiles() throws UpdateException{
        
        ArrayList dcPropsChildPathList = new ArrayList();
        
        logger.debug("Searching for appropriate {0} file", "dcInput.txt");
        
        FilePattern dcPropsPattern = new FilePattern("**/dcInput.txt");
        
        // Paths come back relative to dcRoot, which is the form the patterns expect.
        dcPropsChildPathList = dcPropsPattern.findMatchingFiles(dcRoot);
        
        // DC properties files are different for i5 and other OSes
        List matchedDcPropsList;
        
        if (OsUtils.isOS400()){
            // On i5 both layouts are collected, with the unversioned matches first.
            matchedDcPropsList = scanFileList(dcPropsChildPathList, I5DC_PROPS_PATH_PATTERN1);
            matchedDcPropsList.addAll(scanFileList(dcPropsChildPathList, I5DC_PROPS_PATH_PATTERN2));
        } else {
            matchedDcPropsList = scanFileList(dcPropsChildPathList, DC_PROPS_PATH_PATTERN);
        }
        
        for (Iterator iter=matchedDcPropsList.iterator(); iter.hasNext();){
            
            String dcPropsFilePath = (String) iter.next();
            
            logger.debug("Found {0} file", dcPropsFilePath);
            
            // Every candidate is read. A file that cannot be parsed throws UpdateException and
            // ends the whole search.
            if (!isValidDcPropFile(dcPropsFilePath)){
                logger.debug("File is invalid, passing it");
                // Removing through the iterator avoids ConcurrentModificationException.
                iter.remove();
            }
        }
        
        // Returns an empty array, never null, when nothing matches.
        return (String[])matchedDcPropsList.toArray(new String[0]);
    }

}

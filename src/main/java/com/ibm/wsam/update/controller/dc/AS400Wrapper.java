package com.ibm.wsam.update.controller.dc;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSJavaFile;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.wsam.update.controller.dc.config.ConfiguredServersDefinition;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A proxy wrapper for AS400 class that allows operations with i5 file system
 */
public class AS400Wrapper {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
    + "\n"
    + "5724-C02\n"
    + "\n"
    + "(C) Copyright IBM Corp. 2012 All Rights Reserved.\n"
    + "\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
    + "\n"
    + "@(#)34 1.2 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/AS400Wrapper.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:37:02\n\n";
    
    
    public static final String ID = "@(#)34 1.2 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/AS400Wrapper.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:37:02";
    
    /**
     * Every file operation below goes through this connection.
     */
    private AS400 as400;
    
    public AS400Wrapper(AS400 as400) {
        this.as400 = as400;
    }
    
    public AS400 getAs400() {
        return as400;
    }
    
    /** returns i5 normalized path: backslashes are replaced with forward slashes.
     * For "dir1/subdir2" returns "dir1/subdir2"
     */
    
    private String normalizePath(String path) {
        // Only separators change. A leading slash is neither added nor removed, so "a\\b" becomes
        // "a/b" and stays relative.
        return path.replace('\\', '/');
    }
    
    /** Returns File instance that corresponds to i5 normalized path, like "dir1/subdir2/file1.txt" */
    public File getIFSJavaFile(String i5NormalizedPath) {
        // The path is used unchanged, so it must already use forward slashes.
        return new IFSJavaFile(as400, i5NormalizedPath);
    }
    
    /** Returns File instance that corresponds to i5 path, like "/dir1/subdir2/file1.txt"
     * If the normalizeit flag is specified, then before creating instance
     * path is normalized with normalizePath() method
     */
    public File getIFSJavaFile(String pathname, boolean normalizeit) {
        String normalized;
        if (normalizeit) {
            normalized = normalizePath(pathname);
        } else{
            normalized = pathname;
        }
        return getIFSJavaFile(normalized);
    }
    
    /**
     * Checks if parent directory  of passed file exists and creates directories
     * if necessary
     */
    public static boolean createi5ParentDirs(File file) {
        // Only IFSJavaFile is accepted, so the directories are created on the i5 system. The file
        // must have a parent, since getParentFile() is dereferenced.
        if (file instanceof IFSJavaFile) {
            if (!file.getParentFile().exists()) {
                return(file.getParentFile().mkdirs());
            }
            // An existing parent counts as success; otherwise the result of mkdirs() is returned.
            return(true);
        }
        else {
            throw(new IllegalArgumentException("file is not instance of IFSJavaFile"));
        }
    }
    
    /** Writes XML string representation to specified file using CCSID 819. */
    public void writeToi5Xml(String pFilePath, ConfiguredServersDefinition configServersDef) throws UpdateException {
        // Convert to i5 notation
        String i5filePath = pFilePath.replace('\\', '/');
        
        IFSTextFileOutputStream file = null;
        try {
            // The text stream converts the written String to the given CCSID.
            file = new IFSTextFileOutputStream(as400, i5filePath, 819);
            file.write(configServersDef.toXml());
            // Closing inside try reports close errors as write failures; the close in finally
            // covers a failing write.
            file.close();
        } catch (IOException e) {
            throw new UpdateException("Failed to write the file {0}: {1}", i5filePath, e);
        } catch (AS400SecurityException e) {
            // Security failures get their own message naming the file as remote.
            throw new UpdateException("Failed to write the remote file {0}: {1}", i5filePath, e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // already failed or closed
                }
            }
        }
        
    }
    
    public InputStream getIFSFileInputStream(String filename) throws IOException{
        
        InputStream is = null;
        try {
            is = new IFSFileInputStream(as400, filename);
        } catch (AS400SecurityException e) {
            // Callers handle a single exception type; only the message of the security exception
            // is carried over.
            throw new IOException(e.getMessage());
        }
        
        return is;
    }
}

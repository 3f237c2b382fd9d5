/*
 * Adds an Itcamdata item to the applications list in the product.xml held inside the product's
 * _uninst/uninstall.dat zip. prepareInstall has the file service back up that zip, then rewrites
 * it entry by entry into a temporary zip in the action directory. install copies the temporary zip
 * over the original. rollbackInstall and uninstall ask the file service to restore uninstall.dat,
 * and prepareUninstall first extracts the packaged copy into the service's temporary backup
 * directory. prepareInstall has to run before install, because install and rollbackUninstall both
 * read the temporary zip it leaves behind.
 */
package com.ibm.wsam.update.action.javaaction.custom.addItcamdataToUninstall;

import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Action extends com.ibm.wsam.update.action.bean.ActionBean {

	private static final long serialVersionUID = -1996055783119646119L;
	
	private static String PRODUCT_XML = "product.xml";
	private static String ITCAMDATA_APPLICATION ="                        <arrayItem>Itcamdata</arrayItem>\n";
	private static String UNINSTALL_DIR = "_uninst";
	private static String UNINSTALL_FILE = "uninstall.dat";
	

	/**
	 * Copies every entry of the zip at filePath into the temporary zip and rewrites only the
	 * product.xml entries; the source zip is only read. A missing file ends in an UpdateException.
	 */
	private void addItcamdataToUninstallFile (String filePath) throws 
			                                                           ZipException, 
	                                                                   IOException,
	                                                                   UpdateException
	{
	   File file = new File(filePath);
	   
	   if (file.exists()) {
           ZipFile zipFile = new ZipFile(file);
           Enumeration enumeration = zipFile.entries();

           FileOutputStream fos = null;
           ZipOutputStream zos = null;
           try {
                // Same path as getTmpUninstallPath, which install reads, so the two must stay in
                // step.
                String tempZipFileName = getActionContext().getActionDir() + 
                                         File.separator + UNINSTALL_FILE + ".tmp";
               File tmpFile = new File (tempZipFileName);
               new File(tmpFile.getParent()).mkdirs();

               fos = new FileOutputStream(tmpFile);
               zos = new ZipOutputStream(fos);

               byte[] bs;
               InputStreamReader reader;
               BufferedReader bufferedReader;
               
               while (enumeration.hasMoreElements())
               {
                       ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                       InputStream inputStream = zipFile.getInputStream(zipEntry);
              
                       // A new entry that carries only the name lets ZipOutputStream work out the
                       // size and CRC again; reusing the source entry would bring the old sizes,
                       // which no longer match once product.xml grows.
                       ZipEntry newZipEntry = new ZipEntry(zipEntry.getName());
                       zos.putNextEntry(newZipEntry);

                       // Any entry whose name ends in product.xml, at any depth in the archive, is
                       // rewritten.
                       if (zipEntry.getName().endsWith(PRODUCT_XML)) 
                       {
                           reader = new InputStreamReader(inputStream);
                           bufferedReader = new BufferedReader(reader);
                           
                           String result = "";
                           String line;
                           int linesCounter = -1;
                           // Bump the applications count and insert the Itcamdata item four lines below it
                           while((line = bufferedReader.readLine()) != null) {
                               if (line.indexOf("applications") >-1) {
                                   // Every '3' on the matching line becomes '4', not only the
                                   // first one.
                                   line=line.replace('3', '4');
                                   linesCounter = 4;
                               }
                               // Trace: the applications line sets 4 and leaves at 3, and the next
                               // three lines bring it to 0, so the item is written just before the
                               // fourth line after the applications line and the counter ends at
                               // -1. A later line containing applications starts the count again.
                               if (linesCounter > -1) {
                                   if (linesCounter == 0) {
                                       result += ITCAMDATA_APPLICATION;
                                   }     
                                   linesCounter--;    
                               }  
                               result += line+"\n";
                           } 
                           // Lines are joined again with "\n" and encoded in the platform default
                           // charset.
                           bs= result.getBytes();
                           zos.write(bs);
                       } 
                       else 
                       {
                           int readLen;
                           byte[] buff = new byte[8192]; // available() is 0 for an empty entry
                           while ((readLen = inputStream.read(buff)) !=-1) {
                               zos.write(buff,0,readLen);
                           }
                       }
                       zos.closeEntry();
                       inputStream.close();
               }        
           } finally {
               // Closing the ZipOutputStream writes the archive's central directory; without it
               // the temporary file is not a readable zip.
               if (zos != null) {
                   zos.close();
               }
               if (fos != null) {
                   fos.close();                  
               }
               zipFile.close();
           }

	   } else {
		   throw new UpdateException ("File " + filePath + " does not exist.");
	   }

	}
	
	private String getUninstallFilePath(){
	   return UNINSTALL_DIR + File.separator + UNINSTALL_FILE;
	}	
	
	private List getUninstallFileAsList(){
		List backupFiles = new ArrayList();
		backupFiles.add (getUninstallFilePath());
		return backupFiles;
	}
		
	private String getUninstallFileFullPath(){
        String productDir; 	
        productDir = getActionContext().getUpdateContext().getProductDir();
        return  productDir + File.separator + this.getUninstallFilePath();
	}

	private String getTmpUninstallPath(){
		return getActionContext().getActionDir() + 
        File.separator + UNINSTALL_FILE + ".tmp";
	}
	
	private void restoreSourceFile() throws UpdateException 
	{
		UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
		fileService.restoreFiles(this.getUninstallFileAsList());
	}	
	
	/**
	 * The backup is taken before the rewrite, so rollbackInstall has a copy to restore; any
	 * failure during the rewrite is wrapped in a single UpdateException.
	 */
	public void prepareInstall() throws UpdateException {
		UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
		fileService.backupFiles(this.getUninstallFileAsList());
		
		try {
			addItcamdataToUninstallFile(this.getUninstallFileFullPath());
		} catch (Exception e) {
			throw new UpdateException("Unable to add Itcamdata to temporary file. ", e);
		}
	}

	/**
	 * Copies rather than moves, so the temporary zip stays in the action directory and
	 * rollbackUninstall can copy it again.
	 */
	public void install() throws UpdateException {	
		File tmpFile = new File (this.getTmpUninstallPath());

		File uninstallFile = new File(this.getUninstallFileFullPath());
	
		try {
			UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();
			fileService.copyFile(tmpFile.getAbsolutePath(),
					uninstallFile.getAbsolutePath());
		} catch (Exception e) {
			throw new UpdateException("Can't move file " +
					tmpFile.getAbsolutePath() + 
					" to " + uninstallFile.getAbsolutePath() + ".", e);
		}				
	}

	public void rollbackInstall() throws UpdateException {
		this.restoreSourceFile();
	}

	public void prepareUninstall() throws UpdateException {
		// Casts the perform context to PreparePerformerContext, so this method depends on being
		// called with that kind of context.
		ZipPackage pkg = ((PreparePerformerContext)getActionContext().getPerfContext()).getPkg();

        UpdateFileService fileService = getActionContext().getUpdateContext().getFileService();

        List backupFiles = new ArrayList();
        // Entry names inside the package use '/', not File.separator.
        backupFiles.add(UNINSTALL_DIR + "/" + UNINSTALL_FILE);
		// Pulls the file out of the package's productRoot tree into the file service's temporary
		// backup directory before uninstall restores it.
		pkg.extractFiles(fileService.getTmpProductBackupDir(), "productRoot", backupFiles, fileService );

	}

	public void uninstall() throws UpdateException {
		this.restoreSourceFile();
	}

	public void rollbackUninstall() throws UpdateException {
		// Applies the patched archive again by running install.
		this.install();
	}
}

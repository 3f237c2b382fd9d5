/*
 * Fills in missing numbered properties files in the prepared copy of the product's etc directory
 * by cloning a prefix's 1.properties file. Each created file is recorded for backup. For each of
 * nine fixed prefixes whose donor, such as kl1.properties, exists in the temporary etc directory,
 * the donor is copied once for every file in the product etc directory named prefix, digits,
 * .properties that has no counterpart in the temporary directory. The entry point does nothing for
 * DC products. The caller's filesToBackup list is appended to in place.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MSComponentDuplicator {

   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)37   1.2   itcam.installer/update/java/com/ibm/wsam/update/action/updatefiles/MSComponentDuplicator.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/7/10 18:13:15\n\n"; //$NON-NLS-1$
   public static final String ID = "@(#)37   1.2   itcam.installer/update/java/com/ibm/wsam/update/action/updatefiles/MSComponentDuplicator.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/7/10 18:13:15"; //$NON-NLS-1$
   public static final String MAINT = "@(#) "; //$NON-NLS-1$

   private static final String PATTERN_SUFFIX = "*.properties";
   private static final String DONOR_SUFFIX = "1.properties";
   private static final String FILENAME_SUFFIX_REGEXP = "\\d+\\.properties";
   /**
    * Processed in this order. Each prefix is handled independently, so kl and klwd have separate
    * donors.
    */
   private static final String[] PROP_FILES =
         {
               "kl",         //$NON-NLS-1$
               "klwd",       //$NON-NLS-1$
               "ps",         //$NON-NLS-1$
               "aa",         //$NON-NLS-1$
               "sam",        //$NON-NLS-1$
               "log-kl",     //$NON-NLS-1$
               "log-ps",     //$NON-NLS-1$
               "log-aa",     //$NON-NLS-1$
               "log-sam"     //$NON-NLS-1$
         };
   private static final String ETC_DIR = "etc";

   private UpdateContext updateContext;
   private String etcDir;
   private String tmpDir;
   private ArrayList filesToBackup;

   /**
    * Private, so only duplicatePropertiesFiles creates instances. etcDir is the product's own etc
    * directory, and tmpDir is the etc directory under the file service's temporary prepare
    * directory.
    */
   private MSComponentDuplicator( UpdateContext updateContext, ArrayList filesToBackup ) throws UpdateException {
      this.updateContext = updateContext;
      this.filesToBackup = filesToBackup;
      etcDir = new File( updateContext.getProductDir(), ETC_DIR ).getPath();
      tmpDir = new File( updateContext.getFileService().getTmpProductPrepareDir(), ETC_DIR ).getPath();
   }

   private void duplicate() throws UpdateException {
      for( int i = 0; i < PROP_FILES.length; ++i ) {
         duplicateFile( PROP_FILES[i] );
      }
   }

   private void duplicateFile( String prefix ) throws UpdateException {
      File donor = new File( tmpDir, prefix + DONOR_SUFFIX );
      // Without a 1.properties donor in the prepared tree, the whole prefix is skipped.
      if( !donor.exists() ) {
         return;
      }

      FilePattern pattern = new FilePattern( prefix + PATTERN_SUFFIX );
      ArrayList files = pattern.findMatchingFiles( etcDir );
      Iterator iterator = files.iterator();
      while( iterator.hasNext() ) {
         String fileName = ( String ) iterator.next();
         // String.matches requires the whole name to fit. For prefix kl, kl12.properties
         // qualifies, while kl.properties, klwd1.properties and kl1.properties.bak do not.
         if( fileName.matches( prefix + FILENAME_SUFFIX_REGEXP ) ) {
            File targetFile = new File( tmpDir, fileName );
            // Files already in the prepared tree are never overwritten. This also skips the donor
            // name itself, since prefix plus 1.properties is known to exist in tmpDir.
            if( !targetFile.exists() ) {
               updateContext.getFileService().copyFile( donor.getPath(), targetFile.getPath() );
               // Records the path relative to the product directory with a forward slash, for
               // example etc/kl2.properties.
               filesToBackup.add( ETC_DIR + "/" + fileName );
            }
         }
      }
   }

   public static void duplicatePropertiesFiles( UpdateContext updateContext, ArrayList filesToBackup ) throws UpdateException {
      if( !updateContext.isDcProduct() ) {
         MSComponentDuplicator duplicator = new MSComponentDuplicator( updateContext, filesToBackup );
         duplicator.duplicate();
      }
   }
}

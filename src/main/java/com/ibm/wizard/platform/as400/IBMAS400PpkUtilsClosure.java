package com.ibm.wizard.platform.as400;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.archive.ArchiveContents;

import java.io.IOException;

/**
 * Fills the nested archive as400ppk.jar (see IBMAS400PpkUtils.addDependentClasses)
 * with the os400 platform support.
 */
class IBMAS400PpkUtilsClosure implements ArchiveContents
{
   public void putContents(ArchiveBuilderSupport archive) throws IOException
   {
      archive.putPackage("com.ibm.wizard.platform.as400", true);
   }
}

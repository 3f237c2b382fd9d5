package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.EnvironmentVariable;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.installshield.util.FileUtils;
import com.installshield.util.LockedFilesHandler;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;
import com.installshield.wizard.service.system.SystemUtilServiceImplementor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class extends the com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl class
 * to obtain system utility services from the Operating System.
 *
 * @see com.installshield.wizard.service.system.SystemUtilServiceImplementor
 * @see com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl
 * @see com.installshield.util.LockedFilesHandler
 */
public class IBMAS400SystemUtilServiceImpl extends PureJavaSystemUtilServiceImpl implements SystemUtilServiceImplementor, LockedFilesHandler {

  private static final String copyright = "(C) Copyright Sample Vendor 2001.";

  /** The debug flag */
  private static final boolean NOISY = (System.getProperty("debug.as400SystemUtilService") != null);

  /** The debug flag for locked files */
  private static final boolean LOCKED_FILES = (System.getProperty("debug.as400SystemUtilServiceLockedFiles") != null);

  /** The file path for rmLF */
  private static String rmlf = "";

  /** The netshare drive flag */
  private static final boolean NETSHARE = (System.getProperty("os400.share.drive") != null);

    /**
    * Gets the system compatibility status.
    *
    * @return the state of the system compatibility flag
    */
  public int getSystemCompatibility() {
    if (NOISY) {
        System.out.println("In SystemUtil getSystemCompatibility returning " + IBMAS400PpkUtils.getSystemCompatibility());
    }

    return IBMAS400PpkUtils.getSystemCompatibility();
  }

  /**
   * Initializes the AS400 SystemUtilService implementor.
   * This method is called after the parameters have all
   * been set when the SystemUtilService is initialized.
   */
  public void initialized() {
    // Make sure the LockedFileHandler (this) is set
    FileUtils.setLockedFilesHandler(this);

    super.initialized();
  }

  /**
   * Gets the platform id for this platform.
   *
   * @return the platform id for this platform
   */
  public String getPlatformIdImpl() {
    // Platform id that this implementation reports.
    return "ibmas400";
  }

  /**
   * Sets an environment variable to the specified value.
   *
   * @param name environment variable name
   * @param value environment variable value
   * @exception ServiceException if the service encounters an error
   */
  public void setEnvironmentVariable(String name, String value)
    throws ServiceException {

    if (NOISY) {
        System.out.println("in setEnvironmentVariable with name " + name + " value " + value);
    }

    // Create as400ObjectCoordinator and instance of EnvironmentVariable class
    EnvironmentVariable ev = createEnvVarClass(name) ;

    try {
      // Set the value and refresh
      ev.setValue(value) ;
      ev.refreshValue() ;
    } catch (Exception e) {
      throw new ServiceException(e) ;
    }
  }

  /**
   * Sets an environment variable to the specified value.
   * OS/400 ignores the flags passed in.
   *
   * @param name environment variable name
   * @param value environment variable value
   * @param flags environment variable flag settings
   */
  public void setEnvironmentVariable(String name, String value, int flags)
    throws ServiceException {

    // The flags are dropped, so every overload behaves the same as the two-argument form.
    setEnvironmentVariable(name, value) ;
  }

  /**
   * Gets the value of an environment variable.
   *
   * @param name environment variable name
   * @return the environment variable value
   * @exception ServiceException if the service encounters an error
   */
  public String getEnvironmentVariable(String name)
    throws ServiceException {

    String tempString = "";
    if (NOISY) {
        System.out.println("in getEnvironmentVariable with " + name);
    }
    tempString = retrieveEnvVarValue(createEnvVarClass(name));

    // Both a missing variable and an empty value are returned as null.
    if (tempString.equals("")) {
        return null;
    }

    return tempString;
  }

  /**
   * Gets the value of an environment variable.
   * OS/400 ignores the flags passed in.
   *
   * @param name environment variable name
   * @param flags environment variable flag settings
   * @return the environment variable value
   * @exception ServiceException if the service encounters an error
   */
  public String getRawEnvironmentVariable(String name, int flags)
    throws ServiceException {

    return getEnvironmentVariable(name);
  }

  /**
   * Deletes the specified environment variable.
   *
   * @param name name of the variable to delete
   * @exception ServiceException if the service encounters an error
   */
  public void deleteEnvironmentVariable(String name)
    throws ServiceException {

    if (NOISY) {
        System.out.println("in deleteEnvironmentVariable with " + name);
    }

    try {
        // Create a EnvironmentVariable class and delete the variable
        createEnvVarClass(name).delete();
    } catch (ObjectDoesNotExistException e) {
      // Just continue, we tried
    } catch (Exception ee) {
      throw new ServiceException(ee) ;
    }

  }

  /**
   * Deletes the specified environment variable.
   * OS/400 ignores the flags passed in.
   *
   * @param name name of the variable to delete
   * @exception ServiceException if the service encounters an error
   */
  public void deleteEnvironmentVariable(String name, int flags)
    throws ServiceException {

    deleteEnvironmentVariable(name) ;
  }

  /**
   * Appends a value to the contents of a given environment variable.
   * For example, if an environment variable exists with the value "foo",
   * then calling appendEnvironmentVariable( "thevar", "bar", "/0" )
   * should result in the resulting value for thevar being "foo/0bar".
   *
   * @param name environment variable name
   * @param token environment variable token
   * @param delimiter environment variable delimiter
   * @param flags environment variable flag settings
   */
  public void appendEnvironmentVariable(String name, String token,
                                        String delimiter, int flags)
    throws ServiceException {

    String retValue = null ;
    if (NOISY) {
        System.out.println("in appendEnvironmentVariable with name " + name + " value " + token + " delimiter " + delimiter);
    }
    // A null delimiter defaults to ":". The same default is used by prepend and by both removal
    // methods, so their results match.
    if (delimiter == null) { delimiter = ":"; }

    // Create as400ObjectCoordinator and instance of EnvironmentVariable class
    EnvironmentVariable ev = createEnvVarClass(name) ;

    try {
      // Retrieve the current environment variable value
      retValue = retrieveEnvVarValue(ev) ;
      String newValue;
      // An empty current value gets no delimiter. With ":" as delimiter, "" becomes "bar", and
      // "foo" becomes "foo:bar".
      if (retValue.equals("") || delimiter.equals(null)) {
          newValue = retValue + token;
      }
      else {
          newValue = retValue + delimiter + token;
      }

      // Set the appended environment variable and refresh
      ev.setValue(newValue) ;
      ev.refreshValue() ;

      if (NOISY) {
          System.out.println(name + " changed from " + retValue + " to " + newValue);
      }
    } catch (Exception ee) {
        if (NOISY) {
            System.out.println("exception thrown in append " + ee.getLocalizedMessage());
        }
      throw new ServiceException(ee) ;
    }
  }

  /**
   * Prepends a value to the contents of a given environment variable.
   * For example, if an environment variable exists with the value "foo",
   * then calling prependEnvironmentVariable( "thevar", "bar", "/0" )
   * should result in the resulting value for thevar being "bar/0foo".
   *
   * @param name environment variable name
   * @param token environment variable token
   * @param delimiter environment variable delimiter
   * @param flags environment variable flag settings
   */
  public void prependEnvironmentVariable(String name, String token,
                                         String delimiter, int flags)
    throws ServiceException {

    String retValue = null ;
    String newValue = "";
    if (NOISY) {
        System.out.println("in prependEnvironmentVariable with name " + name + " value " + token + " delimiter " + delimiter);
    }
    if (delimiter == null) { delimiter = ":";}

    // Create as400ObjectCoordinator and instance of EnvironmentVariable class
    EnvironmentVariable ev = createEnvVarClass(name) ;

    try {
      // Retrieve the current environment variable value
      retValue = retrieveEnvVarValue(ev) ;
      // An empty current value gets no delimiter. With ":" as delimiter, "foo" becomes "bar:foo".
      if (retValue.equals("") || delimiter.equals(null) ) {
          newValue = token + retValue;
      }
      else {
          newValue = token + delimiter + retValue;
      }

      // Set the prepended environment variable and refresh
      ev.setValue(newValue) ;
      ev.refreshValue() ;

      if (NOISY) {
          System.out.println(name + " changed from " + retValue + " to " + newValue);
      }
    } catch (Exception ee) {
      throw new ServiceException(ee) ;
    }
  }

  /**
   * Removes the specified token from the value for an environment variable.
   * For example, if an environment variable exists with the value "foo/0bar",
   * then calling unAppendEnvironmentVariable( "thevar", "bar", "/0" ) should
   * result in the resulting value for thevar being "foo".
   *
   * @param name environment variable name
   * @param token environment variable token
   * @param delimiter environment variable delimiter
   * @param flags environment variable flag settings
   */
  public void unAppendEnvironmentVariable(String name, String token,
                                          String delimiter, int flags)
    throws ServiceException {

    String retValue = null ;
    String newValue = "";
    int index = 0;

    if (NOISY) {
        System.out.println("in unAppendEnvironmentVariable with name " + name + " value " + token +" delimiter " + delimiter);
    }
    if (delimiter == null) { delimiter = ":"; }

    // Create as400ObjectCoordinator and instance of EnvironmentVariable class
    EnvironmentVariable ev = createEnvVarClass(name) ;

    try {

      // Retrieve the current environment variable value
      retValue = retrieveEnvVarValue(ev) ;

      // environment variable string is the same as the token string.
      // delete it
      if (retValue.equals(token)) {
        ev.delete() ;
      }
      else if (! delimiter.equals(null) && retValue.equals(token + delimiter)) {

        // environment variable string is the same as the token string plus
        // the delimiter.  Delete it
        ev.delete() ;
      }
      else {

        // Removes the last occurrence, which mirrors appending, and drops the delimiter just
        // before it. For "foo:bar:baz" and "bar", before is "foo:" and becomes "foo", after is
        // ":baz", and the result is "foo:baz".
        index = retValue.lastIndexOf(token);

        // Not in in the string
        if (index < 0) {
          // When the token is absent, the variable is left unchanged.
          return;
        }

        // Take the string before and after the token and glue them together
        String before = retValue.substring(0, index);
        String after = retValue.substring(index + token.length(), retValue.length());

        if (! delimiter.equals(null) && before.endsWith(delimiter)) {
          before = before.substring(0, before.length() - delimiter.length());
        }
        newValue = before + after;

        // Set the undo appended environment variable and refresh
        ev.setValue(newValue) ;
        ev.refreshValue() ;

        if (NOISY) {
            System.out.println(name + " changed from " + retValue + " to " + before + after);
        }
      }

    } catch (Exception ee) {
      throw new ServiceException(ee) ;
    }
  }

  /**
   * Removes the specified token from the value for an environment variable.
   * For example, if an environment variable exists with the value "bar/0foo",
   * then calling unPrependEnvironmentVariable( "thevar", "bar", "/0" )
   * should result in the resulting value for thevar being "foo".
   *
   * @param name environment variable name
   * @param token environment variable token
   * @param delimiter environment variable delimiter
   * @param flags environment variable flag settings
   */
  public void unPrependEnvironmentVariable(String name, String token,
                                           String delimiter, int flags)
    throws ServiceException {

    String retValue = null ;
    String newValue = "";
    int index = 0;

    if (NOISY) {
        System.out.println("in unPrependEnvironmentVariable with name " + name + " value " + token + " delimiter " + delimiter);
    }
    if (delimiter == null) { delimiter = ":"; }

    // Create as400ObjectCoordinator and instance of EnvironmentVariable class
    EnvironmentVariable ev = createEnvVarClass(name) ;

    try {

      // Retrieve the current environment variable value
      retValue = retrieveEnvVarValue(ev) ;

      // Environment variable string is the same as the token string.  Delete it.
      if (retValue.equals(token)) {
        ev.delete() ;
      }
      else if (!delimiter.equals(null) && retValue.equals(token + delimiter)) {

        // ...the environment variable string is the same as the token string plus the delimiter.
        // Delete it.
        ev.delete() ;
      }
      else {

        // Removes the first occurrence, which mirrors prepending, and drops the delimiter just
        // after it. For "bar:foo:baz" and "foo", after is ":baz" and becomes "baz", and the result
        // is "bar:baz".
        index = retValue.indexOf(token);

        // Not in the string
        if (index < 0) {
          // When the token is absent, the variable is left unchanged.
          return;
        }

        String before = retValue.substring(0, index);
        String after = retValue.substring(index + token.length(), retValue.length());

        if (!delimiter.equals(null) && after.startsWith(delimiter)) {
          after = after.substring(delimiter.length());
        }
        newValue = before + after;

        // Set the undo prepended environment variable and refresh
        ev.setValue(newValue) ;
        ev.refreshValue();

        if (NOISY) {
            System.out.println(name + " changed from " + retValue + " to " + before + after);
        }
      }
    } catch (Exception ee) {
      throw new ServiceException(ee) ;
    }
  }

  /**
   * Gets the current OS service level for this platform.
   *
   * @return the service level value
   * @exception ServiceException if the service encounters an error
   */
  public String getOSServiceLevel()
    throws ServiceException {

    // No service level is reported on this platform.
    return "";
  }

  /**
   * Gets the pending system reboot state.
   *
   * @return true if a reboot is pending or false otherwise
   * @exception ServiceException if the service encounters an error
   */
  public boolean isRebootRequired()
    throws ServiceException {

    // A reboot is never reported as pending, and setRebootRequired does not record one.
    return false ;
  }

  /**
   * Sets the pending system reboot state.
   *
   * @param state true if a reboot is required or false otherwise
   * @exception ServiceException if the service encounters an error
   */
  public void setRebootRequired(boolean state) throws ServiceException {
  }


  /**
   * Gets the OS properties of the local system.
   *
   * @return a OS properties object
   * @exception ServiceException if the service encounters an error
   */
  public Properties getOSProperties() throws ServiceException {
    if (NOISY) {
        System.out.println("In SystemUtil getOSProperties");
    }

    Properties p = new Properties();

    // Name, vendor and architecture are fixed; os.version is read from the system
    p.put("os.name" , "IBM OS/400");
    p.put("os.vendor" , "IBM");
    p.put("os.arch"   , "PowerPC");
    // The coordinator is constructed before the static version getters are read, and the instance
    // itself is discarded. The result looks like "V5R2M0" for version 5, release 2, modification
    // 0.
    try {
        new as400ObjectCoordinator();
        p.put( "os.version", "V"+as400ObjectCoordinator.getVersion() + "R" + as400ObjectCoordinator.getRelease()
               + "M" + as400ObjectCoordinator.getModification());
    } catch (Exception e) {
        throw new ServiceException(e);
    }

    return p;
  }

  /**
   * Installs the bundled JVM.
   *
   * @exception ServiceException if the service
   * encounters an error
   */
  public void installBundledJVM() throws ServiceException {

    // Nothing is installed, which matches isBundledJVMAvailable returning false.
    return;
  }

  /**
   * Returns a <code>boolean</code> indicating whether or not a bundled JVM is available
   * that can be installed by the <code>installBundledJVM</code> method.
   * No bundled JVM is available on this platform.
   *
   * @exception ServiceException if an error occurs
   * @return always <code>false</code>
   */
  public boolean isBundledJVMAvailable() throws ServiceException {

    return false ;
  }

  /**
   * Build the rmlf script named rmlf.sh
   * @param tmpDir the directory to write the script into
   * @return Returns the file path for rmLF
   * @exception ServiceException If the files are not obtained
   * @exception IOException if the files are an input or output stream
   * @exception AS400SecurityException if the AS400 security exception occurs
   */
  private String buildRMLF(String tmpDir)
    throws ServiceException, IOException, AS400SecurityException {

    if (NOISY) {
        System.out.println("in buildRMLF : tmpDir is : "+ tmpDir);
    }

    // The CCSID the script text is written in. deleteFilesAfterExit uses the same value for its
    // list files.
    int ccsid = 37;
    as400ObjectCoordinator a400Coordinator = new as400ObjectCoordinator();
    AS400 as400 = a400Coordinator.getAS400Object();

    // The script is always named rmlf.sh in tmpDir. Because the stream is opened with append set
    // to false, any earlier script there is overwritten.
    IFSFile tempFile = new IFSFile(as400, tmpDir + "/rmlf.sh");

    if (NOISY) {
        System.out.println("in buildRMLF : tempFile is : "+ tempFile);
    }

    // New the file output stream (share option -4)
    IFSTextFileOutputStream out =
      new IFSTextFileOutputStream(as400, tempFile.getAbsolutePath(),
                                  -4, false, ccsid) ;

    // Write in the scipt
    writeScript(out, RMLF_SCRIPT) ;

    // Close the stream and move on
    out.close();

    // The absolute path is stored in rmlf and becomes the first element of the command that runs
    // the script.
    return tempFile.getAbsolutePath() ;
  }

  /**
   * Copies a resource to a file
   * @param theStubFile The name of the resource to copy
   * @param stubFileName The name of the file to create
   * @exception IOException if the files are an input or output stream
   */
  private void copyStub(String theStubFile, String stubFileName) throws IOException {

    // Create the output file
    File f = new File(stubFileName) ;
    // An existing target is removed before the resource is copied, so the new file holds only the
    // resource content.
    f.delete() ;

    // Get the InputStream to read in
    InputStream in = getClass().getResourceAsStream(theStubFile) ;
    FileOutputStream out;

    // Create the output stream
    out = new FileOutputStream(f);

    // Move the data from input to output
    FileUtils.copy(in, out) ;

    // Close the streams and move on
    in.close() ;
    out.close() ;
  }

  /**
   * Deletes files that are listed to be deleted on exit.  This method is
   * called by the installer after the installation completes.
   */
  public void deleteFilesAfterExit() {

    // Order of cleanup: tracked files first, then recursive directories (with the script as a
    // fallback), then the plain directories set aside, and finally a report of anything left.
    String fileName = null;
    IFSFile filesToDelete;
    int ccsid = 37;

    boolean dirDeleted = true;

    if (NOISY) {
        System.out.println("In deleteFilesAfterExit");
    }

    // Any failure not caught per entry ends cleanup here and falls through to the final report.
    try {
        Vector dirs = new Vector();

        // First clean up files.
        for (Enumeration e = filesToDeleteOnExit(); e.hasMoreElements() ;) {

          try {
            fileName = (String) e.nextElement() ;

            // The path is converted to system form only for a local install. Remote paths are
            // converted later, when the system is queried.
            if (fileName != null && !IBMAS400PpkUtils.isInstallRemote()) {
              fileName = IBMAS400PpkUtils.normalizePathToAS400(fileName) ;
            }

            if (NOISY) {
                System.out.println("In deleteFilesAfterExit with " + fileName);
            }

            // Directories in the plain file list are deferred until after the recursive deletes,
            // since those may remove subdirectories these directories need emptied first.
            if (isDirectoryLocalOrRemote(fileName)) {
              //This is a directory. Add this to the list
              dirs.addElement(fileName);  // Directories are deleted after the recursive deletes below.
            } else {
                // An entry is untracked only when deletion reports success. Failures stay in the
                // list to be handed to the script or reported at the end.
                if (deleteFileOrDirLocalOrRemote(fileName)) {
                  removeFileToDeleteOnExit(fileName );
                }
            }
          }
          catch (Exception ioee) {}
        }

        // A directory may need another directory to be deleted first. Better to
        // keep "trying" deleting directories and then files.
        // This is our main directory recursive delete loop

        do {
            // Repeats while the last pass deleted at least one recursive directory. A pass with no
            // progress ends the loop, so a directory that can never be removed cannot keep it
            // running.
            dirDeleted = false;
            for (Enumeration e = directoriesToRecursivelyDeleteOnExit(); e.hasMoreElements() ;) {
                try { // a try loop for each directory attempted

                  fileName = (String) e.nextElement();

                  if (NOISY) {
                    System.out.println("In deleteFilesAfterExit recursively deleting " + fileName);
                  }

                  if (deleteDirectory(fileName, true)) {
                    removeDirectoryToRecursivelyDeleteOnExit(fileName);
                    dirDeleted = true;
                  } else {
                    // The script fallback is used only for a local install or when
                    // os400.share.drive is set. Otherwise a directory that failed stays in the
                    // list for the next pass.
                    if (!IBMAS400PpkUtils.isInstallRemote() || NETSHARE) {
                        // Direct deletion failed - run the rmlf script instead

                        // Clear temp files from last iteration
                        FileUtils.clearTempFile(rmlf);
                        // Drops the script built on an earlier pass before a new one is written.
                        // On the first pass rmlf is still the initial empty path.
                        removeFileToDeleteOnExit(rmlf);

                        // Prepare to write new temp files for the next pass
                        try {

                            // Clear the directory that could not be deleted
                            FileUtils.clearTempFile(fileName);
                            removeFileToDeleteOnExit(fileName);

                            // Modify the incoming fileName to be AS400 format if we are a share drive
                            if (NETSHARE) {
                                // On a share drive, the path is converted to system form before it
                                // is checked and written into the lists.
                                fileName = IBMAS400PpkUtils.normalizePathToAS400(fileName);
                            }

                             // If the failed directory still exists, the script is written into
                             // it. Because the script removes its own parent directory when it
                             // finishes, that removal targets the same directory. Otherwise a
                             // fresh temp directory holds the script.
                             if (isDirectoryLocalOrRemote(fileName)) {

                                // working dir was OK, so use it.
                                rmlf = buildRMLF(fileName);
                             } else {

                                // use a new temp dir to store the script.
                                rmlf = buildRMLF(FileUtils.createTempDir());
                             }
                        } catch (Exception ee) {
                            if (NOISY) {
                                System.out.println("Problem accessing buildRMLF in deleteFilesAfterExit");
                            }
                        }

                        // Write out the list of files we failed to delete and run the script on it
                        Enumeration fitr = filesToDeleteOnExit();
                        if (fitr.hasMoreElements()) {
                            PrintWriter out = null;
                            try {
                                // Open the file for writing out the new fileToDeleteOnExit list
                                as400ObjectCoordinator a400Coordinator = new as400ObjectCoordinator();
                                AS400 as400 = a400Coordinator.getAS400Object();

                                // init the output stream that we will write the file list with
                                filesToDelete = IBMAS400PpkUtils.createIFSTempFile();
                                IFSTextFileOutputStream fout = new IFSTextFileOutputStream(as400, filesToDelete.getAbsolutePath(), -4, false, ccsid);
                                out = new PrintWriter(fout); // wrap the output stream to make it easier to write with.

                                while (fitr.hasMoreElements()) {
                                    String fn = (String) fitr.nextElement();
                                    out.println(fn);
                                    removeFileToDeleteOnExit(fn);
                                }

                                // Add the script, the list files and the directory itself
                                IFSFile dirsToDelete = IBMAS400PpkUtils.createIFSTempFile();
                                // The script, both list files and the directory are appended to
                                // the file list so that the script also removes its own inputs.
                                out.println(rmlf);
                                out.println(filesToDelete);
                                out.println(dirsToDelete);
                                out.println(fileName);
                                out.flush();
                                out.close();

                                // The list of directories to delete recursively: the directory itself
                                out = new PrintWriter(new IFSTextFileOutputStream(as400, dirsToDelete.getAbsolutePath(), -4, false, ccsid));
                                out.println(fileName);
                                out.close();
                                out = null;

                                Vector cmdVec = new Vector(10);

                                cmdVec.addElement(rmlf);
                                cmdVec.addElement("-F");
                                cmdVec.addElement(filesToDelete.getAbsolutePath());

                                // -R is passed only for a non-empty directory name. Without it,
                                // the script works from the file list alone.
                                if (fileName != null && fileName.length() > 0) {
                                    cmdVec.addElement("-R");
                                    cmdVec.addElement(dirsToDelete.getAbsolutePath());
                                }

                                // With is.debug set, the script copies its input lists to /tmp and
                                // redirects its output there.
                                if (System.getProperty("is.debug") != null) {
                                    cmdVec.addElement("-d");
                                }

                                String[] cmdArray = new String[cmdVec.size()];
                                if (NOISY) {
                                    System.out.println("running cmdArray:");
                                }

                                for (int i = 0; i < cmdVec.size(); i++) {
                                    cmdArray[i] = (String) cmdVec.elementAt(i);
                                    if (NOISY) {
                                        System.out.println("  " + cmdArray[i]);
                                    }
                                }

                                // With a share drive, run the rmlf script within a QSH shell on the system
                                if (NETSHARE) {
                                    String tcmd = "";
                                    for (int ctr = 0; cmdArray.length > ctr ; ctr++) {
                                         tcmd += cmdArray[ctr]+" ";
                                    }
                                    if (NOISY) {
                                        System.out.println("  cmdStr : "+tcmd);
                                    }
                                    CommandCall commandCall = new CommandCall( as400);

                                    if (!commandCall.run("STRQSH CMD('"+tcmd+"')")) {
                                        throw new Exception();
                                    }
                                } else {
                                    // The script is started locally with its arguments as separate
                                    // array elements. This method does not wait for it to finish.
                                    Runtime.getRuntime().exec(cmdArray);
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            } finally {
                                // Closes the writer if an exception left it open partway through
                                // writing either list.
                                if (out != null) { // Be more careful with the file handles.
                                    out.close();
                                }
                            }
                        }
                    }
                  }
                } catch (IOException ioe) {
                  if (NOISY) {
                    System.out.println("Dir enum " + e.toString() + " could not be deleted.") ;
                  }
                }
            }
        } while (dirDeleted);

        // Then clean up directories
          boolean finished = false;
          // Plain, non-recursive deletion of the directories that the first loop set aside. After
          // each successful delete, finished becomes false, which ends the for loop, and the scan
          // restarts at index 0. Removing by index therefore never skips an element. The loop ends
          // after a full pass deletes nothing.
          while (finished == false) {
              finished = true;
              for (int i = 0; finished && i < dirs.size(); i++) {
                  try {
                      String dirToDelete = (String) dirs.elementAt(i);
                      if (deleteDirectory(dirToDelete, false)) {
                          dirs.removeElementAt(i);
                          removeFileToDeleteOnExit(dirToDelete );
                          finished = false ;
                      }
                  } catch(IOException ioe) {
                      if (NOISY) {
                          System.out.println("Dir numbering " + dirs.size() + " could not be deleted.");
                      }
                  }
              }
          }
      }
      catch (Exception e) { }

    // Display files that are locked....
    for (Enumeration e = filesToDeleteOnExit(); e.hasMoreElements() ; ) {
      fileName = (String) e.nextElement() ;
      if (NOISY || LOCKED_FILES) {
        System.out.println("File " + fileName + " could not be deleted.");
      }
      removeFileToDeleteOnExit(fileName) ;
    }
  }

  /**
   * Checks the local file system first. The system is queried only for a remote install and only
   * when the local path is absent. A path found nowhere gives false.
   */
  private boolean isDirectoryLocalOrRemote(String fileName) throws Exception {

      if (NOISY) {
          System.out.println("in isDirectoryLocalOrRemote : fileName is : "+ fileName);
      }
      File f = new File(fileName);
       // Try the local system
       if (f.exists()) {
         return (f.isDirectory());
       }

       // Test the existence of locations in the remote system
       if (IBMAS400PpkUtils.isInstallRemote()) {

         as400ObjectCoordinator a400Coordinator = new as400ObjectCoordinator();
         AS400 as400 = a400Coordinator.getAS400Object();

         IFSFile testFile = new IFSFile(as400, IBMAS400PpkUtils.normalizePathToAS400(fileName)) ;
         if (testFile.exists()) {
           return (testFile.isDirectory());
         }
       }

       // This will happen if no file or directory existed.
       return (false);
  }

  /**
   * Returns true whenever nothing is left to do. A root directory (one with no parent) is never
   * deleted but still counts as done. A path that is missing locally counts as done for a local
   * install. On a remote install, a path missing on the system also counts as done.
   */
  private boolean deleteFileOrDirLocalOrRemote(String fileName) throws Exception {

       File f = new File(fileName) ;
       if (f.exists()) {
         // The local file wins when it exists. The remote system is consulted only when the local
         // path is absent and the install is remote.
         if (f.isDirectory() && f.getParent() == null) {
            return true;
         }
         if ( f.delete()) {
           return true;
         }
         return false;
       } else if (! IBMAS400PpkUtils.isInstallRemote()) {
         // We don't live anyplace else, so return true meaning we can't do anything else to fix it
         return true;
       }

       as400ObjectCoordinator a400Coordinator = new as400ObjectCoordinator();
       AS400 as400 = a400Coordinator.getAS400Object();

       IFSFile file = new IFSFile(as400, IBMAS400PpkUtils.normalizePathToAS400(fileName)) ;

       if (file.exists()) {
         if (file.isDirectory() && file.getParent() == null) {
           return true;
         }
         return file.delete() ;
       } else {
         return true;
       }
  }

  /**
   * Lists the local directory if it exists. Otherwise, for a remote install, lists the directory
   * on the system. A path found nowhere gives an empty array, so the caller's loop does nothing.
   */
  private String[] directoryListLocalOrRemote(String dirName) throws Exception {

       // Try the local system
       File f = new File(dirName);
       if (f.exists() && f.isDirectory() ) {
         return f.list() ;
       } else if (IBMAS400PpkUtils.isInstallRemote()) {

        as400ObjectCoordinator a400Coordinator = new as400ObjectCoordinator();
        AS400 as400 = a400Coordinator.getAS400Object();

         IFSFile file = new IFSFile(as400, IBMAS400PpkUtils.normalizePathToAS400(dirName)) ;
         if (file.exists() && file.isDirectory()) {
           return file.list();
         }
       }

       return new String[0];
  }


   /**
     * Deletes a directory given the path to the directory.
     *
     * @param path path of the directory to delete.
     * @param recursive true to delete the contents of the directory first
     * @return true if nothing is left to delete
     * @exception Exception if an error occurs
     */
  private boolean deleteDirectory(String path, boolean recursive) throws Exception {

    if (!isDirectoryLocalOrRemote(path) ) {

        // its not even a directory
        return true;
    } else {

        if (!recursive) {
            return deleteFileOrDirLocalOrRemote(path);
        } else {

            // Recursive delete on a directory
            String files[] = directoryListLocalOrRemote(path);

            // Delete all sub-directories and files
            for (int i = 0; i < files.length ; i++) {

                // Listed names are relative to the directory; recurse into sub-directories
                String child = path + "/" + files[i];
                if (isDirectoryLocalOrRemote(child)) {
                    deleteDirectory(child, true);
                } else {
                    deleteFileOrDirLocalOrRemote(child);
                }
            }

            return deleteFileOrDirLocalOrRemote(path);
        }
    }
   }

  /**
   * Creates an EnvironmentVariable object for the given name
   * @param name The name of the environment variable
   * @return an Environment class with that name
   * @exception ServiceException if the service
   * encounters an error
   */
  private EnvironmentVariable createEnvVarClass(String name) throws ServiceException{
    // Each call constructs a new coordinator. Any failure from it or from the EnvironmentVariable
    // constructor reaches the caller as a ServiceException.
    try {
      // Create as400ObjectCoordinator and instance of EnvironmentVariable class
      as400ObjectCoordinator a400Coordinator = new as400ObjectCoordinator();
      AS400 as400 = a400Coordinator.getAS400Object();
      return new EnvironmentVariable(as400, name) ;
    } catch (Exception ee) {
        if (NOISY) {
            System.out.println(ee.getLocalizedMessage());
        }
        throw new ServiceException(ee);
    }
  }

  /**
   * Provides a standard way to retrieve environment variable string values.
   *
   * @param ev EnvironmentVariable object
   * @return String of variable value or an empty string if the variable doesn't exist.
   * @exception ServiceException if the service
   * encounters an error
   */
   private String retrieveEnvVarValue(EnvironmentVariable ev) throws ServiceException {

    // A variable that does not exist gives "". Callers therefore cannot tell a missing variable
    // from one set to an empty value.
    String retValue = "";

    try {
      retValue = ev.getValue();
    } catch (ObjectDoesNotExistException e) {
      // Tried and it did not exist
    } catch (Exception ee) {
      throw new ServiceException(ee) ;
    }

    return retValue;
  }

  /**
   * Writes the RMLF scipt to the IFSTextFileOutputStream
   *
   * @param out The IFSTextFileOutputStream to write to
   * @param script The script to write
   * @exception IOException if the files are an input or output stream
   */
  private static void writeScript(IFSTextFileOutputStream out, String[] script) throws IOException {
    if (NOISY) {
        System.out.println("in writeScript : out is : "+ out);
    }
    // Each array element is written as one line ending in "\n", with its padding kept.
    for (int i = 0; i < script.length; i++) {
        out.write(script[i]+"\n") ;
    }
  }


  /**
   * Shell script written out as rmlf.sh by buildRMLF. The options are -F for the file list, -R for
   * the list of directories to remove recursively, -d for debug and -a for the attempt count. This
   * class passes only -F, -R and -d. Both lists are sorted in reverse, so entries inside a
   * directory come before the directory itself. Recursive directories are removed before the plain
   * file list, because entries in the file list may contain them. Passes repeat while any removal
   * fails, up to ATTEMPTS times (10 unless -a is given). The script then removes itself and its
   * parent directory.
   */
  private static final String[] RMLF_SCRIPT = {
    " #!/bin/sh -e\"                                               ",
    "                                                              ",
    " PATH=/usr/bin                                                ",
    " PROGNAME='basename $0'                                       ",
    " LISTNAME=\"\"                                                ",
    " RECURSELISTNAME=\"\"                                         ",
    " ATTEMPTS=10                                                  ",
    " DEBUG=0                                                      ",
    " SECONDS=2                                                    ",
    " NFILES=0                                                     ",
    " NDIRS=0                                                      ",
    "                                                              ",
    " DbgPrint() {                                                 ", // Default no-op for debug code msg
    " if [[ $DEBUG != 0 ]] then                                    ", // but print messages out if debug
    " echo \"$@\"                                                  ",
    " fi                                                           ",
    " }                                                            ",
    "                                                              ",
    " while getopts F:R:da:t: c ; do                               ",
    "                                                              ",
    " case $c in                                                   ",
    "         F) LISTNAME=\"$OPTARG\";;                            ",
    " \t  R) RECURSELISTNAME=\"$OPTARG\";;                         ",
    " \t  d) DEBUG=1;;                                             ",
    " \t  a) ATTEMPTS=\"$OPTARG\";;                                ",
    " \t  t) SECONDS=\"$OPTARG\";;                                 ",
    "     esac                                                     ",
    " done                                                         ",
    "                                                              ",
    " if [[ $DEBUG != 0 ]] then                                    ", // Watch out for debug parameter processing
    " cp $LISTNAME /tmp/rmlf.in                                    ",
    " if [[ -f $RECURSELISTNAME ]] then                            ",
    "         cp $RECURSELISTNAME /tmp/rmlf_recurse.in             ",
    " fi                                                           ",
    " exec 2>&1 1> /tmp/rmlf.out                                   ",
    " fi                                                           ",
    " if [[ $LISTNAME = \"\" ]] then                               ", // If no LISTNAME, then
    " Usage                                                        ", // we have no files to delete !
    " fi                                                           ",
    "                                                              ",
    " DbgPrint \"DEBUG    = $DEBUG\"                               ",
    " DbgPrint \"LISTNAME = $LISTNAME\"                            ",
    " DbgPrint \"RECURSELISTNAME = $RECURSELISTNAME\"              ",
    " DbgPrint \"ATTEMPTS = $ATTEMPTS\"                            ",
    " DbgPrint \"SECONDS  = $SECONDS\"                             ",


    "                                                              ",
    " # Sort the list of files to be deleted in reverse order so   ",
    " # that ordinary files appear before the directory that       ",
    " # contains them.  Then read in the sorted list.              ",
    "                                                              ",

    " if [ -f \"$LISTNAME\" ] ; then                               ",
    " FILESORT=$HOME/'basename $LISTNAME'.sorted                   ",
    " DbgPrint \"creating FILESORT($FILESORT)\"                    ",
    " sort -r \"$LISTNAME\" > \"$FILESORT\"                        ",
    "                                                              ",
    " fi                                                           ",
    "                                                              ",

    " # Sort the list of dirs to be deleted recursively in reverse ",
    " # order so that ordinary files appear before the directory   ",
    " # that contains them. Then read in the sorted list.          ",

    " if [ -f \"$RECURSELISTNAME\" ] ; then                        ",
    " DIRSORT=$HOME/'basename $RECURSELISTNAME'.sorted             ",
    " DbgPrint \"creating DIRSORT($DIRSORT)\"                      ",
    " sort -r \"$RECURSELISTNAME\" > \"$DIRSORT\"                  ",
    "                                                              ",
    " fi                                                           ",
    " cd /                                                         ",
    "                                                              ",

    // Now delete or attempt to delete the files.
    " # Delete or attempt to delete the files.                     ",
    " i=0                                                          ",
    " STATUS=more                                                  ",
    " while [[ $STATUS = more ]]; do                               ",
    " STATUS=none                                                  ",
    "                                                              ",
    " # Attempt to recursively delete directories. We do this first",
    " # because some of these directories are likely subdirectories",
    " # of entries in the FILENAMES list (which can contain dirs   ",
    " # that are not recursively deleted). So, if we don't remove  ",
    " # these first, the directories in FILENAMES could likely not ",
    " # be uninstalled.                                            ",
    " while [ \"$STATUS\" != done ] ; do                           ",
    " STATUS=done                                                  ",
    " if [  -f \"$DIRSORT\" ] ; then                               ",
    " \t\tDbgPrint \"cleaning up DIRSORT\"                       ",
    " \t\tdirlistc=$(wc -l \"$DIRSORT\"| cut -d \\/ -f 1)        ",
    "      \tdirlistcc=1                                            ",
    " \t\twhile [ $dirlistcc -le $dirlistc ] ; do                ",
    " \t\t\tdirlistl=`sed -n -e \"${dirlistcc}p\" \"$DIRSORT\"`",
    "                         DbgPrint $dirlist1                   ",
    " \t\t\t\tif [ -d \"$dirlistl\" ] ; then                 ",
    " \t\t\t\t\tDbgPrint \"deleting $dirlistl\"            ",
    " \t\t\t\t\trm -fr \"$dirlistl\" > /dev/null 2>&1      ",
    " \t\t\t\t\tif [ $? -ne 0 ] ; then                     ",
    " \t\t\t\t\tDbgPrint \"could not delete dir $dirlistl\"",
    " \t\t\t\t\t\tSTATUS=more                            ",
    " \t\t\t\t\tfi                                         ",
    " \t\t\t\tfi                                             ",
    " \t\tdirlistcc=`expr $dirlistcc + 1`                        ",
    " \t\tdone                                                   ",
    " \t\tDbgPrint \"done cleaning up DIRSORT\"                  ",
    " \tfi                                                         ",
    "                                                              ",
    " \tif [  -f \"$FILESORT\" ] ; then                            ",
    " \t\tDbgPrint \"cleaning up FILESORT\"                      ",
    " \t\tfilelistc=$(wc -l \"$FILESORT\"| cut -d \\/ -f 1)      ",
    " \t\tDbgPrint $filelistc                                    ",
    " \t\tfilelistcc=1                                           ",
    " \t\twhile [ $filelistcc -le $filelistc ] ; do              ",
    " \t\t filelistl=`sed -n -e \"${filelistcc}p\" \"$FILESORT\"`",
    " \t\t\tif [ -d \"$filelistl\" ] ; then                    ",
    " \t\t\t DbgPrint \"deleting $filelistl (dir)\"            ",
    " \t\t\t\trmdir \"$filelistl\" > /dev/null 2>&1          ",
    " \t\t\t\tif [ $? -ne 0 ] ; then                         ",
    " \t\t\t\t\tSTATUS=more                                ",
    " \t\t\t\tfi                                             ",
    " \t\t\telif [ -f \"$filelistl\" ] ; then                  ",
    " \t\t\t\tDbgPrint \"deleting $filelistl (file)\"        ",
    " \t\t\t\trm -f \"$filelistl\" > /dev/null 2>&1          ",
    " \t\t\t\tif [ $? -ne 0 ] ; then                         ",
    " \t\t\t\t\tSTATUS=more                                ",
    " \t\t\t\tfi                                             ",
    " \t\t\tfi                                                 ",
    " \t\tfilelistcc=`expr $filelistcc +  1`                     ",
    " \t\tdone                                                   ",
    " \t\tDbgPrint \"done cleaning up FILESORT\"                 ",
    " \tfi                                                         ",
    " \t                                                           ",
    " \tif [ \"$STATUS\" =  more ] ; then                          ",
    " \t\tATTEMPTS=`expr $ATTEMPTS - 1`                          ",
    " \t\tDbgPrint \"no of attempts remaining = $ATTEMPTS\"      ",
    " \t\tif [ $ATTEMPTS -eq 0 ] ; then                          ",
    " \t\t\tSTATUS=done                                        ",
    " \t\telse                                                   ",
    " \t\t\tDbgPrint \"sleeping for $DELAY seconds\"           ",
    " \t\t\tsleep $DELAY                                       ",
    " \t\tfi                                                     ",
    " \tfi                                                         ",
    " done                                                         ",
    "                                                              ",
    " if [ \"$DEBUG\" -ne 1 ] ; then                               ",
    " \trm -f $FILESORT                                            ",
    " \trm -f $DIRSORT                                             ",
    " fi                                                           ",
    " PARENT=`dirname \"$0\"`                                      ",
    " if [ -f \"$0\" ] ; then                                      ",
    " \trm -f \"$0\"                                               ",
    " fi                                                           ",
    "                                                              ",
    " \t\tif [ -d \"$PARENT\" ] ; then                           ",
    " \t\t\trm -fr \"$PARENT\"                                 ",
    " \t\tfi                                                     ",
    "                                                              ",
    " done                                                         ",
    " _XPG=1                                                       ",
    " BIN_SH=xpg4                                                  "
  } ;
}

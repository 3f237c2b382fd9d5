/* Stand-in for InstallShield MultiPlatform's PureJavaSystemUtilServiceImpl: only the members this project calls.
   Keeps the lists of files and directories to delete on exit. */
package com.installshield.wizard.service.system;

import java.util.Enumeration;
import java.util.Vector;

public class PureJavaSystemUtilServiceImpl {
    private final Vector files = new Vector();
    private final Vector recursiveDirs = new Vector();

    /** Called once the service's parameters are set. */
    public void initialized() {
    }

    /** Lists the file for deletion when the installer ends, which calls deleteFilesAfterExit(). */
    public void deleteFileOnExit(String fileName) {
        deleteDirectoryOnExit(fileName, false);
    }

    /** Lists the directory for deletion on exit; with recursive, its contents too. */
    public void deleteDirectoryOnExit(String dirName, boolean recursive) {
        Vector list = recursive ? recursiveDirs : files;
        if (!list.contains(dirName)) {
            list.addElement(dirName);
        }
    }

    /** A snapshot: entries may be removed while it is enumerated. */
    public Enumeration filesToDeleteOnExit() {
        return ((Vector) files.clone()).elements();
    }

    public Enumeration directoriesToRecursivelyDeleteOnExit() {
        return ((Vector) recursiveDirs.clone()).elements();
    }

    public void removeFileToDeleteOnExit(String fileName) {
        files.removeElement(fileName);
    }

    public void removeDirectoryToRecursivelyDeleteOnExit(String dirName) {
        recursiveDirs.removeElement(dirName);
    }
}

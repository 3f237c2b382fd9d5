/* Stand-in for IBM Toolbox for Java's IFSFile: only the members this project calls.
   IFS paths are paths of this machine. */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class IFSFile {
    // QSYS.LIB is no directory here: its objects are the programs com.ibm.as400.data.ProgramCallDocument runs
    private static final List PROGRAMS = Arrays.asList(new String[] {"/QSYS.LIB/QSZLSTRA.PGM", "/QSYS.LIB/QSZUPDRA.PGM"});
    private final File file;

    public IFSFile(AS400 system, String path) {
        file = new File(path);
    }

    public boolean exists() {
        return file.exists() || PROGRAMS.contains(file.getPath());
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    public boolean delete() {
        return file.delete();
    }

    public String getParent() {
        return file.getParent();
    }

    /** The names of the directory's entries, relative to it. */
    public String[] list() {
        return file.list();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /** The CCSID the file's data is tagged with: files of this machine are untagged, taken as ISO 8859-1. */
    public int getCCSID() throws IOException {
        return 819;
    }

    public String toString() {
        return file.getPath();
    }
}

/* Stand-in for IBM Toolbox for Java's IFSFile: only the members this project calls.
   IFS paths are paths of this machine. A file's CCSID tag is its extended attribute user.ccsid (so the file
   system must keep user extended attributes); an untagged file is taken as ISO 8859-1 (819). */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.Arrays;
import java.util.List;

public class IFSFile {
    // QSYS.LIB is no directory here: its objects are the programs com.ibm.as400.data.ProgramCallDocument runs
    private static final List PROGRAMS = Arrays.asList(new String[] {"/QSYS.LIB/QSZLSTRA.PGM", "/QSYS.LIB/QSZUPDRA.PGM"});
    private static final String TAG = "ccsid";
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

    /** The CCSID the file's data is tagged with. */
    public int getCCSID() throws IOException {
        UserDefinedFileAttributeView view = view(file.getPath());
        if (!file.exists() || view == null || !view.list().contains(TAG)) {
            return 819;
        }
        ByteBuffer value = ByteBuffer.allocate(view.size(TAG));
        view.read(TAG, value);
        return Integer.parseInt(new String(value.array(), "US-ASCII"));
    }

    public String toString() {
        return file.getPath();
    }

    /** Tags the file with the CCSID. */
    static void tag(String path, int ccsid) throws IOException {
        UserDefinedFileAttributeView view = view(path);
        if (view == null) {
            throw new IOException("The file system of " + path + " keeps no CCSID tags");
        }
        view.write(TAG, ByteBuffer.wrap(String.valueOf(ccsid).getBytes("US-ASCII")));
    }

    /** The Java charset of the CCSID: 37 EBCDIC (US), 1200 UTF-16 (read with its byte order mark), else 819. */
    static String charset(int ccsid) {
        return ccsid == 37 ? "Cp037" : ccsid == 1200 ? "UTF-16" : "ISO-8859-1";
    }

    private static UserDefinedFileAttributeView view(String path) {
        return Files.getFileAttributeView(Paths.get(path), UserDefinedFileAttributeView.class);
    }
}

/* Stand-in for IBM Toolbox for Java's IFSFileOutputStream: only the members this project calls.
   Writes the given bytes to a file of this machine, tagged with its CCSID (see IFSFile). */
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IFSFileOutputStream extends OutputStream {
    private final OutputStream out;
    final int ccsid;

    /** Creates or replaces the file, tagged with the CCSID. */
    public IFSFileOutputStream(AS400 system, String name, int ccsid) throws AS400SecurityException, IOException {
        this(system, name, ccsid, false);
    }

    IFSFileOutputStream(AS400 system, String name, int ccsid, boolean append) throws AS400SecurityException, IOException {
        out = new FileOutputStream(name, append);
        this.ccsid = ccsid;
        IFSFile.tag(name, ccsid);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        out.close();
    }
}

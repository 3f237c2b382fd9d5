/* Stand-in for IBM Toolbox for Java's IFSTextFileOutputStream: only the members this project calls.
   write(String) encodes with the JVM's default charset; no CCSID conversion yet. The share option is ignored. */
package com.ibm.as400.access;

import java.io.IOException;

public class IFSTextFileOutputStream extends IFSFileOutputStream {
    private static final int NO_CCSID = -1;

    public IFSTextFileOutputStream(AS400 system, String name, int ccsid) throws AS400SecurityException, IOException {
        super(system, name, ccsid, false);
    }

    public IFSTextFileOutputStream(AS400 system, String name, int shareOption, boolean append)
            throws AS400SecurityException, IOException {
        super(system, name, NO_CCSID, append);
    }

    public IFSTextFileOutputStream(AS400 system, String name, int shareOption, boolean append, int ccsid)
            throws AS400SecurityException, IOException {
        super(system, name, ccsid, append);
    }

    public IFSTextFileOutputStream(AS400 system, IFSFile file, int shareOption, boolean append)
            throws AS400SecurityException, IOException {
        super(system, file.getAbsolutePath(), NO_CCSID, append);
    }

    public void write(String data) throws IOException {
        write(data.getBytes());
    }
}

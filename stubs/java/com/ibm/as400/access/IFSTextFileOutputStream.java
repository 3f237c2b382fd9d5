/* Stand-in for IBM Toolbox for Java's IFSTextFileOutputStream: only the members this project calls.
   write(String) converts the text to the stream's CCSID (see IFSFile.charset); without a CCSID the file keeps
   its own when appended to, else it gets 1200 (Unicode). The share option is ignored. */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;

public class IFSTextFileOutputStream extends IFSFileOutputStream {
    public IFSTextFileOutputStream(AS400 system, String name, int ccsid) throws AS400SecurityException, IOException {
        super(system, name, ccsid, false);
    }

    public IFSTextFileOutputStream(AS400 system, String name, int shareOption, boolean append)
            throws AS400SecurityException, IOException {
        super(system, name, ownCcsid(system, name, append), append);
    }

    public IFSTextFileOutputStream(AS400 system, String name, int shareOption, boolean append, int ccsid)
            throws AS400SecurityException, IOException {
        super(system, name, ccsid, append);
    }

    public IFSTextFileOutputStream(AS400 system, IFSFile file, int shareOption, boolean append)
            throws AS400SecurityException, IOException {
        this(system, file.getAbsolutePath(), shareOption, append);
    }

    public void write(String data) throws IOException {
        String charset = IFSFile.charset(ccsid);
        write(data.getBytes(charset.equals("UTF-16") ? "UTF-16BE" : charset));
    }

    private static int ownCcsid(AS400 system, String name, boolean append) throws IOException {
        return append && new File(name).exists() ? new IFSFile(system, name).getCCSID() : 1200;
    }
}

/* Stand-in for IBM Toolbox for Java's IFSTextFileInputStream: only the members this project calls.
   read(int) converts the file's data from its CCSID (see IFSFile); the InputStream reads give the raw bytes. */
package com.ibm.as400.access;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IFSTextFileInputStream extends IFSFileInputStream {
    private final String charset;
    private String text;

    public IFSTextFileInputStream(AS400 system, String name) throws AS400SecurityException, IOException {
        super(system, name);
        charset = IFSFile.charset(new IFSFile(system, name).getCCSID());
    }

    /** Reads up to length characters (fewer at end of file) as text. */
    public String read(int length) throws IOException {
        if (text == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = read(buffer, 0, buffer.length)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            text = bytes.toString(charset);
        }
        String result = text.substring(0, Math.min(length, text.length()));
        text = text.substring(result.length());
        return result;
    }
}

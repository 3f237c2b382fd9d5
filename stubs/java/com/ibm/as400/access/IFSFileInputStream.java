/* Stand-in for IBM Toolbox for Java's IFSFileInputStream: only the members this project calls.
   The raw bytes of a file of this machine. */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IFSFileInputStream extends InputStream {
    private final InputStream in;

    public IFSFileInputStream(AS400 system, String name) throws AS400SecurityException, IOException {
        in = new FileInputStream(name);
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}

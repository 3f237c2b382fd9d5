/* Stand-in for IBM Toolbox for Java's IFSTextFileInputStream: only the members this project calls.
   read(int) decodes with the JVM's default charset; no CCSID conversion yet. */
package com.ibm.as400.access;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IFSTextFileInputStream extends IFSFileInputStream {
    public IFSTextFileInputStream(AS400 system, String name) throws AS400SecurityException, IOException {
        super(system, name);
    }

    /** Reads up to length bytes (fewer at end of file) as text. */
    public String read(int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; length > 0 && (n = read(buffer, 0, Math.min(length, buffer.length))) != -1; length -= n) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString();
    }
}

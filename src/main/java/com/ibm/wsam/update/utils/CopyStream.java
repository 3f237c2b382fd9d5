/*
 * Copies every byte from the input stream to the output stream in 64 KiB chunks until end of
 * stream, closing neither stream.
 */
package com.ibm.wsam.update.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyStream {

    public static void copy(InputStream is, OutputStream os)
            throws IOException {
        byte[] buff = new byte[65536];
        int readLen;

        while ((readLen = is.read(buff)) != -1) {
            os.write(buff, 0, readLen);
        }
    }
}

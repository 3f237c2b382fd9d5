package com.ibm.wsam.update.pkg;

/**
 * Unix permission bits of a file (the 0777 mask).
 */
public class FileAccessMode {
    private int mode;

    public FileAccessMode(int mode) {
        this.mode = mode;
    }

    public int getAttributes() {
        return mode;
    }
}

/*
 * Turns a nine-character mode string into permission bits and tests file names against its
 * FilePattern.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FilePattern;

/**
 * Access mode, written as "rwxr-xr-x", of the files a file pattern matches.
 */
public class AccessModeItem {
    private FilePattern pattern;
    private FileAccessMode mode;

    public AccessModeItem(String pattern, String mode) throws UpdateException {
        this.pattern = new FilePattern(pattern);
        // matches must cover the whole string, so only exactly nine characters from these sets
        // pass.
        if (!mode.matches("([r-][w-][x-]){3}")) {
            throw new UpdateException("Wrong access mode {0}", mode);
        }
        int bits = 0;
        for (int i = 0; i < 9; i++) {
            // Each character shifts in one bit, from owner read to others execute; "rwxr-xr-x"
            // gives binary 111101101, which is 0755 (493).
            bits = (bits << 1) | (mode.charAt(i) == '-' ? 0 : 1);
        }
        this.mode = new FileAccessMode(bits);
    }

    public boolean matches(String file) {
        return pattern.matches(file);
    }

    public FileAccessMode getMode() {
        return mode;
    }
}

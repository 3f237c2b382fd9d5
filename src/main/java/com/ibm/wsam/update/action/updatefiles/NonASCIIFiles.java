package com.ibm.wsam.update.action.updatefiles;

/**
 * Files of an update that are text in the given encoding, which they get on OS/400.
 */
public class NonASCIIFiles extends Files {
    private static final long serialVersionUID = 4209158734601582207L;

    public String encoding;

    public String getEncoding() {
        return encoding;
    }
}

/* Stand-in for InstallShield MultiPlatform's FileAttributes: only the members this project calls.
   Permission bits as UpdateFileService maps them: 0x1/0x2/0x4 owner read/write/execute,
   0x8/0x10/0x20 the same for the group, 0x40/0x80/0x100 for others. */
package com.installshield.util;

public class FileAttributes {
    private int attributes;

    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }
}

package com.ibm.wsam.update.service;

import com.ibm.wsam.update.pkg.UpdateVersion;

/**
 * Version and build date of the update installer.
 */
public interface UpdateInstallerVersion {
    UpdateVersion getVersion();

    /**
     * Returned as text only; nothing here parses it.
     */
    String getBuildDate();
}

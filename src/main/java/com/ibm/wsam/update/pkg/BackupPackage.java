/*
 * Reads the backup zip of an install through ZipPackage under the root "backup" and, when
 * constructed, deserializes its InstallUpdateInfo from the entry installInfo; create zips a
 * directory under the same root.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.controller.InstallUpdateInfo;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Backup package of an install: the zipped update/tmp/backup directory, holding the
 * install info, the replaced product files (productRoot) and the actions.
 */
public class BackupPackage extends ZipPackage {
    /**
     * Reader and create must use the same root, or packages made by create cannot be opened.
     */
    private static final String ROOT = "backup";

    private InstallUpdateInfo updateInfo;

    public BackupPackage(String fileName) throws UpdateException {
        super(fileName, ROOT);
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(openFile("installInfo"));
            updateInfo = (InstallUpdateInfo) is.readObject();
            is.close();
        } catch (Exception e) {
            // Closes the stream when readObject or the cast fails; a close error is ignored so the
            // read error is reported.
            if (is != null) try {
                is.close();
            } catch (IOException ce) {
            }
            // The doubled quote prints one apostrophe; e, the last argument, also becomes the
            // cause.
            throw new UpdateException("Can''t read backup package {0}: {1}", fileName, e);
        }
        // Runs only after the info was read and its stream closed.
        updateInfo.afterLoad();
    }

    public static void create(String backupFileName, String sourceDir) throws UpdateException {
        ZipPackage.create(backupFileName, sourceDir, ROOT);
    }

    public InstallUpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}

/* Stand-in for InstallShield MultiPlatform's FileService: only the members this project calls. */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

public interface FileService {
    boolean fileExists(String fileName) throws ServiceException;

    boolean isDirectory(String fileName) throws ServiceException;

    /** The project always calls it with (false, true), to delete the directory and its contents. */
    void deleteDirectory(String dir, boolean flag1, boolean flag2) throws ServiceException;

    String getFileOwner(String fileName) throws ServiceException;

    void setFileOwner(String fileName, String owner) throws ServiceException;

    String getFileOwnerGroup(String fileName) throws ServiceException;

    void setFileOwnerGroup(String fileName, String group) throws ServiceException;

    FileAttributes getFileAttributes(String fileName) throws ServiceException;

    void setFileAttributes(String fileName, FileAttributes attributes) throws ServiceException;

    String[] getPartitionNames() throws ServiceException;

    /** The partition, out of the given ones, that holds the path. */
    String getPartitionName(String path, String[] partitionNames) throws ServiceException;

    long getPartitionFreeSpace(String partition) throws ServiceException;
}

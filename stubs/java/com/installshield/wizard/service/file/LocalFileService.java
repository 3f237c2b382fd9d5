/* Stand-in for InstallShield MultiPlatform's file service implementation: the FileService members this
   project calls, done on this machine with java.nio.file (POSIX owner, group and permissions, file stores). */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LocalFileService implements FileService {
    /** FileAttributes bits 0x1, 0x2, 0x4, ... 0x100, in this order */
    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};

    private static PosixFileAttributeView view(String fileName) {
        return Files.getFileAttributeView(Paths.get(fileName), PosixFileAttributeView.class);
    }

    private static UserPrincipalLookupService lookup() {
        return FileSystems.getDefault().getUserPrincipalLookupService();
    }

    public boolean fileExists(String fileName) {
        return new File(fileName).exists();
    }

    public boolean isDirectory(String fileName) {
        return new File(fileName).isDirectory();
    }

    /** Deletes the directory and its contents. */
    public void deleteDirectory(String dir, boolean flag1, boolean flag2) throws ServiceException {
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteDirectory(files[i].getPath(), flag1, flag2);
            } else if (!files[i].delete()) {
                throw new ServiceException(0, "Cannot delete " + files[i]);
            }
        }
        if (!new File(dir).delete()) {
            throw new ServiceException(0, "Cannot delete " + dir);
        }
    }

    public String getFileOwner(String fileName) throws ServiceException {
        try {
            return Files.getOwner(Paths.get(fileName)).getName();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void setFileOwner(String fileName, String owner) throws ServiceException {
        try {
            Files.setOwner(Paths.get(fileName), lookup().lookupPrincipalByName(owner));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public String getFileOwnerGroup(String fileName) throws ServiceException {
        try {
            return view(fileName).readAttributes().group().getName();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void setFileOwnerGroup(String fileName, String group) throws ServiceException {
        try {
            view(fileName).setGroup(lookup().lookupPrincipalByGroupName(group));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public FileAttributes getFileAttributes(String fileName) throws ServiceException {
        try {
            Set permissions = view(fileName).readAttributes().permissions();
            int bits = 0;
            for (int i = 0; i < BITS.length; i++) {
                if (permissions.contains(BITS[i])) {
                    bits |= 1 << i;
                }
            }
            FileAttributes attributes = new FileAttributes();
            attributes.setAttributes(bits);
            return attributes;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void setFileAttributes(String fileName, FileAttributes attributes) throws ServiceException {
        Set permissions = new HashSet();
        for (int i = 0; i < BITS.length; i++) {
            if ((attributes.getAttributes() & 1 << i) != 0) {
                permissions.add(BITS[i]);
            }
        }
        try {
            view(fileName).setPermissions(permissions);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /** The partitions are this machine's file stores, named as FileStore.toString() gives them. */
    public String[] getPartitionNames() {
        List names = new ArrayList();
        for (Iterator i = FileSystems.getDefault().getFileStores().iterator(); i.hasNext();) {
            names.add(i.next().toString());
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public String getPartitionName(String path, String[] partitionNames) throws ServiceException {
        try {
            String name = Files.getFileStore(Paths.get(path)).toString();
            if (!Arrays.asList(partitionNames).contains(name)) {
                throw new ServiceException(0, "No partition among the given ones holds " + path);
            }
            return name;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /** The bytes free for this user on the partition. */
    public long getPartitionFreeSpace(String partition) throws ServiceException {
        try {
            for (Iterator i = FileSystems.getDefault().getFileStores().iterator(); i.hasNext();) {
                FileStore store = (FileStore) i.next();
                if (store.toString().equals(partition)) {
                    return store.getUsableSpace();
                }
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
        throw new ServiceException(0, "Unknown partition " + partition);
    }
}

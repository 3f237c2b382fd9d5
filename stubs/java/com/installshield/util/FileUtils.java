/* Stand-in for InstallShield MultiPlatform's FileUtils: only the members this project calls. */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class FileUtils {
    private static final Vector tempFiles = new Vector();
    private static LockedFilesHandler lockedFilesHandler;

    static {
        // temporary files still listed at exit are deleted then
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                Object[] names = tempFiles.toArray();
                for (int i = names.length - 1; i >= 0; i--) {
                    new File((String) names[i]).delete();
                }
            }
        });
    }

    public static String canonizePath(String path) {
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /** The path with every '/' and '\' replaced by the given separator. */
    public static String normalizeFileName(String path, char separator) {
        return path.replace('/', separator).replace('\\', separator);
    }

    public static String createFileName(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        return new File(dir, name).getPath();
    }

    public static String getParent(String path) {
        return new File(path).getParent();
    }

    /** Creates a new empty directory under java.io.tmpdir. */
    public static String createTempDir() throws IOException {
        File dir = File.createTempFile("istmp", "");
        if (!dir.delete() || !dir.mkdir()) {
            throw new IOException("Cannot create temporary directory " + dir);
        }
        return dir.getPath();
    }

    /** Lists a file to be deleted when the JVM exits. */
    public static void addTempFile(String fileName) {
        tempFiles.addElement(fileName);
    }

    /** Takes a file off the list of temporary files; the file itself stays. */
    public static void clearTempFile(String fileName) {
        tempFiles.removeElement(fileName);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
    }

    public static void setLockedFilesHandler(LockedFilesHandler handler) {
        lockedFilesHandler = handler;
    }
}

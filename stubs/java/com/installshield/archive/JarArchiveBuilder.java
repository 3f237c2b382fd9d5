/* Stand-in for the archive builder that InstallShield MultiPlatform's build gives to build-time hooks such as
   IBMAS400PpkUtils.addDependentClasses (the class name is this stand-in's own). It writes a jar of the classes,
   packages, resource bundles and nested archives put into it, taken from the class path; what it can't find
   there it reports through logEvent and leaves out. */
package com.installshield.archive;

import com.installshield.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JarArchiveBuilder implements ArchiveBuilderSupport, ArchiveWriter {
    private final ClassLoader loader = JarArchiveBuilder.class.getClassLoader();
    private final ZipOutputStream jar;
    private final Locale[] locales;
    private final Set names = new HashSet();

    public JarArchiveBuilder(OutputStream out, Locale[] selectedLocales) {
        jar = new ZipOutputStream(out);
        locales = selectedLocales;
    }

    public void putClass(String className) throws IOException {
        putResource(className.replace('.', '/') + ".class");
    }

    public void putPackage(String packageName) throws IOException {
        putPackage(packageName, false);
    }

    /** The package's classes and resources, with recursive those of its sub-packages too. */
    public void putPackage(String packageName, boolean recursive) throws IOException {
        String dir = packageName.replace('.', '/') + "/";
        int count = names.size();
        for (Enumeration urls = loader.getResources(dir); urls.hasMoreElements();) {
            URL url = (URL) urls.nextElement();
            if (url.getProtocol().equals("jar")) {
                JarFile file = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration e = file.entries(); e.hasMoreElements();) {
                    String name = ((ZipEntry) e.nextElement()).getName();
                    if (name.startsWith(dir) && !name.endsWith("/") && (recursive || name.indexOf('/', dir.length()) < 0)) {
                        putResource(name);
                    }
                }
            } else {
                putDirectory(new File(url.getPath()), dir, recursive);
            }
        }
        if (names.size() == count) {
            logEvent(this, "wrn", "Package not found: " + packageName);
        }
    }

    /** The bundle's base class or properties file, and those of the given locales that exist. */
    public void putResourceBundles(String bundleName, Locale[] bundleLocales) throws IOException {
        for (int i = -1; i < bundleLocales.length; i++) {
            String name = bundleName.replace('.', '/') + (i < 0 ? "" : "_" + bundleLocales[i]);
            if (loader.getResource(name + ".class") != null) {
                putResource(name + ".class");
            } else if (i < 0 || loader.getResource(name + ".properties") != null) {
                putResource(name + ".properties");
            }
        }
    }

    public Locale[] getSelectedLocales() {
        return locales;
    }

    public ArchiveWriter getWriter() {
        return this;
    }

    /** A nested archive, built by the contents with a builder of its own. */
    public void putArchive(String archiveName, ArchiveContents contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarArchiveBuilder nested = new JarArchiveBuilder(bytes, locales);
        contents.putContents(nested);
        nested.close();
        put(archiveName, new ByteArrayInputStream(bytes.toByteArray()));
    }

    public void logEvent(Object source, String type, Object message) {
        System.err.println(type + ": " + message);
    }

    public void close() throws IOException {
        jar.close();
    }

    private void putDirectory(File directory, String dir, boolean recursive) throws IOException {
        File[] files = directory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isDirectory()) {
                putResource(dir + files[i].getName());
            } else if (recursive) {
                putDirectory(files[i], dir + files[i].getName() + "/", true);
            }
        }
    }

    private void putResource(String name) throws IOException {
        InputStream in = loader.getResourceAsStream(name);
        if (in == null) {
            logEvent(this, "wrn", "Not found: " + name);
            return;
        }
        try {
            put(name, in);
        } finally {
            in.close();
        }
    }

    private void put(String name, InputStream in) throws IOException {
        if (names.add(name)) {
            jar.putNextEntry(new ZipEntry(name));
            FileUtils.copy(in, jar);
            jar.closeEntry();
        }
    }
}

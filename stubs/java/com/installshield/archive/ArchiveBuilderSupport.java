/* Stand-in for InstallShield MultiPlatform's ArchiveBuilderSupport: only the members this project calls. */
package com.installshield.archive;

import java.io.IOException;
import java.util.Locale;

/** What a build-time hook gets to put classes, packages and bundles into the installer archive. */
public interface ArchiveBuilderSupport {
    void putClass(String className) throws IOException;

    void putPackage(String packageName) throws IOException;

    void putPackage(String packageName, boolean recursive) throws IOException;

    void putResourceBundles(String bundleName, Locale[] locales) throws IOException;

    Locale[] getSelectedLocales();

    ArchiveWriter getWriter();

    void logEvent(Object source, String type, Object message);
}

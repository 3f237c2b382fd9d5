/* Stand-in parameter type for ArchiveWriter.putArchive (InstallShield MultiPlatform); not a name the project uses. */
package com.installshield.archive;

import java.io.IOException;

/** Fills a nested archive: called back with a builder for that archive. */
public interface ArchiveContents {
    void putContents(ArchiveBuilderSupport archive) throws IOException;
}

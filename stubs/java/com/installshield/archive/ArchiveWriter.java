/* Stand-in for the (unnamed in this project) type InstallShield MultiPlatform's
   ArchiveBuilderSupport.getWriter() returns: only the member this project calls. */
package com.installshield.archive;

import java.io.IOException;

public interface ArchiveWriter {
    /** Writes a nested archive of the given name, filled by the given contents. */
    void putArchive(String archiveName, ArchiveContents contents) throws IOException;
}

/* Stand-in for InstallShield MultiPlatform's ServiceBuilderSupport: only the members this project calls. */
package com.installshield.wizard.service;

import com.installshield.archive.ArchiveBuilderSupport;

import java.io.IOException;

public interface ServiceBuilderSupport extends ArchiveBuilderSupport {
    void putRequiredService(String serviceName) throws IOException;
}

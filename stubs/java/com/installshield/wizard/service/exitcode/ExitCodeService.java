/* Stand-in for InstallShield MultiPlatform's ExitCodeService: only the members this project calls. */
package com.installshield.wizard.service.exitcode;

public interface ExitCodeService {
    void setExitCode(int code);
}

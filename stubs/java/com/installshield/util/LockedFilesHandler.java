/* Stand-in for InstallShield MultiPlatform's LockedFilesHandler: only the members this project calls (none). */
package com.installshield.util;

public interface LockedFilesHandler {
}

/* Stand-in for InstallShield MultiPlatform's SystemUtilServiceImplementor: only the members this project calls (none). */
package com.installshield.wizard.service.system;

public interface SystemUtilServiceImplementor {
}

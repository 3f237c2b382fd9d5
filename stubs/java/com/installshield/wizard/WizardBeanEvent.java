/* Stand-in for InstallShield MultiPlatform's WizardBeanEvent: only the members this project calls (none). */
package com.installshield.wizard;

public class WizardBeanEvent {
}

/* Stand-in for InstallShield MultiPlatform's AsynchronousWizardAction: only the members this project calls. */
package com.installshield.wizard;

public class AsynchronousWizardAction extends WizardAction {
}

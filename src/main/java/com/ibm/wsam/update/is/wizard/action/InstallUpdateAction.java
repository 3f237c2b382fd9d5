/*
 * Runs the update as an asynchronous wizard action by handing the wizard event to
 * UpdateController. Any exception is caught and turned into exit code 1 through the exit code
 * service.
 */
package com.ibm.wsam.update.is.wizard.action;

import com.ibm.wsam.update.controller.UpdateController;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.exitcode.ExitCodeService;

public class InstallUpdateAction extends AsynchronousWizardAction {

    public InstallUpdateAction() {
        super();
    }

    public void execute(WizardBeanEvent event) {
        try {
            UpdateController.get().execute(this, event);
        } catch (Exception e) {
            try {
                // If the exit code service cannot be obtained, the failure is ignored and the exit
                // code is left unchanged.
                ExitCodeService exitCodeService = (ExitCodeService)getService("exitCodeService");
                exitCodeService.setExitCode(1);
            } catch (ServiceException e1) {
                // do nothing
            }
        }
    }
}

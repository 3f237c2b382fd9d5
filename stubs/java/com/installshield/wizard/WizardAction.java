/* Stand-in for InstallShield MultiPlatform's WizardAction: only the members this project calls. */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

public class WizardAction {
    private WizardServices services;

    /** Runs the action; subclasses do the work. */
    public void execute(WizardBeanEvent event) {
    }

    public WizardServices getServices() {
        return services;
    }

    public void setServices(WizardServices services) {
        this.services = services;
    }

    public Object getService(String serviceName) throws ServiceException {
        if (services == null) {
            throw new ServiceException(0, "No wizard services for " + serviceName);
        }
        return services.getService(serviceName);
    }
}

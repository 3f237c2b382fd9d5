/* Stand-in for InstallShield MultiPlatform's RegistryService: only the members this project calls. */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.ServiceException;

public interface RegistryService {
    /** The file holding the vital product data (installed software objects). */
    String getVPDFileName() throws ServiceException;

    SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException;
}

/* Stand-in for InstallShield MultiPlatform's ProductTree: only the members this project calls. */
package com.installshield.product;

import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;

/** The beans of one product, as the installer runtime builds them. */
public interface ProductTree {
    ProductBean getRoot();

    int getChildCount(ProductBean bean);

    ProductBean getChild(ProductBean bean, int index);

    String getInstallLocation(ProductBean bean);

    UninstallerArchive getUninstallerArchive();

    UninstallerJVMResolution getUninstallerJVMResolution();

    UninstallerLauncher getUninstallerLauncher();
}

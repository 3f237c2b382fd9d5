/* Stand-in for InstallShield MultiPlatform's PureJavaProductServiceImpl: only the members this project calls.
   This stand-in knows no products: product look-ups fail with a ServiceException. */
package com.installshield.product.service.product;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

public class PureJavaProductServiceImpl {
    private WizardServices services;

    public WizardServices getServices() {
        return services;
    }

    public void setServices(WizardServices services) {
        this.services = services;
    }

    public void logEvent(Object source, String type, Object message) {
        System.err.println(type + ": " + message);
    }

    public ProductTree getProductTree(String productID) throws ServiceException {
        throw new ServiceException(0, "Unknown product " + productID);
    }

    public Object getProductBeanProperty(String productURL, String beanId, String property) throws ServiceException {
        throw new ServiceException(0, "Unknown product " + productURL);
    }

    protected Object getSpecialProductBeanProperty(ProductBean bean, String property) throws ServiceException {
        throw new ServiceException(0, "Unknown bean property " + property);
    }

    protected boolean canDeleteUninstaller(ProductTree productTree) {
        return true;
    }

    protected void configureUninstallerForCreation(ProductTree productTree) {
    }

    protected void setProductUninstaller(ProductTree productTree) {
    }

    protected void obtainUninstaller(UninstallerInfo uninstallerInfo) {
    }

    /** Where a product's uninstaller lives; encoded into the product's registry entry. */
    public static class UninstallerInfo {
        private static final String SEP = "|";
        private String installLocation;
        private String productInstallLocation;
        private String archiveFileName;
        private String dataFileName;
        private String launcherFileName;
        private int uninstallerStatus;

        public String getInstallLocation() {
            return installLocation;
        }

        public void setInstallLocation(String location) {
            installLocation = location;
        }

        public void setProductInstallLocation(String location) {
            productInstallLocation = location;
        }

        public String getArchiveFileName() {
            return archiveFileName;
        }

        public void setArchiveFileName(String name) {
            archiveFileName = name;
        }

        public String getDataFileName() {
            return dataFileName;
        }

        public void setDataFileName(String name) {
            dataFileName = name;
        }

        public String getLauncherFileName() {
            return launcherFileName;
        }

        public void setLauncherFileName(String name) {
            launcherFileName = name;
        }

        /** The archive file under the install location, itself under the product's install location. */
        public String getAbsoluteArchiveFileName() {
            return absolute(archiveFileName);
        }

        public String getAbsoluteDataFileName() {
            return absolute(dataFileName);
        }

        /** 1 missing, 2 available here, 3 available on the remote system. */
        public void setUninstallerStatus(int status) {
            uninstallerStatus = status;
        }

        public String encodeRegistryValue() {
            return text(installLocation) + SEP + text(archiveFileName) + SEP + text(dataFileName) + SEP
                    + text(launcherFileName);
        }

        public void decodeRegistryValue(String value) {
            String[] parts = (value == null ? "" : value).split("\\" + SEP, -1);
            installLocation = part(parts, 0);
            archiveFileName = part(parts, 1);
            dataFileName = part(parts, 2);
            launcherFileName = part(parts, 3);
        }

        private String absolute(String name) {
            return FileUtils.createFileName(FileUtils.createFileName(productInstallLocation, installLocation), name);
        }

        private static String text(String s) {
            return s == null ? "" : s;
        }

        private static String part(String[] parts, int i) {
            return i < parts.length && parts[i].length() > 0 ? parts[i] : null;
        }
    }
}

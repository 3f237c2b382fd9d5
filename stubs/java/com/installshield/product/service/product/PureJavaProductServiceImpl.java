/* Stand-in for InstallShield MultiPlatform's PureJavaProductServiceImpl: only the members this project calls.
   It knows the products the installer runtime put in; other look-ups fail with a ServiceException. */
package com.installshield.product.service.product;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Hashtable;

public class PureJavaProductServiceImpl {
    private WizardServices services;
    private final Hashtable products = new Hashtable();

    public WizardServices getServices() {
        return services;
    }

    public void setServices(WizardServices services) {
        this.services = services;
    }

    public void logEvent(Object source, String type, Object message) {
        System.err.println(type + ": " + message);
    }

    public void putProductTree(String productID, ProductTree productTree) {
        products.put(productID, productTree);
    }

    public ProductTree getProductTree(String productID) throws ServiceException {
        ProductTree productTree = (ProductTree) products.get(productID);
        if (productTree == null) {
            throw new ServiceException(0, "Unknown product " + productID);
        }
        return productTree;
    }

    /** A property of the product's root bean (beanId null), read through its getter. */
    public Object getProductBeanProperty(String productURL, String beanId, String property) throws ServiceException {
        ProductBean bean = getProductTree(productURL).getRoot();
        // Any non-null beanId fails in this stub, which reads properties of the root bean only,
        // while the real product service looks the bean up by its ID in the product tree.
        if (beanId != null) {
            throw new ServiceException(0, "Unknown bean " + beanId);
        }
        try {
            String getter = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
            return bean.getClass().getMethod(getter, new Class[0]).invoke(bean, new Object[0]);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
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

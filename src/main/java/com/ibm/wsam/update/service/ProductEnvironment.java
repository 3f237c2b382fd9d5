package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FileUtils;
import com.ibm.wsam.update.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of the installed product: bin/setenv.sh read as properties, with the input
 * properties of the run as fallback. They fill the @{var} references of template files.
 */
public class ProductEnvironment {
    protected Properties productProperties = new Properties();
    protected UpdateContext updateContext;

    /**
     * Without bin/setenv.sh, productProperties stays empty and every lookup falls back to the
     * input properties.
     */
    public ProductEnvironment(UpdateContext updateContext) throws UpdateException {
        this.updateContext = updateContext;
        String setEnv = updateContext.getProductDir() + File.separator + "bin" + File.separator + "setenv.sh";
        if (new File(setEnv).exists()) {
            productProperties = FileUtils.loadProperties(setEnv);
        }
    }

    public String getProperty(String key, String defaultValue) {
        // A value in setenv.sh wins over an input property of the same key.
        String value = productProperties.getProperty(key);
        if (value == null) {
            return updateContext.getInputProperty(key, defaultValue);
        }
        // Only setenv.sh values are trimmed and unquoted, e.g. ` "was" ` gives was; input property
        // values are returned as they are.
        return StringUtil.trimDoubleQuotes(value.trim());
    }

    public String getRequiredProperty(String key) throws UpdateException {
        String value = getProperty(key, null);
        if (value == null) {
            throw new UpdateException("Required product property {0} is not set", key);
        }
        return value;
    }

    /**
     * Returns 1 if the product runs in WebSphere Application Server, 0 otherwise
     */
    public int getAppServerProduct() throws UpdateException {
        // Throws when APPSERVER is set nowhere; was in any letter case gives 1, and every other
        // value gives 0.
        return getRequiredProperty("APPSERVER").equalsIgnoreCase("was") ? 1 : 0;
    }

    /**
     * Returns the name the application of the given EAR was first deployed with;
     * the very name given when it was never renamed.
     */
    public String getVeEarName(String appName) {
        // Example: appName MyApp looks up VE_EAR_NAME_MyApp.
        return getProperty("VE_EAR_NAME_" + appName, appName);
    }

    public String substituteVars(String value) {
        return StringUtil.substituteString(value, getVariables());
    }

    public void processFileSubstitutions(String fileName, String encoding) throws UpdateException {
        // an encoding is given to the file only on OS/400 (ZipPackage.extractFile)
        StringUtil.substituteFile(new File(fileName), getVariables(), fileName.endsWith(".properties"),
                OsUtils.isOS400() ? encoding : null);
    }

    private Map getVariables() {
        // Later puts overwrite earlier ones: input properties, then product.location, then the
        // setenv.sh keys. A setenv.sh key named product.location therefore replaces the product
        // directory.
        Map vars = new HashMap(updateContext.getInputProperties());
        vars.put("product.location", updateContext.getProductDir());
        for (Iterator iter = productProperties.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            // Never null here, because the key comes from productProperties; the value is trimmed
            // and unquoted.
            vars.put(key, getProperty(key, null));
        }
        return vars;
    }
}

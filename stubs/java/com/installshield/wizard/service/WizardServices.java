/* Stand-in for InstallShield MultiPlatform's WizardServices: only the members this project calls.
   Holds the services by name. */
package com.installshield.wizard.service;

import java.net.URL;
import java.util.Hashtable;

public class WizardServices {
    private final Hashtable services = new Hashtable();

    public void setService(String serviceName, Object service) {
        services.put(serviceName, service);
    }

    public Object getService(String serviceName) throws ServiceException {
        Object service = services.get(serviceName);
        if (service == null) {
            throw new ServiceException(0, "Service not found: " + serviceName);
        }
        return service;
    }

    /** Resolves the installer's variables in a string; this stand-in has none, so the string is returned as is. */
    public String resolveString(String s) {
        return s;
    }

    /** A resource packed with the installer, looked up on the class path. */
    public URL getApplicationResource(String name) {
        return WizardServices.class.getClassLoader().getResource(name);
    }

    public void logEvent(Object source, String type, Object message) {
        System.err.println(type + ": " + message);
    }

    /** The installer's home directory: home.dir if set, else the working directory. */
    public String getHome() {
        return System.getProperty("home.dir", System.getProperty("user.dir"));
    }
}

/* Stand-in for InstallShield MultiPlatform's ServiceException: only the members this project calls. */
package com.installshield.wizard.service;

public class ServiceException extends Exception {
    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(int errorCode, String message) {
        super(message);
    }
}

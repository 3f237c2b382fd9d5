/* Stand-in for IBM Toolbox for Java's AS400: only the members this project calls.
   "The AS/400" is this machine, signed on as the user running the JVM. */
package com.ibm.as400.access;

public class AS400 {
    public String getUserId() {
        return System.getProperty("user.name");
    }

    public void disconnectAllServices() {
    }
}

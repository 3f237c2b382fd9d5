/* Stand-in for IBM Toolbox for Java's AS400: only the members this project calls.
   "The AS/400" is this machine, signed on as the user running the JVM. When this JVM plays OS/400
   (-Dos.name=OS/400), its process support is set up under the real OS name first, as the JDK starts processes
   only on the systems it knows; the project reaches the AS/400 before it starts any. */
package com.ibm.as400.access;

public class AS400 {
    static {
        String osName = System.getProperty("os.name");
        if ("OS/400".equals(osName)) {
            System.setProperty("os.name", System.mapLibraryName("x").endsWith(".dylib") ? "Mac OS X" : "Linux");
            try {
                Class.forName("java.lang.ProcessImpl");
            } catch (ClassNotFoundException e) {
                // a JDK of another make
            } finally {
                System.setProperty("os.name", osName);
            }
        }
    }

    public String getUserId() {
        return System.getProperty("user.name");
    }

    public void disconnectAllServices() {
    }
}

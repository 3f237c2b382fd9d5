/* Stand-in for IBM Toolbox for Java's PcmlException: only the members this project calls. */
package com.ibm.as400.data;

public class PcmlException extends Exception {
    public PcmlException(String message) {
        super(message);
    }
}

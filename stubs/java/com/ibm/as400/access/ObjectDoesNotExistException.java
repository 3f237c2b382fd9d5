/* Stand-in for IBM Toolbox for Java's ObjectDoesNotExistException: only the members this project calls. */
package com.ibm.as400.access;

public class ObjectDoesNotExistException extends Exception {
    public ObjectDoesNotExistException(String message) {
        super(message);
    }
}

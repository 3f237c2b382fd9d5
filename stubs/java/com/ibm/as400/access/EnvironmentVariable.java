/* Stand-in for IBM Toolbox for Java's EnvironmentVariable: only the members this project calls.
   The system-level variables start as this JVM's environment and change only in this JVM. */
package com.ibm.as400.access;

import java.util.Hashtable;

public class EnvironmentVariable {
    private static final Hashtable VARIABLES = new Hashtable(System.getenv());
    private final String name;

    public EnvironmentVariable(AS400 system, String name) {
        this.name = name;
    }

    public String getValue() throws ObjectDoesNotExistException {
        String value = (String) VARIABLES.get(name);
        if (value == null) {
            throw new ObjectDoesNotExistException("Environment variable " + name + " does not exist");
        }
        return value;
    }

    public void setValue(String value) {
        if (value == null) {
            VARIABLES.remove(name);
        } else {
            VARIABLES.put(name, value);
        }
    }

    /** Re-reads the value from the system; values here are always current. */
    public void refreshValue() {
    }

    public void delete() throws ObjectDoesNotExistException {
        if (VARIABLES.remove(name) == null) {
            throw new ObjectDoesNotExistException("Environment variable " + name + " does not exist");
        }
    }
}

/*
 * Carries one name/value pair as public fields that the getters read back; the fixed
 * serialVersionUID keeps the serialized form stable.
 */
package com.ibm.wsam.update.action.javaaction;

import java.io.Serializable;

/**
 * A named argument of a java action.
 */
public class JavaActionArg implements Serializable {
    static final long serialVersionUID = -1754322316385862718L;

    public String name;
    public String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

/*
 * A parsed property keeps its name, a value that can be changed, whether its line was commented
 * out, and a link into the list of lines it came from. Equality compares names and values, with a
 * null value allowed, while hashCode uses only the name, which stays consistent because equal
 * properties share a name.
 */
package com.ibm.wsam.update.action.migrateprops;

import java.io.Serializable;

/**
 * A property parsed from a line of a properties file; two are equal when name and value are.
 */
public class Property implements Serializable {
    private static final long serialVersionUID = 8213357021740322131L;

    private String name;
    private String value;
    private boolean commented;
    private LList.Iterator lineLink;

    public Property(String name, String value, boolean commented, LList.Iterator lineLink) {
        this.name = name;
        this.value = value;
        this.commented = commented;
        this.lineLink = lineLink;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCommented() {
        return commented;
    }

    public LList.Iterator getLineLink() {
        return lineLink;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Property)) {
            return false;
        }
        Property other = (Property) o;
        return name.equals(other.name) && (value == null ? other.value == null : value.equals(other.value));
    }

    /**
     * Because the value is left out of the hash, setValue can change equality without moving the
     * property to another hash bucket.
     */
    public int hashCode() {
        return name.hashCode();
    }
}

/*
 * Describes one key and value to write, or, with the remove flag, one key to delete, for a group
 * of property files. The String overload of setRemove gives true only for "true" in any letter
 * case; anything else, null included, gives false. clone is a shallow field copy, and toString
 * prints "remove k" or "k=v".
 */
package com.ibm.wsam.update.action.updateprops;

import java.io.Serializable;

/**
 * A property to set in, or remove from, the files of a property files group.
 */
public class PropertyDefinition implements Cloneable, Serializable {
    static final long serialVersionUID = -4469346302416622398L;

    public String key;
    public String value;
    private boolean remove;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public boolean getRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public void setRemove(String remove) {
        this.remove = Boolean.valueOf(remove).booleanValue();
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public String toString() {
        return remove ? "remove " + key : key + "=" + value;
    }
}

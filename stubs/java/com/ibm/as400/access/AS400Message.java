/* Stand-in for IBM Toolbox for Java's AS400Message: only the members this project calls. */
package com.ibm.as400.access;

public class AS400Message {
    private final String id;
    private final String text;

    public AS400Message(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getID() {
        return id;
    }

    public String getText() {
        return text;
    }
}

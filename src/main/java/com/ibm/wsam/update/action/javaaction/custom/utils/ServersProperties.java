/*
 * Looks a property up first under the key followed by cell, node and server joined by dots, then
 * under the bare key. For example, key "port" on c1/n1/s1 tries "port.c1.n1.s1", then "port", then
 * defaultValue.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import java.util.Properties;

/**
 * Input properties given for a server: key.cell.node.server, else the plain key.
 */
public class ServersProperties {
    private Properties inputProperties;

    public ServersProperties(Properties inputProperties) {
        this.inputProperties = inputProperties;
    }

    public String getProperty(String cell, String node, String server, String key, String defaultValue) {
        String value = inputProperties.getProperty(key + "." + cell + "." + node + "." + server);
        return value != null ? value : inputProperties.getProperty(key, defaultValue);
    }
}

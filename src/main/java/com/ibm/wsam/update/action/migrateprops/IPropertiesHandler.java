/*
 * Callback that receives a properties file and one of its properties and returns a boolean.
 */
package com.ibm.wsam.update.action.migrateprops;

public interface IPropertiesHandler
{
  boolean handle(PropertiesFile file, Property prop);
}

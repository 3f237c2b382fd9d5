/*
 * Install step that carries property values across an update. prepareInstall reads the fileMask,
 * includeProperties and excludeProperties arguments, builds a PropertyMigrator, and loads the
 * matching files under the product directory. install then writes the loaded values into fresh
 * reads of the same files. install relies on prepareInstall having run first, because it uses the
 * migrator created there. The uninstall and rollback steps do nothing.
 */
package com.ibm.wsam.update.action.migrateprops;

import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.util.Properties;

public class Action extends ActionBean
{
  private static final long serialVersionUID = 304693498920716554L;
  private static final Logger logger = Logger.get(Action.class);
  
  private static final String FILE_MASK = "fileMask";
  public static final String INCLUDE_PROPERTIES = "includeProperties";
  public static final String EXCLUDE_PROPERTIES = "excludeProperties";
  
  private PropertyMigrator migrator;

  public void prepareInstall() throws UpdateException
  {
    Properties args = getActionContext().getArgs();
    String fileMask = args.getProperty(FILE_MASK);
    String properties = args.getProperty(INCLUDE_PROPERTIES);
    // A missing include or exclude argument becomes an empty string, which Filter reads as having
    // no masks.
    String includeProperties = (properties == null)?"":properties;
    properties = args.getProperty(EXCLUDE_PROPERTIES);
    String excludeProperties = (properties == null)?"":properties;
    
    migrator = new PropertyMigrator(fileMask, includeProperties, excludeProperties);
    migrator.load(getActionContext().getUpdateContext().getProductDir());
  } 
  
  public void install() throws UpdateException
  {
    migrator.migrate();
  }
  
  public void prepareUninstall() throws UpdateException
  {
  }
  
  public void rollbackInstall() throws UpdateException
  {
  }
  
  public void rollbackUninstall() throws UpdateException
  {
  }
  
  public void uninstall() throws UpdateException
  {
  }
}

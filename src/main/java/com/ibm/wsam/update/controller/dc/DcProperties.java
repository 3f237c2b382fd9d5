package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.Serializable;
import java.util.Properties;

/**
 * Holds the DC properties of one application server as a single Properties object. The object is
 * shared, not copied. The Properties constructor keeps the caller's object and getProperties hands
 * out that same object, so changes made on either side are seen by both.
 */
public class DcProperties implements Serializable
{
   private static final long serialVersionUID = 862815554851081192L;

   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-C02\n\n(C) Copyright Example Vendor 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)31 1.11 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DcProperties.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:48:17\n\n"; //$NON-NLS-1$
   public static final String ID = "@(#)31 1.11 itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DcProperties.java, itcam.installer-update, itcam_wr_7103, 20121101FP3IF4 11/20/12 09:48:17"; //$NON-NLS-1$
   public static final String MAINT = "@(#) PM66247"; //$NON-NLS-1$
	
   /**
    * Server keeps its own copy of this file name, so changing it here does not reach that class.
    */
   public final static String DCPROPS_FILENAME = "dcInput.txt";
	
   // Application server platform
   //
   public static final String PLATFORM_PROPERTY = "APPSERVER"; //$NON-NLS-1$
   public static final String RUNTIME_DIR = "RUNTIME_DIR"; //$NON-NLS-1$
   public static final String APP_SERVER_ID = "APP_SERVER_ID"; //$NON-NLS-1$
   public static final String APP_SERVER_NAME = "APP_SERVER_NAME"; //$NON-NLS-1$
   public static final String WAS_BASEDIR = "WAS_BASEDIR"; //$NON-NLS-1$
   public static final String CONFIG_FILE_DIR = "CONFIG_FILE_DIR"; //$NON-NLS-1$
   public static final String ITCAMDCHOME = "ITCAMDCHOME"; //$NON-NLS-1$
   public static final String RUNTIME_NAME = "RUNTIME_NAME"; //$NON-NLS-1$
   public static final String DC_HOME = "DC_HOME";
   public static final String PLATFORM_OS = "OS";
   public static final String RT_WAS_NODE_NAME = "RT_WAS_NODE_NAME";
   public static final String RT_WAS_SERVER_NAME = "RT_WAS_SERVER_NAME";

   private Properties props;
	
   /**
    * Default constructor
    */
   public DcProperties(){
	   props = new Properties();
   }
	
   /**
    * Constructor sets the properties information based on a properties object.
    * 
    * @param prop the properties object
    */
   public DcProperties(Properties prop){
	   props = prop;
   }
	
   /**
    * Constructor loads the properties from the specified file.
    * 
    * @param dcPropsFilePath The path to the dcproperties file.
    * @throws UpdateException 
    */
   public DcProperties(String dcPropsFilePath) throws UpdateException{
	   props = FileUtils.loadProperties(dcPropsFilePath);
	   // Only forward slashes are searched. For "/opt/dc/dcInput.txt", CONFIG_FILE_DIR becomes
	   // "/opt/dc". A bare "dcInput.txt", or a path written only with backslashes, keeps whatever
	   // CONFIG_FILE_DIR the file itself held, if it held one.
	   int endPos = dcPropsFilePath.lastIndexOf("/"); //$NON-NLS-1$
	   if (endPos != -1) {
		   // This replaces any CONFIG_FILE_DIR read from the file, so the stored directory matches
		   // where the file was found.
		   setConfigFileDir(dcPropsFilePath.substring(0, endPos));
	   }
   }

   
   /**
    * Constructor loads the properties from the specified file.
    * 
    * @param dcPropsFilePath The path to the dcproperties file.
    * @param as400Wrapper the wrapper used to read the file
    * @throws UpdateException 
    */
   public DcProperties(String dcPropsFilePath, AS400Wrapper as400Wrapper) throws UpdateException{
	   props = FileUtils.loadProperties(dcPropsFilePath, as400Wrapper);
	   // The directory is derived the same way as in the single-argument constructor.
	   int endPos = dcPropsFilePath.lastIndexOf("/"); //$NON-NLS-1$
	   if (endPos != -1) {
		   setConfigFileDir(dcPropsFilePath.substring(0, endPos));
	   }
   }
   
   /**
    * Loads all properties from the specified file and puts them to the current
    * set of properties.
    * 
    * @param dcPropsFilePath The path to the dcproperties file.
    * @throws UpdateException 
    */
   public void loadAll(String dcPropsFilePath) throws UpdateException {
	   // The merge is done on a copy, which is assigned only at the end. If reading the file
	   // throws, the current properties stay untouched. Keys from the file win, and keys found
	   // only in the current set are kept. Because props is replaced by a new object, a Properties
	   // obtained earlier from getProperties or passed to the constructor does not see the merged
	   // values.
	   DcProperties dcProps = new DcProperties((Properties) props.clone());
	   dcProps.putAll(new DcProperties(dcPropsFilePath));
	   props = dcProps.props;
   }


   /**
    * Loads all properties from the specified file and puts them to the current
    * set of properties.
    * 
    * @param dcPropsFilePath The path to the dcproperties file.
    * @param as400Wrapper the wrapper used to read the file
    * @throws UpdateException 
    */
   public void loadAll(String dcPropsFilePath, AS400Wrapper as400Wrapper) throws UpdateException {
	   // This follows the same merge rules as loadAll(String).
	   DcProperties dcProps = new DcProperties((Properties) props.clone());
	   dcProps.putAll(new DcProperties(dcPropsFilePath, as400Wrapper));
	   props = dcProps.props;
   }

   /**
    * Adds the properties of a {@code DcProperties} object to current object.
    * Existing properties with the same keys are overwritten.
    * 
    * @param dcProps
    */
   public void putAll(DcProperties dcProps) {
	   // Only entries are copied; the argument keeps its own Properties object.
	   this.props.putAll(dcProps.props);
   }

   /**
    * Returns the loaded {@code Properties} object.
    * 
    * @return the loaded {@code Properties} object.
    */
   public Properties getProperties(){
	   return props;	   
   }
	
   /**
    * Gets the value of the <i>APPSERVER</i> property.
    * 
    * @return  the value of the <i>APPSERVER</i> property.
    */
   public String getPlatform(){
	   return props.getProperty(PLATFORM_PROPERTY);
   }

   /**
    * Sets the value of the <i>APPSERVER</i> property.
    * 
    * @param plat The value of the <i>APPSERVER</i> property.
    */
   public void setPlatform(String plat) {
	   // Properties rejects a null value with a NullPointerException, and this holds for every
	   // setter in this class.
	   props.setProperty(PLATFORM_PROPERTY, plat);
   }

   /**
    * Gets the value of the <i>APP_SERVER_ID</i> property.
    * 
    * @return  the value of the <i>APP_SERVER_ID</i> property.
    */
   public String getAppServerId(){
	   return props.getProperty(APP_SERVER_ID);
   }

   /**
    * Sets the value of the <i>APP_SERVER_ID</i> property.
    * 
    * @param appserver The value of the <i>APP_SERVER_ID</i> property.
    */
   public void setAppServerId(String appserver) {
	   props.setProperty(APP_SERVER_ID, appserver);
   }

   /**
    * Gets the value of the <i>WAS_BASEDIR</i> property.
    * 
    * @return  the value of the <i>WAS_BASEDIR</i> property.
    */
   public String getWasBaseDir(){
	   return props.getProperty(WAS_BASEDIR);
   }

   /**
    * Sets the value of the <i>WAS_BASEDIR</i> property.
    * 
    * @param wasdir The value of the <i>WAS_BASEDIR</i> property.
    */
   public void setWasBaseDir(String wasdir) {
	   props.setProperty(WAS_BASEDIR, wasdir);
   }

   /**
    * Gets the value of the <i>CONFIG_FILE_DIR</i> property.
    * 
    * @return  the value of the <i>CONFIG_FILE_DIR</i> property.
    */
   public String getConfigFileDir(){
	   return props.getProperty(CONFIG_FILE_DIR);
   }

   /**
    * Sets the value of the <i>CONFIG_FILE_DIR</i> property.
    * 
    * @param configFileDir The value of the <i>CONFIG_FILE_DIR</i> property.
    */
   public void setConfigFileDir(String configFileDir) {
	   props.setProperty(CONFIG_FILE_DIR, configFileDir);
   }
   
   /**
    * Gets the value of the DC_HOME property.
    * 
    * @return the value of the DC_HOME property.
    */
   public String getDcHome() {
	   return props.getProperty(DC_HOME);
   }
   
   /**
    * Sets the value of the DC_HOME property.
    * 
    * @param dcHome The value of the DC_HOME property.
    */
   public void setDcHome(String dcHome) {
	   props.setProperty(DC_HOME, dcHome);
   }

   /**
    * Gets the value of the RUNTIME_NAME property.
    * 
    * @return the value of the RUNTIME_NAME property.
    */
   public String getFullAppServerId() {
	   return props.getProperty(RUNTIME_NAME);
   }
   
   /**
    * Sets the value of the RUNTIME_NAME property.
    * 
    * @param id The value of the RUNTIME_NAME property.
    */
   public void setFullAppServerId(String id) {
	   props.setProperty(RUNTIME_NAME, id);
   }
}

/*
 * Holds the six identifying strings of one repository component entry as plain mutable fields with
 * no validation; a field never set reads as null. Each setter stores the reference it is given and
 * each getter returns that same reference, so callers' identity comparisons hold as long as
 * nothing here copies or interns the values.
 */
package com.ibm.wizard.platform.as400;

/**
 * A component entry of the Registered Application Information Repository (RAIR).
 * The getters return the very strings that were set: callers compare them with !=.
 */
public class os400RegisteredApp
{
   /**
    * No constructor sets these fields, so an entry is filled only through the setters after
    * default construction.
    */
   private String productName;
   private String featureName;
   private String componentName;
   private String vendor;
   private String release;
   private String instance;

   public String getProductName()
   {
      return productName;
   }

   public void setProductName(String productName)
   {
      this.productName = productName;
   }

   public String getFeatureName()
   {
      return featureName;
   }

   public void setFeatureName(String featureName)
   {
      this.featureName = featureName;
   }

   public String getComponentName()
   {
      return componentName;
   }

   public void setComponentName(String componentName)
   {
      this.componentName = componentName;
   }

   public String getVendor()
   {
      return vendor;
   }

   public void setVendor(String vendor)
   {
      this.vendor = vendor;
   }

   public String getRelease()
   {
      return release;
   }

   public void setRelease(String release)
   {
      this.release = release;
   }

   public String getInstance()
   {
      return instance;
   }

   public void setInstance(String instance)
   {
      this.instance = instance;
   }
}

package com.ibm.wizard.platform.aix;

import com.installshield.product.service.registry.PureJavaRegistryServiceImpl;
import com.installshield.wizard.service.ServiceException;

public class AixLimitedRegistryServiceImpl extends PureJavaRegistryServiceImpl
{
   private static final String     copyright   = "(C) Copyright Sample Vendor 2000.";

   public AixLimitedRegistryServiceImpl() throws ServiceException 
   {
   }
   
   public int getSystemCompatibility()
   {

      int compatability;

      if (AixPlatformTools.isCompatible() == true)
      {
         String sUserName = System.getProperty("user.name");

         if (sUserName.equals("root") == false)
         {
            AixPlatformTools.aixDebugLog(4, 
                                         "In AixLimitedRegistryServiceImpl, user is not root. Returning 0.");

            compatability = 0;
         }
         else
         {
            compatability =  5;
         }
      }
      else
      {
         compatability = 0;
      }

      AixPlatformTools.aixDebugLog(128, 
                                         "getSystemCompatibility in RegistryService returning: " + compatability);

      return compatability;
   }


   public String getVPDFileName()
   {

      AixPlatformTools.aixDebugLog(144, "getVPDFileName() in RegistryServices." );

      String sOverrideVPDLoc = System.getProperty("overrideVPDLoc");
      String sUserHome = System.getProperty("user.home");

      if (sOverrideVPDLoc != null && sOverrideVPDLoc.equals("true")) {
         return new String(sUserHome + "/vpd.properties");
      } 
      else {
         return new String("/usr/lib/objrepos/vpd.properties");
      }
   }

}

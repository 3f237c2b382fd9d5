package com.ibm.wizard.platform.aix;

/**
 * Helpers of the AIX platform support.
 */
public class AixPlatformTools
{
   // The property "debug.aixPlatformTools" holds the mask of debug levels to print
   private static final int DEBUG_MASK = Integer.getInteger("debug.aixPlatformTools", 0).intValue();

   /**
    * Returns true when running on AIX.
    */
   public static boolean isCompatible()
   {
      return "AIX".equals(System.getProperty("os.name"));
   }

   /**
    * Prints the message when its level is in the debug mask.
    */
   public static void aixDebugLog(int level, String message)
   {
      if ((level & DEBUG_MASK) != 0)
      {
         System.out.println("AIX[" + level + "]: " + message);
      }
   }
}

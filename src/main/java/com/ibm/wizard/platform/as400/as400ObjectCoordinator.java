package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;

import java.util.StringTokenizer;

/**
 * Coordinates the one AS400 object shared by the os400 support: the first
 * instance created connects to this system, later ones reuse the connection,
 * which everyone reads through the static getAS400Object().
 */
public class as400ObjectCoordinator
{
   private static AS400 as400 = null;

   public as400ObjectCoordinator()
   {
      synchronized (as400ObjectCoordinator.class)
      {
         if (as400 == null)
            as400 = new AS400();
      }
   }

   /**
    * Returns the shared AS400 object, or null if no coordinator was created yet.
    */
   public static AS400 getAS400Object()
   {
      return as400;
   }

   /**
    * Returns the version of the operating system (5 for V5R4M0).
    */
   public static int getVersion()
   {
      return osVersionPart(0);
   }

   /**
    * Returns the release of the operating system (4 for V5R4M0).
    */
   public static int getRelease()
   {
      return osVersionPart(1);
   }

   /**
    * Returns the modification level of the operating system (0 for V5R4M0).
    */
   public static int getModification()
   {
      return osVersionPart(2);
   }

   /**
    * Returns true if the RAIR APIs (QSZLSTRA and QSZUPDRA) are on the system.
    */
   public boolean isRAIRAvailable()
   {
      return new IFSFile(as400, "/QSYS.LIB/QSZLSTRA.PGM").exists()
         && new IFSFile(as400, "/QSYS.LIB/QSZUPDRA.PGM").exists();
   }

   // os.version is "V5R4M0" on OS/400 and like "5.4.0" elsewhere
   private static int osVersionPart(int index)
   {
      StringTokenizer parts = new StringTokenizer(System.getProperty("os.version", ""), "VRM.-_ ");
      try
      {
         for (int i = 0; i < index; i++)
            parts.nextToken();
         return Integer.parseInt(parts.nextToken());
      }
      catch (RuntimeException e)
      {
         return 0;
      }
   }
}

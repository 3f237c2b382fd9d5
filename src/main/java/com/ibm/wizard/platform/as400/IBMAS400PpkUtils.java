package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.MessageQueue;
import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.ServiceBuilderSupport;

import java.beans.Beans;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class IBMAS400PpkUtils 
   extends Beans  
{
	private static final String     copyright   		= "(C) Copyright Sample Vendor 2001.";
   
	// INTERNAL STATE INFORMATION
	
	// A constant used to determine system compatability of a platform
	private static int UNDETERMINED = -1;
   
	// This is the state variable used to internalize the knowledge
	// of the platform we are currently running on
	private static transient int compatReturnValue = UNDETERMINED;
   
	// The property "debug.as400PpkUtils" turns debugging on
	private static final boolean NOISY = ((System.getProperty("debug.as400PpkUtils")) != null);
		
	// compatibility value set by forceInstallRemote() when not running on OS/400
	public static final int REMOTEINSTALL = 25;
   
	/** Separator used for as400 paths; local paths can be converted with
	* normalizePathToAS400().
	*/
	public static final String SEPARATOR = "/";
	private static final char SEPARATOR_CHAR = '/';

	private static boolean installRemote;
	private static boolean checkedRemote = false;
   
	// This is the uniquely identifier used for appends of workfiles needed
	// in nextUniquifier()
	private static transient int uniquifier = 0;
	private static String middleName = null;
	private static int seed = 0;
	private static final String tempDir = "/tmp/InstallShield";
	
   /**
    * Adds the classes, services, resource bundles and packages needed by the
    * os400 support to the archive being built.
    */
   public static void addDependentClasses(ArchiveBuilderSupport builder)
   {
      try
      {
         // These are classes which are required for the functioning of a iseries/os400 product
         builder.putClass("com.ibm.wizard.platform.as400.as400ObjectCoordinator");
         builder.putClass("com.ibm.wizard.platform.as400.as400Command");
         builder.putClass("com.ibm.wizard.platform.as400.prodInfo");
         builder.putClass("com.ibm.wizard.platform.as400.IBMAS400PpkUtils");
         builder.putClass("com.ibm.wizard.platform.as400.remoteCapable");
         builder.putClass("com.ibm.wizard.platform.as400.os400LibraryOverride");
         builder.putClass("com.ibm.wizard.platform.as400.os400EnvironmentVariableUpdateExtra");
         builder.putClass("com.ibm.wizard.platform.as400.PTFInfo");
         builder.putClass("com.ibm.wizard.platform.as400.GenPTFnm");
         builder.putClass("com.ibm.wizard.platform.as400.PTFLog");
         builder.putClass("com.ibm.wizard.platform.as400.os400RegisteredApp");

         // The services used by the as/400 classes
         if (builder instanceof ServiceBuilderSupport)
         {
            ((ServiceBuilderSupport)builder).putRequiredService("os400Service");
            ((ServiceBuilderSupport)builder).putRequiredService("systemUtilService");
            ((ServiceBuilderSupport)builder).putRequiredService("securityService");
         }
         
         builder.putResourceBundles("com.ibm.wizard.platform.as400.ibmas400Resources",
            new Locale[] { Locale.ENGLISH } );
            
         builder.putResourceBundles("com.ibm.wizard.platform.as400.ibmas400Resources",
            builder.getSelectedLocales());
		 
		 // Add the as400 toolkit
		 builder.putPackage("com.ibm.as400", true);
		 
		  // XML package
		  builder.putPackage("org.xml.sax.helpers");
		  builder.putPackage("org.xml.sax", true);
		  builder.putPackage("org.w3c", true);
		  
		builder.getWriter().putArchive("as400ppk.jar",
			new IBMAS400PpkUtilsClosure());
		
		  
      }
      catch (IOException ioe)
      {
         builder.logEvent(IBMAS400PpkUtils.class, "wrn", ioe.getLocalizedMessage());
      }
   }
   
   /**
    * Determines if the accompanying product will install on the platform the
    * installer is running on.
    * <p>
    * Returns 5 when <code>os.name</code> is <code>OS/400</code>, after making sure
    * the temporary directory exists and pointing the temp and home directory
    * properties at it; otherwise returns 0. The result is cached.
    */
    public static int getSystemCompatibility()
    {
    	if (compatReturnValue == UNDETERMINED)
    	{
        	if (System.getProperty("os.name").equals("OS/400"))
        	{
           		compatReturnValue = 5;
           		
			try {
				if (NOISY)
					System.out.println("creating temporary dirs");
				
				new as400ObjectCoordinator();
				AS400 as400 = as400ObjectCoordinator.getAS400Object();
				IFSFile tDir = new IFSFile(as400, tempDir);
				
				if (NOISY)
					System.out.println("Checking for temp dir existence");
				
				if (!tDir.exists() || !tDir.isDirectory())
				{
					if (NOISY)
						System.out.println("calling tempDir.mkdirs()");
					
					tDir.mkdirs();
				}
				
				if (NOISY)
					System.out.println("created");
				
			} catch (Throwable t) {
				System.out.println(t.getLocalizedMessage());
				t.printStackTrace();
			}
			
			try {
				if (NOISY)
					System.out.println("Setting temp dir names");
				
				Properties props = System.getProperties();
				props.put ("temp.dir",tempDir);
				props.put ("home.dir",tempDir);
				System.setProperties(props);
				
				if (NOISY)
					System.out.println("set");
				
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
		else
		{
			compatReturnValue = 0;
		}
	}
	return compatReturnValue;	
}

/**
* Returns the cached compatibility value without determining it.
*/
public static int readSystemCompatibility()
{
	return compatReturnValue;
}


public static void logToQHST(String message)
{
	try
	{
		new as400ObjectCoordinator();
		AS400 as400 = as400ObjectCoordinator.getAS400Object();
		MessageQueue messageQueue = new MessageQueue(as400, "/QSYS.LIB/QHST.MSGQ");
		messageQueue.sendInformational(message);
	} catch (Exception exc)
	{
	}
}


public static String normalizePathToAS400(String path)
{
	String canonPath = FileUtils.canonizePath(path);
	
	if (canonPath.startsWith(java.io.File.separator + java.io.File.separator))
	{
        	canonPath = canonPath.substring(1,canonPath.length());
	}
	
	// paths may still be built with java.io.File.separator, so convert
	// them to the as400 separator
	canonPath = FileUtils.normalizeFileName(canonPath, SEPARATOR_CHAR);
	
	// this is to handle drive letters
	if (canonPath.indexOf(":") == 1)
	{
		canonPath = canonPath.substring(2, canonPath.length());
	}
	return canonPath;
}

public static String nextUniquifier()
{
   final int LENGTH = 4;
   
      String rv = new Integer(uniquifier++).toString().trim();
   
   // pad with leading zeros so all names have the same length
   int ensureLength = LENGTH;
   while (ensureLength > rv.length())
      rv = "0" + rv;
   
   // chop off from the beginning if exceeding LENGTH
   if (rv.length() > ensureLength)
      rv = rv.substring(rv.length() - ensureLength);
   
   return rv;
}

public static String getMRI(String id)
{
   ResourceBundle os400Bundle = null;
   String mri = "";
   
   try
   {
      os400Bundle = ResourceBundle.getBundle("com.ibm.wizard.platform.as400.ibmas400Resources");
      mri = os400Bundle.getString(id);
   }
   catch (Exception exc)
   {
      mri = "";
   }
   
   if (mri == "")
   {
   	  try
      {
         os400Bundle = ResourceBundle.getBundle("com.ibm.wizard.platform.as400.ibmas400Resources",
            new Locale("en", "US"));
         mri = os400Bundle.getString(id);
      }
      catch (Exception exc)
      {
         mri = "";
         System.out.println(exc.getLocalizedMessage());
      }
   }
   
   return mri;
}

public static void forceInstallRemote()
{
	if (getSystemCompatibility() == 0) // if we are not already on an OS/400 system
	{
		compatReturnValue = REMOTEINSTALL;
	}
}

   
public static boolean isInstallRemote()
{
	if (checkedRemote == false)
	{
	    if (System.getProperty("os.name").equals("OS/400"))
    	{
    		installRemote = false;
   		}
    	else
    	{
    		installRemote = true;
    	}
    	
    	checkedRemote = true;
	}
	
    return installRemote;
}



/**
 * <p>
 * Returns true if input string satisfies basic requirements for a library
 * name: the number of characters must be > 0 and <= 10.
 *
 * @param  fieldvalue  The string to test for validity.
 */

public static boolean validName(String fieldvalue)
{
    if (fieldvalue == null || fieldvalue.equals("") ||
            fieldvalue.length() == 0 || fieldvalue.length() > 10) {
        return false;
    }
    return true;
}


public static IFSFile createIFSTempFile()
{
	try{
		
		new as400ObjectCoordinator();
		AS400 as400 = as400ObjectCoordinator.getAS400Object();
		IFSFile baseDir = new IFSFile(as400, tempDir);
        	
        	baseDir.mkdirs();
        	baseDir = new IFSFile(as400, tempDir);
        
		IFSFile test; 
		boolean found = false;
		
		while (!found)
		{
		    test = new IFSFile(as400, tempDir + "/" + generateName(seed));
		    
		    seed++;
		    if (!test.exists())
		        return test;
		}
	}
	catch(Exception exc)
	{
		System.out.println(exc.getLocalizedMessage());
	}
		

    return null;
}

private static String generateName(int seed)
{
    if (seed == 999)
    {
        seed = 0;
        IBMAS400PpkUtils.seed = 0;
        middleName = null;
    }
    
    if (middleName == null)
    {
        middleName = new Integer((int) (Math.random() * 10000)).toString();
        int ensureLength = 4;
        while(ensureLength > middleName.length())
            middleName = "0" + middleName;
    }
        
    String finalName = new Integer(seed + 1).toString().trim();
    
    int ensureLength = 3;
 
    while (ensureLength > finalName.length())
        finalName = "0" + finalName;
    
    
    
    return "Q" + middleName + finalName;         
}

   // Returns the name (with directory) of the properties file containing the
   // resources used by this package.  
static public String getPropertiesResourceName() {
   return "os400ppk/os400.properties";
}
   
}

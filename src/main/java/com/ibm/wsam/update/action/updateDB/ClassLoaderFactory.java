/*
 * Builds a JDBC driver classpath from the JDBC_DRIVER_JAR property in the action's data file. It
 * appends each listed jar, as a URL, to the list it receives. It returns null and adds nothing
 * when the data file cannot be loaded or the property is absent.
 */
package com.ibm.wsam.update.action.updateDB;

import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.action.bean.SimpleClassLoaderFactory;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Properties;

/** 
 * Class loader script to configure classloader for JDBC driver
 *
 */
public class ClassLoaderFactory extends SimpleClassLoaderFactory {
   private static Logger logger = Logger.get(ClassLoaderFactory.class);
   
   private static String JDBC_DRIVER_JAR_PARAM = "JDBC_DRIVER_JAR";
   
   /**
    * Appends to the caller's classPath and returns that same list, so callers must treat a null
    * result as failure.
    */
   public List updateClassPath(   List classPath, ActionContext actionContext ) {
      Properties dataFile = null;
      try {
         dataFile = Action.loadDataFile(actionContext);
      } catch ( Exception e ) {
         logger.error("Cannot load properties", e );
         return null;
      }
      
      // JDBC_DRIVER_JAR
      String jarsStr = dataFile.getProperty(JDBC_DRIVER_JAR_PARAM);
      if ( jarsStr == null ) {
         logger.error( JDBC_DRIVER_JAR_PARAM + " is not set!" );
         return null;
      }
      logger.info(  JDBC_DRIVER_JAR_PARAM +"='" + jarsStr +"'" );
      jarsStr = jarsStr.trim();
      // A leading quote and a trailing quote are stripped independently, so a mismatched pair such
      // as "a.jar' is also stripped. The value is trimmed again afterwards, so spaces inside the
      // quotes are removed too.
      if ( jarsStr.startsWith("\"") || jarsStr.startsWith("'")  ) {
         jarsStr = jarsStr.substring( 1, jarsStr.length() );
      }
      if ( jarsStr.endsWith("\"") || jarsStr.endsWith("'")  ) {
         jarsStr = jarsStr.substring( 0, jarsStr.length() - 1 );
      }      
      jarsStr = jarsStr.trim();
      
      // Splits on the platform path separator, ':' on Unix, so "/d/a.jar:/d/b.jar" gives two
      // entries. An entry whose URL cannot be formed is logged and skipped, and the loop goes on.
      String[] jars = jarsStr.split(File.pathSeparator);
      for ( int i=0; i < jars.length; i++ ) {
         try {
            classPath.add(new File( jars[i].trim() ).toURL() );
            logger.info( "Added " + jars[i] + " to classpath" );
         } catch (MalformedURLException e) {
            logger.error( "Incorrect file: " + jars[i] );         
         }
      }
      
      return classPath;
   }   
}

/*
 * Selects file names by include and exclude pattern lists. A name matches when some include
 * pattern matches it and no exclude pattern does. Each list is split on spaces and commas into
 * FilePattern objects, and apply keeps the matching names in input order.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.utils.FilePattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Fileset implements Serializable {
   private static final long serialVersionUID = -2294330095441923664L;

   public String include;
   public String exclude;

   public String getExclude() {
      return exclude;
   }

   public void setExclude( String exclude ) {
      this.exclude = exclude;
   }

   public String getInclude() {
      return include;
   }

   public void setInclude( String include ) {
      this.include = include;
   }

   public boolean matches( String fileName ) {
      // A null include matches nothing, so a Fileset without includes selects no files. A null
      // exclude excludes nothing.
      return   matches( fileName, include ) && 
               !matches( fileName, exclude );
   }   

   public ArrayList apply( Collection fileNames ) {
      ArrayList result = new ArrayList();
      Iterator i = fileNames.iterator();
      for( ; i.hasNext(); ) {
         String fileName = ( String ) i.next();
         if( matches( fileName ) ) {
            result.add( fileName );
         }
      }
      return result;
   }

   private static boolean matches( String fileName, String patternList ) {
      if( patternList != null ) {
         // Each single space or comma is a separator, so "*.jar,*.xml" gives two patterns. A new
         // FilePattern is built for each pattern on every call, and the first match returns true.
         String patterns[] = patternList.split( "[ ,]" );
         for( int i = 0; i < patterns.length; ++i ) {
            FilePattern pattern = new FilePattern( patterns[i] );
            if( pattern.matches( fileName ) ) return true;
         }
      }
      return false;
   }   
}

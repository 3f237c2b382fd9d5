/*
 * Serializable group of Fileset rules that selects or drops file names. apply keeps, in input
 * order, each name that at least one Fileset matches. removeFrom returns a copy of the input minus
 * those names. A null fileset list means there are no rules: apply then yields an empty list and
 * removeFrom returns the input unchanged.
 */
package com.ibm.wsam.update.action.updatefiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Files implements Serializable {
   private static final long serialVersionUID = -2614947415866197811L;
   private ArrayList filesetList;
   public static final String filesetClassName = Fileset.class.getName();

   public ArrayList getFilesetList() {
      return filesetList;
   }

   public void setFilesetList( ArrayList filesetList ) {
      this.filesetList = filesetList;
   }

   public Collection apply( Collection fileNames ) {
      // Collections.EMPTY_LIST is immutable, so callers must not add to the result in this case.
      if( filesetList == null ) return Collections.EMPTY_LIST;
      List result = new ArrayList();
      Iterator i = fileNames.iterator();
      for( ; i.hasNext(); ) {
         String fileName = ( String ) i.next();
         Iterator j = filesetList.iterator();
         while( j.hasNext() ) {
            Fileset fileset = ( Fileset ) j.next();
            if( fileset.matches( fileName ) ) {
               result.add( fileName );
               // Stops at the first matching Fileset, so a name is added once even if several
               // Filesets match it.
               break;
            }
         }
      }
      return result;
   }
   
   public Collection removeFrom( Collection fileNames ) {
      if( filesetList == null ) return fileNames;
      // The input is copied so that the loop can iterate it while the copy shrinks. Each matched
      // occurrence removes one equal entry from the copy, so the input [a, a] with a matched ends
      // empty.
      List result = new ArrayList(fileNames);
      Iterator i = fileNames.iterator();
      for( ; i.hasNext(); ) {
         String fileName = ( String ) i.next();
         Iterator j = filesetList.iterator();
         while( j.hasNext() ) {
            Fileset fileset = ( Fileset ) j.next();
            if( fileset.matches( fileName ) ) {
               result.remove( fileName );
               break;
            }
         }
      }
      return result;
   }   
}

/*
 * Keeps one process-wide chain of IFilePairFilter objects, in the order they are registered, and
 * applies it to collections of FilePair. A pair survives only if every filter returns non-null for
 * it, and checking stops at the first null. Because the chain lives in a shared singleton, a
 * filter added anywhere affects all later filter calls.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class FilePairFilters {
   private Collection filters = new LinkedList();

   private static FilePairFilters instance = new FilePairFilters();
   
   public static FilePairFilters getInstance() {
      return instance;
   }
   
   protected FilePairFilters() {
   }
   
   public void addFilter( IFilePairFilter filter ) {
      filters.add( filter );
   }
   
   public Collection filter( Collection pairs ) throws UpdateException {
      // With no filters, the input collection itself is returned rather than a copy; otherwise a
      // new list is built in input order.
      if( filters.size() == 0 ) return pairs;
      ArrayList filtered = new ArrayList();
      for( Iterator iterPairs = pairs.iterator(); iterPairs.hasNext(); ) {
         FilePair pair = ( FilePair ) iterPairs.next();
         boolean passed = true; // each filter must pass the pair
         for( Iterator iterFilters = filters.iterator(); passed && iterFilters.hasNext(); ) {
            IFilePairFilter pairFilter = ( IFilePairFilter ) iterFilters.next();
            // Only the returned pair's nullness counts, and the value itself is discarded, so the
            // original pair is what gets kept.
            passed = pairFilter.filter( pair ) != null;
         }
         if( passed ) {
            filtered.add( pair );
         }
      }
      return filtered;
   }
}

/*
 * One step of a filter chain: returning a non-null pair keeps the given pair, and returning null
 * rejects it.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;

public interface IFilePairFilter {
   public FilePair filter( FilePair pair ) throws UpdateException;
}

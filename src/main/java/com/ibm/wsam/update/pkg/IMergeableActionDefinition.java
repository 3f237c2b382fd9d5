package com.ibm.wsam.update.pkg;

import java.util.Iterator;
import java.util.List;

/**
 * Declare that an action provides merge functionality
 * 
 */
public interface IMergeableActionDefinition {
	/**
	 * Returns merged definitions.
	 */
	Iterator merge(List definitions, UpdatePackage updatePackage);
}

package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.action.PrepareActionInfo;

import java.io.Serializable;

/**
 * Declares that an action provides description
 * 
 */
public interface ActionDefinition extends PrepareActionInfo, Serializable {
	/**
	 * Returns name of the action definition.
	 */
	String getName();
	
	/**
	 * Returns name of the action.
	 */
	String getActionName();
}

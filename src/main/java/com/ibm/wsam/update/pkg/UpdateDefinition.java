package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

/**
 * This class contains global information about the update.
 *
 */
public class UpdateDefinition implements Serializable {
	static final long serialVersionUID = -496116469330573209L;

	//updateActions object
	public UpdateActionsDefinition actions;
	
	//update version
	public UpdateVersion version;
	
	//cumulative flag
	public boolean cumulative;

	//includes property
	public String includes;
	
	public static final String actionsClassName = UpdateActionsDefinition.class.getName();
	
	public UpdateDefinition() {
		super();
	}
	
	/**
	 * @return Returns the actions.
	 */
	public UpdateActionsDefinition getActions() {
		return actions;
	}

	/**
	 * @param actions The actions to set.
	 */
	public void setActions(UpdateActionsDefinition actions) {
		this.actions = actions;
	}

	/**
	 * @return Returns the version.
	 */
	public UpdateVersion getVersion() {
		// A default version is created and stored on first access, so this getter and toString
		// never see null.
		if(version == null) {
			version = new UpdateVersion();
		}
		return version;
	}

	/**
	 * @param version The version to set.
	 * @throws UpdateException 
	 */
	public void setVersion(String version) throws UpdateException {
		// The string is parsed into an UpdateVersion. If parsing throws, the previous version is
		// kept.
		this.version = new UpdateVersion(version);
	}

	/**
	 * @return Returns the cumulative.
	 */
	public boolean isCumulative() {
		return cumulative;
	}

	/**
	 * @param cumulative The cumulative to set.
	 */
	public void setCumulative(String cumulative) {
		// Only "true", in any case, sets the flag. Null or any other text gives false.
		this.cumulative = Boolean.valueOf(cumulative).booleanValue();
	}

	/**
	 * @return Returns the includes.
	 */
	public String getIncludes() {
		return includes;
	}

	/**
	 * @param includes The includes to set.
	 */
	public void setIncludes(String includes) {
		this.includes = includes;
	}
	
	public String toString() {
		return getVersion().toString();
	}
}

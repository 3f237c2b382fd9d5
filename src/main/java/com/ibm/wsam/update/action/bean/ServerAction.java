package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;

/**
 * An action that has dc monitor aware
 */
public abstract class ServerAction extends ActionBean {
	/** Properties. */
	private static final String SKIP_PROP = "skip.connections.checking";

	/**
	 * {@inheritDoc}
	 */
	public void prepareInstall() throws UpdateException {
		checkConnections();
	}

	/**
	* {@inheritDoc}
	*/
	public void prepareUninstall() throws UpdateException {
		checkConnections();
	}

	/**
	 * Derived class can provide a custom checker.
	 * @return checker instance or null
	 */
	protected abstract Dc.ILaunchChecker getLaunchChecker();

	/** Check server connections. */
	private void checkConnections() throws UpdateException {
		// The check is skipped only when this input property equals "true", ignoring case. When
		// the property is absent it defaults to "", so the check runs.
		String skip = getActionContext().getUpdateContext().getInputProperty(SKIP_PROP, "");
		if (skip.equalsIgnoreCase("true")) {
			return;
		}

		Server[] dcServers = Dc.getServers(getActionContext().getUpdateContext());
		// The check runs once per returned server; when there are no servers it never runs.
		for (int i = 0; i < dcServers.length; i++) {
			Dc.checkServerConnections(getActionContext().getUpdateContext(), getLaunchChecker());
		}
	}

}

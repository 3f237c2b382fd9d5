package com.ibm.wsam.update.action.bean;

/**
 * An action that performs installation and uninstallation with transactional support.
 */
public interface ITransactionAction {
}

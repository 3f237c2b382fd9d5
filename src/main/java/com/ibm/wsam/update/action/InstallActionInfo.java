package com.ibm.wsam.update.action;

/**
 * Effect info of an installed action that can also be prepared for its uninstall.
 */
public interface InstallActionInfo extends EffectActionInfo, PrepareActionInfo {
}

package com.ibm.wsam.update.action.bean;

import java.util.List;

/**
 * Replaces the default class loader creation for alien classes.
 */
public interface ClassLoaderFactory {
    /**
     * Implement to control class loader creation. The implementation may add entries to the provided class path.
     */
    ClassLoader getClassLoader(List classPath, ActionContext ctx);
}

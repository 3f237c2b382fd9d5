package com.ibm.wsam.update.action.bean;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Instead to implement ClassLoaderFactory, derive from this stub class.
 */
public abstract class SimpleClassLoaderFactory implements ClassLoaderFactory {
	/**
	 * {@inheritDoc} Update class path by implementing abstract method.
	 */
	public ClassLoader getClassLoader(List classPath, ActionContext ctx) {
		// The list returned by updateClassPath, not the one passed in, becomes the loader's URLs.
		// Its elements must be URL objects or toArray fails.
		classPath = updateClassPath(classPath, ctx);
		URL[] urls = new URL[classPath.size()];
		urls = (URL[])classPath.toArray(urls);
		// getClass() is the concrete subclass, so its loader is the parent.
		return new URLClassLoader(urls, getClass().getClassLoader());
	}


	/**
	 * Implement to update classpath needed.
	 */
	public abstract List updateClassPath(List classPath, ActionContext ctx);
}

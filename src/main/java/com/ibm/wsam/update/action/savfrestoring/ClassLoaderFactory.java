/*
 * Builds the class path for this action by adding the native jt400ntv jar at a fixed IFS path.
 */
package com.ibm.wsam.update.action.savfrestoring;

import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.action.bean.SimpleClassLoaderFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

public class ClassLoaderFactory extends SimpleClassLoaderFactory {

	/**
	 * On MalformedURLException the list comes back without the jar.
	 */
	public List updateClassPath(List classPath, ActionContext actionContext) {
		try {
			classPath.add(new File("/qibm/proddata/java400/jt400ntv.jar").toURL());
		} catch (MalformedURLException e) {
			// ignore exception
		}
		return classPath;
	}
}

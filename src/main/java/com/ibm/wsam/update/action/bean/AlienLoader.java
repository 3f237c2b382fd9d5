/*
 * Loads classes and instances, by class name, for an action, through a class loader built once per
 * action name and then reused from a static cache. The default loader searches alien.jar in the
 * update context's alien jar location and delegates to this class's own loader. A supplied
 * ClassLoaderFactory gets that default class path and the context, and its loader replaces the
 * default one. createAlien calls loadAlienClass, which gets its loader from createClassLoader; the
 * constructor does nothing.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlienLoader {
    /**
     * Keyed by action name; once a loader is stored for a name, later calls return it whatever
     * factory they pass.
     */
    private static HashMap classLoaderCache = new HashMap();
    private static final String ALIEN_JAR_NAME = "alien.jar";

    public AlienLoader(ActionContext ctx, String actionName, UpdateContext updateContext, ClassLoaderFactory classLoaderFactory) {
    }


    public static Class loadAlienClass(String objectClassName, ActionContext ctx, ClassLoaderFactory classLoaderFactory) throws UpdateException {
        ClassLoader cl = createClassLoader(ctx, classLoaderFactory);
        try {
            return cl.loadClass(objectClassName);
        }
        catch(Exception e) {
            throw new UpdateException("Can't create object {0}", objectClassName, e);
        }
    }


    /**
     * newInstance needs an accessible no-argument constructor; any failure, including one from
     * loadAlienClass, is wrapped in a new UpdateException.
     */
    public static Object createAlien(String objectClassName, ActionContext ctx, ClassLoaderFactory classLoaderFactory) throws UpdateException {
        try {
            return loadAlienClass(objectClassName, ctx, classLoaderFactory).newInstance();
        }
        catch(Exception e) {
            throw new UpdateException("Can't create object {0}", objectClassName, e);
        }
    }


    private static List createDefaultClassPath(ActionContext ctx) throws UpdateException {
        ArrayList classPath = new ArrayList();
        // For a location of /opt/upd on Unix this gives /opt/upd/alien.jar.
        String jarFile = ctx.getUpdateContext().getAlienJarLocation() + File.separator + ALIEN_JAR_NAME;
        try {
            classPath.add(new File(jarFile).toURL());
        }
        catch(MalformedURLException mue) {
            throw new UpdateException("Can't load {0}", jarFile, mue);
        }
        return classPath;
    }


    private static ClassLoader createClassLoader(List classPath) throws UpdateException {
        URL[] urls = new URL[classPath.size()];
        urls = (URL[])classPath.toArray(urls);
        // Because the parent is AlienLoader's own loader, URLClassLoader delegation resolves a
        // class there before searching the jar.
        return new URLClassLoader(urls, AlienLoader.class.getClassLoader());
    }


    private static ClassLoader createClassLoader(ActionContext ctx, ClassLoaderFactory classLoaderFactory) throws UpdateException {
        String actionName = ctx.getActionName();
        if (classLoaderCache.containsKey(actionName)) {
            return (ClassLoader)classLoaderCache.get(actionName);
        }
        
        // The default loader is built even when a factory is given, and the factory receives this
        // same list, so it can add entries to it.
        List defaultClassPath = createDefaultClassPath(ctx);
        ClassLoader cl = createClassLoader(defaultClassPath);

        if (classLoaderFactory != null) {
            try {
                cl = classLoaderFactory.getClassLoader(defaultClassPath, ctx);
            } catch (Exception e) {
                throw new UpdateException("Java action {0} failed: {1}", actionName, e);
            }
        }
        
        classLoaderCache.put(actionName, cl);
        return cl;
    }

}

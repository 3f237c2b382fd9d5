/*
 * prepareInstall reads the last-modified time of jars/itcamfwas.jar under the product directory
 * before the update, and install writes it back afterwards. Both steps fail with an
 * UpdateException when the jar is absent; the other lifecycle steps do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.resetItcamfwasModified;

import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

/**
 * When products are updated, the modification time of the itcamfwas.jar is reset 
 * to the value it had before the update.
 */
public class Action extends ActionBean {

	private static final long serialVersionUID = 4684121213490071389L;
	
	/**
	 * Milliseconds since the epoch, as returned by File.lastModified; it stays 0 unless
	 * prepareInstall ran first.
	 */
	private long modificationTime;
	
	private File getJarFile() {
		String jarFileName = getActionContext().getUpdateContext().getProductDir() + File.separator 
							+ "jars" + File.separator + "itcamfwas.jar";
		return new File(jarFileName);
	}

	public void install() throws UpdateException {
		File jarFile = getJarFile();
		if (jarFile.exists()) {
			// Puts back the timestamp recorded in prepareInstall, undoing whatever change the
			// update made to it.
			jarFile.setLastModified(modificationTime);
		} else {
			throw new UpdateException("Unable to open file " + jarFile.getAbsolutePath());
		}
	}
	
	public void prepareInstall() throws UpdateException {
		File jarFile = getJarFile();
		if (jarFile.exists()) {
			modificationTime = jarFile.lastModified();
		} else {
			throw new UpdateException("Unable to open file " + jarFile.getAbsolutePath());
		}
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
	}

	public void rollbackUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
	}

}

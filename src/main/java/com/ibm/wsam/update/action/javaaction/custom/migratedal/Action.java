/*
 * Carries three DAL connection settings across an update. prepareInstall reads dal.properties
 * under the product's etc/dal directory before the update. install reloads the updated file,
 * copies the dal.tema hostName, port and useHttps values into the matching dal.itmsoap keys, and
 * writes the file back to the same path. prepareInstall must run before install, because install
 * reads the oldFile snapshot and would throw NullPointerException without it; the uninstall and
 * rollback steps do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.migratedal;

import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Action extends ActionBean {
	
	private static final long serialVersionUID = 4437983707132894248L;

	private static final Logger logger = Logger.get(Action.class);

	/**
	 * Snapshot taken in prepareInstall and only read afterwards.
	 */
	private Properties oldFile;
	/**
	 * Loaded in install, receives the copied keys, then written out by saveFile.
	 */
	private EnhancedProperties newFile;
	
	public void prepareInstall() throws UpdateException {
		//Load the properties as they are before the update
        oldFile = loadFile();
	}

	public void install() throws UpdateException {
		newFile = loadFileEnhanced();
        putIfExists("dal.tema.hostName", "dal.itmsoap.hostName");
        putIfExists("dal.tema.port", "dal.itmsoap.port");
        putIfExists("dal.tema.useHttps", "dal.itmsoap.useHttps");
        saveFile();
	}
	/**
	 * Copies only when the old key exists. For example, dal.tema.port=8080 in the old file sets
	 * dal.itmsoap.port=8080, replacing any value already there, while a missing old key leaves the
	 * new file unchanged.
	 */
	private void putIfExists(String oldName, String newName) {
		String value = oldFile.getProperty(oldName);
		if( value!=null ) {
			newFile.setProperty(newName, value);
		}
	}
	
	public void rollbackInstall() throws UpdateException {
	}
	
	public void prepareUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
	}

	public void rollbackUninstall() throws UpdateException {
	}

	private Properties loadFile() throws UpdateException {
		Properties file = new Properties();
		String filename = getActionContext().getUpdateContext().getProductDir() + "/etc/dal/dal.properties";
		try {
			FileInputStream fin = new FileInputStream(filename);
			try {
				file.load(fin);
			} finally {
				// Closing in finally releases the stream even when parsing fails.
				fin.close();
			}
		} catch( IOException ioe ) {
			throw new UpdateException("Faild to load " + filename, ioe );
		}
		return file;
	}
	private EnhancedProperties loadFileEnhanced() throws UpdateException {
		EnhancedProperties file = new EnhancedProperties();
		String filename = getActionContext().getUpdateContext().getProductDir() + "/etc/dal/dal.properties";
		try {
			file.load(filename);
		} catch( IOException ioe ) {
			throw new UpdateException("Faild to load " + filename, ioe );
		}
		return file;
	}
	private void saveFile() throws UpdateException {
		String filename = getActionContext().getUpdateContext().getProductDir() + "/etc/dal/dal.properties";
		try {
			// Overwrites the same path that both load methods read from.
			newFile.store(filename);
		} catch( IOException ioe ) {
			throw new UpdateException("Faild to store " + filename, ioe );
		}
	}

}

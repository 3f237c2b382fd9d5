/*
 * Loads installer.properties from the class path once and turns its entries into typed values: the
 * update version, the minor update version and an UpdateInstaller instance created from a
 * configured class name. getInstance creates the single instance lazily, and the constructor works
 * in a fixed order: load the file, parse both versions, then instantiate the installer. Any
 * missing resource, unreadable file, absent key, unparsable version or failing instantiation ends
 * in InternalError with a message built by MessageService.
 */
package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.IOException;
import java.io.InputStream;

public class UpdateInstallerProperties extends EnhancedProperties {

	UpdateVersion version;
	UpdateVersion minorUpdateVersion;
	String prodNameLowerCase;
	String prodName;
	UpdateInstaller updateInstaller;

	private UpdateInstallerProperties() {
		InputStream is = getClass().getClassLoader().getResourceAsStream("com/ibm/wsam/update/resources/installer.properties");
		if(is==null) {
			throw new InternalError(MessageService.getMessage("Internal error: {0}","installer.properties is missing"));
		}
		try {
			// The finally block closes the stream whether load succeeds or fails; an error on
			// close is ignored.
			load(is);
		} catch (IOException e) {
			throw new InternalError(MessageService.getMessage("Failed to read installer.properties: {0}",e));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				//do nothing
			}
		}
		//version
		String versionString = getRequiredProperty("version");
		try {
			// A version string that UpdateVersion rejects is turned into InternalError instead of
			// UpdateException.
			version = new UpdateVersion(versionString);
		} catch (UpdateException e2) {
			throw new InternalError(MessageService.getMessage("Internal error: {0}","version in installer.properties is wrong"));
		}
		//minor update version
		String minorUpdateVersionString = getRequiredProperty("minorUpdateVersion");
		try {
			minorUpdateVersion = new UpdateVersion(minorUpdateVersionString);
		} catch (UpdateException e2) {
			throw new InternalError(MessageService.getMessage("Internal error: {0}","minorUpdateVersion in installer.properties is wrong"));
		}
		//update installer
		try {
			// newInstance needs an accessible no-argument constructor, and the cast needs the
			// class to implement UpdateInstaller; any failure, including ClassCastException, is
			// wrapped into InternalError.
			Class updateInstallerClass = Class.forName(getRequiredProperty("updateInstallerClass"));
			updateInstaller = (UpdateInstaller)updateInstallerClass.newInstance();
		} catch (Exception e) {
			throw new InternalError(MessageService.getMessage("Internal error: {0}","can't create UpdateInstaller: "+e.getMessage()));
		}
	}

	/**
	 * Returns the value for key s or throws InternalError naming the key; an empty value is
	 * accepted.
	 */
	private String getRequiredProperty(String s) {
		String val = getProperty(s);
		if(val==null) {
			throw new InternalError(MessageService.getMessage("Internal error: {0}","missing property: "+s));
		}
		return val;
	}

	static UpdateInstallerProperties instance;

	public static UpdateInstallerProperties getInstance() {
		// If the constructor throws, instance stays null, so a later call tries to load again.
		if(instance==null) {
			instance = new UpdateInstallerProperties();
		}
		return instance;
	}

	public UpdateVersion getVersion() {
		return version;
	}

	/**
	 * Return update installer
	 */
	public UpdateInstaller getUpdateInstaller() {
		return updateInstaller;
	}

	public String getBuildDate() {
	    // When buildDate is absent, the literal "%D" is returned.
	    return getProperty("buildDate", "%D");
	}

	public UpdateVersion getMinorUpdateVersion() {
		return minorUpdateVersion;
	}
}

package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stores access mode information for files and directories.
 * 
 */
public class AccessModeDefinition {

	public AccessModeList newFiles = new AccessModeList();
	public AccessModeList newDirectories = new AccessModeList();

	/**
	 * Default lists built once in the static block and used by every instance as the fallback.
	 */
	private static final AccessModeList defNewFiles = new AccessModeList();
	private static final AccessModeList defNewDirectories = new AccessModeList();
	
	static {
		// A failure while building a default item becomes InternalError, so class initialization
		// fails.
		try {
			ArrayList newDirs = new ArrayList();
			newDirs.add(new AccessModeItem("**","rwxr-xr-x"));
			defNewDirectories.setAccessModeItemList(newDirs);
			
			ArrayList newFiles = new ArrayList();
			newFiles.add(new AccessModeItem("**/*.sh","rwxr-xr-x"));
			newFiles.add(new AccessModeItem("**/*.bat","rwxr-xr-x"));
			newFiles.add(new AccessModeItem("**/*.cmd","rwxr-xr-x"));
			newFiles.add(new AccessModeItem("**/*.so","rwxr-xr-x"));
			newFiles.add(new AccessModeItem("**/*.sl","rwxr-xr-x"));
			newFiles.add(new AccessModeItem("**/*.a","rwxr-xr-x"));
			// The broad "**" entry comes last, so the extension-specific entries above are tried
			// before it.
			newFiles.add(new AccessModeItem("**","rw-r--r--"));
			defNewFiles.setAccessModeItemList(newFiles);
		} catch (UpdateException e) {
			e.printStackTrace();
			throw new InternalError();
		}
	}
	
	/**
	 * @return the newDirectories
	 */
	public AccessModeList getNewDirectories() {
		return newDirectories;
	}

	/**
	 * @param newDirectories the newDirectories to set
	 */
	public void setNewDirectories(AccessModeList newDirectories) {
		this.newDirectories = newDirectories;
	}

	/**
	 * @return the newFiles
	 */
	public AccessModeList getNewFiles() {
		return newFiles;
	}

	/**
	 * @param newFiles the newFiles to set
	 */
	public void setNewFiles(AccessModeList newFiles) {
		this.newFiles = newFiles;
	}

	/**
	 * Custom list first, then defaults; if neither matches, InternalError is thrown instead of
	 * returning null.
	 */
	public FileAccessMode getFileMode(String file) {
		FileAccessMode mode = getMode(newFiles,file);
		if(mode == null) {
			mode = getMode(defNewFiles,file);
		}
		if(mode == null) {
			throw new InternalError();
		}
		return mode;
	}

	/**
	 * Linear scan in list order that returns the mode of the first item whose matches accepts the
	 * path, or null when none does.
	 */
	private FileAccessMode getMode(AccessModeList modeList, String file) {
		Iterator iter = modeList.getAccessModeItemList().iterator();
		while(iter.hasNext()) {
			AccessModeItem item = (AccessModeItem)iter.next();
			if(item.matches(file)) {
				return item.getMode();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getFileMode, using the directory lists.
	 */
	public FileAccessMode getDirectoryMode(String file) {
		FileAccessMode mode = getMode(newDirectories,file);
		if(mode == null) {
			mode = getMode(defNewDirectories,file);
		}
		if(mode == null) {
			throw new InternalError();
		}
		return mode;
	}
}

/*
 * Serializable value object holding the update actions in one list per action type, filled through
 * setters. getActions flattens the lists into one new list in a fixed order, and toString
 * describes some of them. The public static fields hold the fully qualified class names of the
 * definition types, taken from Class.getName().
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.action.removefiles.RemoveFilesDefinition;
import com.ibm.wsam.update.action.savfrestoring.SrDefinition;
import com.ibm.wsam.update.action.updateDB.DbDefinition;
import com.ibm.wsam.update.action.updatefiles.UfDefinition;
import com.ibm.wsam.update.action.updateprops.UpDefinition;
import com.ibm.wsam.update.action.updateve.UveDefinition;
import com.ibm.wsam.update.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Value object which keeps the update actions grouped by their type.
 * 
 */
public class UpdateActionsDefinition implements Serializable {

	/**
	 * The explicit serialVersionUID keeps the stream identity independent of a hash computed from
	 * the class shape.
	 */
	static final long serialVersionUID = -5394728463164781601L;
	
	private static final Logger logger = Logger.get(UpdateActionsDefinition.class);

	//ArrayList data for UpdateFiles
	private ArrayList updateFiles; 

	//ArrayList data for RemoveFiles
	private ArrayList removeFiles; 

	//ArrayList data for UpdatePropertyFiles
	private ArrayList updatePropertyFiles;

	//ArrayList data for UpdateVE
	private ArrayList updateVe;
	
	//ArrayList data for UpdateDB
	private ArrayList updateDB;
	
	//ArrayList data for restoring from SAVF
	private ArrayList savfRestore;

	//ArrayList data for Java actions
	private ArrayList javaAction;

	//ArrayList data for running scripts
	private ArrayList runScript;
	
	/**
	 * UpdateFiles action class name.
	 */
	public static String updateFilesClassName = UfDefinition.class.getName();
	/**
	 * UpdatePropertyFiles action class name.
	 */
	public static String updatePropertyFilesClassName = UpDefinition.class.getName();
	/**
	 * UpdateVe action class name.
	 */
	public static String updateVeClassName = UveDefinition.class.getName();
	/**
	 * JavaAction action class name.
	 */
    public static String javaActionClassName = JavaActionDefinition.class.getName();
	
	/**
	 * Same kind of value as the constants above: the fully qualified name of the definition class.
	 */
	public static String updateDBClassName = DbDefinition.class.getName();

	public static String removeFilesClassName = RemoveFilesDefinition.class.getName();
		
	public static String savfRestoreClassName = SrDefinition.class.getName();
			
	/**
	 * All lists start as null, and each getter returns null until its setter has been called.
	 */
	public UpdateActionsDefinition() {
		super();
	}
	
	public ArrayList getSavfRestoreList() {
		return savfRestore;
	}

	/**
	 * Like every setter here, this keeps the passed list itself, so the caller's later changes to
	 * it are visible through this object.
	 */
	public void setSavfRestoreList(ArrayList savfRestore) {
		this.savfRestore = savfRestore;
	}

	public ArrayList getUpdateDBList() {
		return updateDB;
	}

	public void setUpdateDBList(ArrayList updateDB) {
		this.updateDB = updateDB;
	}

	public ArrayList getUpdateFilesList() {
		return this.updateFiles;
	}

	public void setUpdateFilesList(ArrayList updateFiles) {
		this.updateFiles = updateFiles;
	}

	public ArrayList getRemoveFilesList() {
		return this.removeFiles;
	}

	public void setRemoveFilesList(ArrayList removeFiles) {
		this.removeFiles = removeFiles;
	}
	
	public ArrayList getUpdatePropertyFilesList() {
		return this.updatePropertyFiles;
	}

	public void setUpdatePropertyFilesList(ArrayList updatePropertyFiles) {
		this.updatePropertyFiles = updatePropertyFiles;
	}
	
	public ArrayList getUpdateVeList() {
		return this.updateVe;
	}

	public void setUpdateVeList(ArrayList updateVe) {
		this.updateVe = updateVe;
	}

	public ArrayList getJavaActionList() {
		return this.javaAction;
	}

	public void setJavaActionList(ArrayList javaAction) {
		this.javaAction = javaAction;
	}

	/**
	 * Returns all actions in one list, ordered by their type
	 */
	public ArrayList getActions() {
		// Each call builds a new list, so changing it does not touch the stored lists, but the
		// elements are the same objects. The order is updateFiles, removeFiles,
		// updatePropertyFiles, updateVe, runScript, javaAction, updateDB, savfRestore, and null
		// lists are skipped. For example, updateFiles [u1, u2] with javaAction [j1] and every
		// other list null gives [u1, u2, j1].
		ArrayList actions = new ArrayList();
		if (updateFiles != null) {
			actions.addAll(updateFiles);
		}
		if (removeFiles != null) {
			actions.addAll(removeFiles);
		}
		if (updatePropertyFiles != null) {
			actions.addAll(updatePropertyFiles);
		}
		if (updateVe != null) {
			actions.addAll(updateVe);
		}
		if (runScript != null) {
			actions.addAll(runScript);
		}
		if (javaAction != null) {
			actions.addAll(javaAction);
		}
		if (updateDB != null) {
			actions.addAll(updateDB);
		}
		if (savfRestore != null) {
			actions.addAll(savfRestore);
		}
		return actions;
	}

	/*
	 * Returns all data collected into this object as String.
	 *
	 * @return String description for this object
	 */
	public String toString() {
		// Covers the updateFiles, updatePropertyFiles, updateVe and javaAction lists; null lists
		// are left out.
		StringBuffer tmpstr = new StringBuffer();
		if (updateFiles != null) {
			// Each group starts with a size line that begins with a newline, followed by the
			// toString of each definition with no separator.
			tmpstr.append("\nupdateFiles Array created. Size=" + updateFiles.size());
			Iterator i = updateFiles.iterator();
			while (i.hasNext()) {
				// Each element is cast to its expected definition type, so an element of another
				// type raises ClassCastException here.
				UfDefinition def = (UfDefinition) i.next();
				tmpstr.append(def.toString());
			}
		}
		if (updatePropertyFiles != null) {
			tmpstr.append("\nupdatePropertyFiles Array created. Size=" + updatePropertyFiles.size());
			Iterator i = updatePropertyFiles.iterator();
			while (i.hasNext()) {
				UpDefinition def = (UpDefinition) i.next();
				tmpstr.append(def.toString());
			}
		}
		if (updateVe != null) {
			tmpstr.append("\nupdateVe Array created. Size=" + updateVe.size());
			Iterator i = updateVe.iterator();
			while (i.hasNext()) {
				UveDefinition def = (UveDefinition) i.next();
				tmpstr.append(def.toString());
			}
		}
		if (javaAction != null) {
			tmpstr.append("\nJavaActions Array created. Size=" + javaAction.size());
			Iterator i = javaAction.iterator();
			while (i.hasNext()) {
				JavaActionDefinition def = (JavaActionDefinition) i.next();
				tmpstr.append(def.toString());
			}
		}
		return tmpstr.toString();
	}
}

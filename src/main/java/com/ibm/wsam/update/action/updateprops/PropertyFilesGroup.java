/*
 * Pairs a list of file entries, either plain names or patterns, with a list of PropertyDefinition
 * objects. The same type carries the requested edits and, in UpInstallInfo, the recorded prior
 * values. clone copies both lists and clones each definition, so a copy can be changed without
 * touching the original.
 */
package com.ibm.wsam.update.action.updateprops;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class PropertyFilesGroup implements Cloneable, Serializable {
	
	static final long serialVersionUID = 1844686432002446886L;
	
	/**
	 * These hold the class names of the element types stored in the two lists below.
	 */
	public static String fileClassName = String.class.getName();
	
	public static String propertyClassName = PropertyDefinition.class.getName();

    private ArrayList fileList = new ArrayList();

	private ArrayList propertyList = new ArrayList();
   

	public ArrayList getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList fileArray) {
		fileList = fileArray;
	}
	
	public ArrayList getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(ArrayList setPropertyArray) {
		propertyList = setPropertyArray;
	}

	public Object clone() {
		PropertyFilesGroup group;
		try {
			group = (PropertyFilesGroup) super.clone();
		} catch (CloneNotSupportedException e) {
			// super.clone cannot fail here because the class implements Cloneable.
			throw new InternalError();
		}
		// A shallow copy is enough for the file list because its elements are immutable Strings.
		group.fileList = (ArrayList) fileList.clone();
		group.propertyList = new ArrayList();
		for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
			PropertyDefinition def = (PropertyDefinition) iter.next();
			group.propertyList.add(def.clone());
		}
		return group; 
	}
	
	public String toString() {
        StringBuffer str = new StringBuffer();
        
		if (fileList != null){
            str.append(" (");
            for (ListIterator iter = fileList.listIterator(); iter.hasNext();) {
                // previousIndex is -1 before the first element, so the separator is written only
                // between items. Files [a, b] with an empty property list give " (a, b) , () ".
                if(iter.previousIndex()!=-1) str.append(", ");
				String file = (String) iter.next();
				str.append(file);
			}
            str.append(") ");
		}
        if(propertyList!=null){
            str.append(", (");
            for (ListIterator iter = propertyList.listIterator(); iter.hasNext();) {
                if(iter.previousIndex()!=-1) str.append(", ");
				PropertyDefinition property = (PropertyDefinition) iter.next();
				str.append(property.toString());
			}
            str.append(") ");
        }
       
		return str.toString();
	}
	
}

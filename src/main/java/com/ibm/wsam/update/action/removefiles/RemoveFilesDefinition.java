/*
 * Holds the configuration of the removeFiles action: a fixed name and a list of file patterns or
 * directories to remove. createPreparePerformer pairs this definition with a new Action in an
 * ActionPrepareInstallPerformer. Action later reads removeFileList back through its action
 * context.
 */
package com.ibm.wsam.update.action.removefiles;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 *
 * Add remove files action definition
 */
public class RemoveFilesDefinition implements ActionDefinition
{

	static final long serialVersionUID = 7362002532557987428L;
	private String name = "removeFiles";
	private ArrayList<String> removeFileList = new ArrayList<String>();

	
	/**
	 * @return Returns the list to removeFileList.
	 */
	public ArrayList getRemoveFileList() {
		// Returns the live list, not a copy, so changes made by a caller change this definition.
		return removeFileList;
	}

	/**
	 * @param removeFileList The list of files to set.
	 */
	public void setRemoveFileList(ArrayList removeFileList) {
	    this.removeFileList = removeFileList;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
	    return this.name;
	}    

	public static String removeFileClassName = String.class.getName();


	public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException
	{
		// A fresh Action is created on each call, so each performer gets its own removal state.
		return new ActionPrepareInstallPerformer(cxt, this, new Action());
	}

	public String getActionName() 
	{
    	// The name reported here, "javaAction", differs from the "removeFiles" name returned by
    	// getName.
    	return "javaAction";
	}
	
	public String toString()
	{
	    StringBuffer strBuf =  new StringBuffer("Action " + this.name);
	    
	    // A null or empty list prints only "Action removeFiles", with no parentheses.
	    if ((this.removeFileList != null)  && (this.removeFileList.size() > 0)) {
            strBuf.append(" (");

            ListIterator i = this.removeFileList.listIterator();
            while (i.hasNext()) {
                // previousIndex is -1 only before the first next(), so a separator goes before
                // every item except the first; for example, ["a","b"] gives "Action removeFiles
                // (a, b)".
                if (i.previousIndex() != -1) {
                    strBuf.append(", ");
                }
                String removeFile = (String)i.next();
                strBuf.append(removeFile);
            }	        
            strBuf.append(")");
	    }
	    
	    return strBuf.toString();
	}

}

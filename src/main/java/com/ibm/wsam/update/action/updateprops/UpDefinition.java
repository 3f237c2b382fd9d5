/*
 * Describes an "updateprops" action as a list of PropertyFilesGroup entries.
 * createPreparePerformer pairs this definition with a new Action inside an
 * ActionPrepareInstallPerformer. Action.prepareInstall later casts the context's definition back
 * to UpDefinition and walks this list.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.util.ArrayList;
import java.util.ListIterator;

public class UpDefinition implements ActionDefinition {
	
	static final long serialVersionUID = -7583508553639302374L;
	
	private String name = "updateprops";
	
	private ArrayList propertyFilesGroupList = new ArrayList();    

	public ArrayList getPropertyFilesGroupList() {
		return propertyFilesGroupList;
	}
	
	public void setPropertyFilesGroupList(ArrayList propertyFilesGroupList) {
		this.propertyFilesGroupList = propertyFilesGroupList;
	}

	public String getName() {
		return name;
	}
	
	public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
		return new ActionPrepareInstallPerformer(cxt, this, new Action());
	}

	public String getActionName() {
		return "javaAction";
	}

	public static String propertyFilesGroupClassName = PropertyFilesGroup.class.getName();
	
	public String toString() {		
		StringBuffer strBuf = new StringBuffer("Action " + name);
		// An empty or null list yields just "Action updateprops". Otherwise each group's toString
		// is joined with ", " inside parentheses.
		if ( propertyFilesGroupList != null && propertyFilesGroupList.size() > 0 ) {
				strBuf.append(" (");
			for (ListIterator i = propertyFilesGroupList.listIterator(); i.hasNext();) {
                if(i.previousIndex()!=-1) strBuf.append(", ");
                PropertyFilesGroup propertyFilesGroup = (PropertyFilesGroup) i.next();                
                strBuf.append(propertyFilesGroup.toString());
			}           
			strBuf.append(")");
		}   
		return strBuf.toString();
	}
	
}

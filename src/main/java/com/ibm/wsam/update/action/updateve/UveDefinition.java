/*
 * Describes an updateVe action as a list of UveEarDefinition entries, and builds its prepare
 * performer around a new Action. Its merge method gathers the EARs of every UveDefinition in the
 * package's action list and drops duplicates by application name. It then replaces those
 * definitions with one single-EAR definition per application, so each EAR becomes its own action
 * in list order.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.pkg.IMergeableActionDefinition;
import com.ibm.wsam.update.pkg.UpdatePackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class UveDefinition implements ActionDefinition, IMergeableActionDefinition {

	private static final long serialVersionUID = 477546939524939907L;

	private String name = "updateVe";
	private ArrayList earList = new ArrayList();
	
	public static String earClassName = UveEarDefinition.class.getName();
	
	public ArrayList getEarList() {
		return earList;
	}

	public void setEarList(ArrayList earList) {
		this.earList = earList;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Each prepare performer gets a fresh Action, so Action instances share only that class's
	 * static connection flag.
	 */
	public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
		return new ActionPrepareInstallPerformer(cxt, this, new Action());
	}
	
	public String getActionName() {
		return "javaAction";
	}
	
	public String toString() {
		StringBuffer strBuf = new StringBuffer("Action " + name);
		if (earList != null && earList.size() > 0) {
			strBuf.append(" (");
			// previousIndex is -1 only before the first next call, so separators fall between
			// entries; two EARs print as "Action updateVe (e1, e2)".
			ListIterator i = earList.listIterator();
			while (i.hasNext()) {
				if (i.previousIndex() != -1) {
					strBuf.append(", ");
				}
				UveEarDefinition earDef = (UveEarDefinition) i.next();
				strBuf.append(earDef.toString());
			}
			strBuf.append(")");
		}
		
		return strBuf.toString();
	}
	
	private void addEar(UveEarDefinition ear) {
		earList.add(ear);
	}
	
	/* (non-Javadoc)
     * @see com.ibm.wsam.update.pkg.IMergeableActionDefinition#merge(java.util.List, com.ibm.wsam.update.pkg.UpdatePackage)
     */
	public Iterator merge(List actions, UpdatePackage updatePackage) {
		LinkedHashMap ears = new LinkedHashMap();
		// Index of this definition in the list before any removal; the new definitions are
		// inserted at this index.
		int pos = actions.indexOf(this);
		
		// collecting EARS
		Iterator iter = actions.iterator();
		while(iter.hasNext()) {
			ActionDefinition def = (ActionDefinition) iter.next();
			if(def instanceof UveDefinition) {
				UveDefinition udef = (UveDefinition)def;
				Iterator earIter = udef.getEarList().iterator();
				while(earIter.hasNext()) {
					UveEarDefinition ear = (UveEarDefinition)earIter.next();
					// The first occurrence wins: a later EAR whose application name is already a
					// key is dropped, and the LinkedHashMap keeps first-seen order.
					if(!ears.containsKey(ear.getAppName())) ears.put(ear.getAppName(),ear);
				}
				iter.remove();
			}
		}
		
		// creating new list of actions
		LinkedList actionsToAdd = new LinkedList();
		iter = ears.values().iterator();
		while(iter.hasNext()) {
			UveEarDefinition ear = (UveEarDefinition)iter.next();
			UveDefinition action = new UveDefinition();
			action.addEar(ear);
			actionsToAdd.add(action);
		}
		
		// returning iterator positioned after the last added action
		actions.addAll(pos,actionsToAdd);
		UveDefinition lastUveAction = actionsToAdd.isEmpty() ? null : (UveDefinition)actionsToAdd.getLast();
		iter = actions.iterator();
		while(iter.hasNext()) {
			ActionDefinition def = (ActionDefinition) iter.next();
			if(def==lastUveAction) return iter;
		}
		
		// Reached when no EARs were collected; nothing was inserted, so the iterator starts at the
		// saved index.
		return actions.listIterator(pos);
	}
}

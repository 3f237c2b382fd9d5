package com.ibm.wsam.update.action.javaaction.custom.appendprops;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Used to remove appended or lines to file based on anchors and properties defined.  
 */
public class FileEraser {
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Vendor\n\n5697-J18\n\n(C) Copyright Acme Vendor 2004, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\n\n";
    public static final String ID = "@(#)58   1.1   itcam.installer/update/java/com/ibm/wsam/update/action/javaaction/custom/appendprops/FileEraser.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 6/17/10 15:30:55";
    public static final String MAINT = "@(#)";
	
	/**
	 * Tags are stripped from the line. Every line, tagged or not, is then used as a regular
	 * expression that must match a whole file line.
	 */
	private static final String BEGIN_TAG = "{BEGIN_ANCHOR}";
	private static final String END_TAG = "{END_ANCHOR}";
	private static final String REMOVE_ALL_TAG = "{REMOVE_ALL}";
	private static final String REMOVE_PROP_TAG = "{REMOVE_PROPERTY}";
	
	private String[] linesToRemove;
	private String[] linesToRemoveAll;
	private String[] propsToRemove;
	/**
	 * These are indices into linesToRemove. With no tags both stay 0. A repeated tag keeps the
	 * last position. Lines before begin are leading anchors, and lines after end are trailing
	 * anchors.
	 */
	private int begin = 0;
	private int end = 0;

	public FileEraser(List linesToRemove){
		List tmpList = new ArrayList();
		List removeAllList = new ArrayList();
		List removePropsList = new ArrayList();
		for(int i = 0; i < linesToRemove.size(); i++)
		{
			String line = (String)linesToRemove.get(i);
			// Check if line was specified with tag
			if(line.startsWith(BEGIN_TAG)){
				begin = tmpList.size();
				tmpList.add(line.substring(BEGIN_TAG.length()));
			}
			else if(line.startsWith(END_TAG)){
				end = tmpList.size();
				tmpList.add(line.substring(END_TAG.length()));
			}
			else if (line.startsWith(REMOVE_ALL_TAG)){
				removeAllList.add(line.substring(REMOVE_ALL_TAG.length()));
			}
			else if (line.startsWith(REMOVE_PROP_TAG)){
				removePropsList.add(line.substring(REMOVE_PROP_TAG.length()));
			}
			else if (line.trim().length() != 0){
				tmpList.add(line);
			}
		}
		this.linesToRemove = new String[tmpList.size()];
		tmpList.toArray(this.linesToRemove);
		
		this.linesToRemoveAll = new String[removeAllList.size()];
		removeAllList.toArray(this.linesToRemoveAll);
		
		this.propsToRemove = new String[removePropsList.size()];
		removePropsList.toArray(this.propsToRemove);
	}
	
	
	/*
	 * Cleans input list
	 * 
	 * The lines list can contain tags that overcomes fact that appended
	 * text is not always appended at the end of file and used properties file.
	 * Lines between BEGIN_TAG and END_TAG are searched in the file.
	 * There can be any number of the tags in the begining of the file. 
	 * If some of these lines not found in the file they are quietly skipped.
	 * If body lines (between BEGIN_TAG and END_TAG) are not found in the file
	 * nothing will be removed.
	 * 
	 * Additionally any lines that start with REMOVE_ALL_TAG will be removed 
	 * from the file.
	 * 
	 * Also lines that starts with REMOVE_PROPERTY tag are removed
	 * 
	 */
	public void clean(ArrayList lines) {
		// find scans from the bottom, so the last matching line in the file marks the range.
		int startPos = -1;
		if(linesToRemove.length > begin)
			startPos = find(lines, linesToRemove[begin]);
		int endPos = -1;
		if(linesToRemove.length > end)
			endPos = find(lines, linesToRemove[end]);
		
		// If the range is not found, no body or anchor lines are removed, but the REMOVE_ALL and
		// REMOVE_PROPERTY lines are still applied below.
		if(startPos == -1 || endPos == -1 || startPos > endPos){
			// Appended lines not found in the file - nothing to do
		}
		else {
			// Interchanged range - look for ALL lines
			for(int ri = begin; ri <= end; ri++)
				for(int i = startPos; i <= endPos; i++){
					// Blank lines in the range are removed as the scan passes them. Each pattern
					// removes at most one matching line.
					if(((String)lines.get(i)).trim().length() == 0){
						lines.remove(i);
						i--;
						endPos--;
					}
					else if(((String)lines.get(i)).matches(linesToRemove[ri]))	{
						lines.remove(i);
						i--;
						endPos--;
						break; // the next pattern is looked for from the range start again
					}
				}
			
			// If body lines found, remove lines started with special tags
			//try to remove anchors if they exists
			int ri = begin-1;
			// Walks upward matching leading anchors in reverse order. Blank lines are skipped but
			// kept, and the first other line stops the walk.
			for(int i = startPos -1; ri >= 0 && i>=0; i--)
			{
				if(((String)lines.get(i)).matches(linesToRemove[ri])){
					lines.remove(i);
					ri--;
					endPos--;
				}
				else if(((String)lines.get(i)).trim().length() != 0){
					break;
				}
			}
			
			//try to remove anchor lines after body end
			ri = end +1;
			// i is decremented after a removal because the next line shifts into position i.
			for(int i = endPos +1; ri < linesToRemove.length && i<lines.size(); i++){
				String line = (String) lines.get(i);
				if(line.matches(linesToRemove[ri])){
					lines.remove(i);
					ri++;
					i--;
					endPos--;
				}
				else if(line.trim().length() != 0){
					break;
				}
			}
		}
		// Now remove ALL defined property lines
		for(int i = lines.size()-1; i >= 0; i--)
			for(int ri = 0; ri < linesToRemoveAll.length; ri++)
				if(((String)lines.get(i)).matches(linesToRemoveAll[ri])) {
					lines.remove(i);
					break;
				}

		//remove defined properties
		removeProperties(lines);
		
		return;
	}
	

	private void removeProperties(ArrayList lines){
		Pattern[] patterns = new Pattern[propsToRemove.length];
		for(int i = 0; i < propsToRemove.length; i++){
			// Example: "foo" matches "foo = 1" and "  # foo=2", but not "foobar=3".
			patterns[i] = Pattern.compile("^(\\s|#)*" + propsToRemove[i] + "\\s*=");
		}
		
		for(int i = lines.size()-1; i >= 0; i--){
			String line = (String) lines.get(i);
			for (int p=0; p<patterns.length; p++){
				Pattern pattern = patterns[p];
				Matcher m = pattern.matcher(line);
				if (m.find()){
					lines.remove(i);
					break;
				}
			}
		}
	}
	
	/*
	 * Finds line matching "regex"
	 */
	private int find(ArrayList lines, String regex){
		for(int i = lines.size()-1; i >= 0; i--)
			if(((String)lines.get(i)).matches(regex))
				return i;
		return -1;
	}
}

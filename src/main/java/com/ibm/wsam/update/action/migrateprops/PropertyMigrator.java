/*
 * Copies selected property values from one snapshot of files to a later read of the same files.
 * load parses every file the include mask finds under the product directory, minus those whose
 * full path matches the exclude mask. migrate rereads each path, filters the snapshot's
 * uncommented properties through the include and exclude property masks, and writes the accepted
 * values into the reread file. The snapshot therefore reflects the files as they were at load
 * time, and changes made to them between load and migrate receive the old values.
 */
package com.ibm.wsam.update.action.migrateprops;

import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PropertyMigrator implements Serializable
{
  private static final long serialVersionUID = -1140562209879111842L;
  
  /**
   * No code here sets this field, so it stays false unless another class sets it. When true, the
   * destination path has its first "src." replaced by "dst.".
   */
  private static boolean DEBUG_MIGRATION;
  
  private ArrayList files;
  
  private String includeFilesMask;
  private String includeProperties;
  private String excludeProperties;
  private String excludeFilesMask;

  public PropertyMigrator(String includeFilesMask, String excludeFilesMask, String includeProperties, String excludeProperties)
  {
    this.includeFilesMask = includeFilesMask;
    this.excludeFilesMask = excludeFilesMask;
    this.includeProperties = includeProperties;
    this.excludeProperties = excludeProperties;
    
    files = new ArrayList();
  }
  
  public PropertyMigrator(String includeFilesMask, String includeProperties, String excludeProperties)
  {
    this(includeFilesMask, null, includeProperties, excludeProperties);
  }
  
  public void load(String prodDir)
  {
    FilePattern includeFilePattern = new FilePattern(includeFilesMask);
    ArrayList matches = includeFilePattern.findMatchingFiles(prodDir);
    
    for (Iterator iter = matches.iterator(); iter.hasNext();) {
      String fileName = prodDir + File.separator + (String)iter.next();
      // The exclude mask is a regular expression matched against the full path, including prodDir.
      if (excludeFilesMask != null && fileName.matches(excludeFilesMask)) {     
        continue;
      } 
      // A file that fails to parse is left out of the migration without any report.
      try {
        files.add(new PropertiesFile(fileName, getLineParser(fileName)));
      } catch (IOException e) {
      }
    }
  }
  
  public void migrate()
  {
    Filter includeFilter = new Filter(includeProperties, true);
    Filter excludeFilter = new Filter(excludeProperties, false);
    
    for (Iterator iter = files.iterator(); iter.hasNext();){
      PropertiesFile src = (PropertiesFile)iter.next(); 
      migrate(src, includeFilter, excludeFilter);
    }
  }
  
  private void migrate(PropertiesFile src, Filter includeFilter, Filter excludeFilter)
  {
    boolean insertToEnd = insertToEnd(src.getFileName());
    try {
      // Taken before dst is read, so Filter's [CUSTOM] check compares names present in the
      // snapshot against those in the current file.
      Set srcProps = src.getPropSet();
      
      String fileName = src.getFileName();
      if (DEBUG_MIGRATION) {
        fileName = fileName.replaceFirst("src\\.", "dst\\.");
      }
      PropertiesFile dst = new PropertiesFile(fileName, getLineParser(fileName));
      Set dstProps = dst.getPropSet();
    
      for (Iterator iter = src.getProperties().iterator(); iter.hasNext();){
        Property p = (Property)iter.next();
        // A property passes when no exclude mask accepts it and an include mask does. With both
        // lists empty, every uncommented property is copied.
        if (!p.isCommented() && !excludeFilter.isFit(p, srcProps, dstProps) && includeFilter.isFit(p, srcProps, dstProps)){
          dst.reset(p, insertToEnd);
        } 
      }
      dst.write();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  private LineParser getLineParser(String fileName)
  {
    if (isEndsWith(fileName, ".bat")){
      return LineParser.BAT_FILE_PARSER;
    }
    else if (isEndsWith(fileName, ".sh")){
      return LineParser.SH_FILE_PARSER;
    }
    else
    {
      return LineParser.PROP_FILE_PARSER;
    }
  }
  
  /**
   * For .bat and .sh files, properties the target lacks go before its first property line. Other
   * files get them appended.
   */
  private boolean insertToEnd(String fileName)
  {
	if (isEndsWith(fileName, ".bat")){
	  return false;
	}
	else if (isEndsWith(fileName, ".sh")){
	  return false;
	}
	else {
	  return true;
	}
  }
  
  private static boolean isEndsWith(String fName, String ext)
  {
    // Comparison ignores case, so "RUN.BAT" gets the batch parser.
    return fName.length() >= ext.length() && fName.substring(fName.length() - ext.length()).compareToIgnoreCase(ext) == 0;
  }

  public String toString()
  {
    return "PropertyMigrator: " + files;
  } 
}

/*
 * In-memory copy of one text file of properties, held as an LList of raw lines. The constructor
 * reads the file and hands each line to the LineParser. Lines that parse become Property objects
 * indexed by name, so that reset can rewrite a value in place or copy a line in from another file.
 * write saves the lines back unchanged except for those edits. A missing or unreadable file yields
 * an empty list that write can create.
 */
package com.ibm.wsam.update.action.migrateprops;

import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.utils.OS400FileWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertiesFile implements Serializable
{
  private static final long serialVersionUID = -4022110291090387426L;

  /**
   * Holds one Property per name, which may be a commented-out one. properties holds only the
   * uncommented ones that took a map slot, in file order.
   */
  private Map propMap;
  private List properties;
  private String fileName;
  
  protected transient LineParser parser;
 
  private LList lines;
  
  /**
   * First line that parses, commented or not, or end() when none parses. New lines for .bat and
   * .sh files are inserted before it.
   */
  private LList.Iterator firstPropertyLine;

  private String encoding;
  
  public PropertiesFile(String fileName, LineParser parser) throws IOException
  {
    this(fileName, parser, null);
  }
  
  public PropertiesFile(String fileName, LineParser parser, String encoding) throws IOException
  {
    this.fileName = fileName;
    this.parser = parser;
    this.encoding = encoding;
    
    lines = new LList();
    propMap = new HashMap();
    properties = new ArrayList();
   
    read();
  }
  
  public Set getPropSet() 
  {
    return new HashSet(propMap.values());
  }
  
  public List getProperties()
  {
    return properties;
  } 
  
  public String getFileName()
  {
    return fileName;
  }
  
  public LList.Iterator getFirstPropertyLine()
  {
    return firstPropertyLine;
  }
  
  public String getValueByName(String name)
  {
    Property p = (Property) propMap.get(name);
    
    return (p != null)?p.getValue():null;
  }
  
  private void read() throws IOException
  {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(getFileReader());   
    } catch (IOException e){
      // With no lines read, this points to the end sentinel, so inserts before it simply append.
      firstPropertyLine = lines.end();
      return; // file does not exist
    }
    
    try 
    {  
      String line;
      while ((line = reader.readLine()) != null){ 
        parseLine(lines.append(line));
      }
    } finally {
      // This runs in finally, so a read error midway still leaves a usable insertion point.
      if (firstPropertyLine == null){
        firstPropertyLine = lines.end();
      }
      if (reader != null){
        reader.close();
      }
    }
  }
  
  private Reader getFileReader()  throws IOException	
  {
    // Only an OS/400 system with a non-blank encoding reads through OS400FileWriter. Otherwise
    // FileReader uses the platform default charset, which is always the case with the two-argument
    // constructor.
    if (encoding != null && encoding.trim().length() != 0 && OsUtils.isOS400()){
      return new StringReader(OS400FileWriter.readFile(fileName));
    }
    else {
      return new FileReader(fileName);
    }
  }
  
  public void write() throws IOException
  {
	// Every line, the last included, is written with '\n', whatever line ending the file had.
	StringBuffer sb = new StringBuffer();	  
	for(LList.Iterator it = lines.begin(); it != lines.end(); it = it.next()){
      sb.append((String) it.getValue());
      sb.append('\n');
    }
	if (encoding != null && encoding.trim().length() != 0 && OsUtils.isOS400()){
	  OS400FileWriter.writeToFile(fileName, sb.toString(), encoding);
	}
	else {
      FileWriter fw = null;
      try {
	    fw = new FileWriter(fileName);
	    fw.write(sb.toString());
      } finally {
	    if (fw != null){
	      fw.close();
	    }
      }
	}
  }
  
  public void reset(Property srcProp, boolean insertToEnd)
  {
    // An existing entry, even a commented one, is rewritten with the source value and uncommented.
    // A name the file lacks gets the source's whole raw line copied in.
    Property prop = (Property)propMap.get(srcProp.getName());
    if (prop != null){
      String line = parser.resetValue((String)prop.getLineLink().getValue(), srcProp.getValue());
      prop.getLineLink().setValue(line);
    } else {
      String line = (String)srcProp.getLineLink().getValue();      
      if (insertToEnd){
        lines.append(line);
      }
      else {
        lines.insertBefore(getFirstPropertyLine(), line);
      }
    }
  }
  
  protected void parseLine(LList.Iterator line)
  {
    Property p = parser.parse(line);
    if (p != null){
      if (firstPropertyLine == null){
        firstPropertyLine = line; 
      }
      addProperty(p);
    }
  }
  
  protected void addProperty(Property p)
  {
    Property prev = (Property)propMap.get(p.getName());
    // The first uncommented definition wins. Example: the lines "#a=1", "a=2", "a=3" map a to
    // "a=2", and properties lists only that one. A later commented line replaces an earlier
    // commented one but never an uncommented one.
    if (prev == null || prev.isCommented()){
      propMap.put(p.getName(), p);
      if (!p.isCommented()){
        properties.add(p);
      }
    }
  }
  
  public String toString()
  {
    return "PropertiesFile: " + fileName + ", lines: " + lines + ", firstPropertyLine: " + firstPropertyLine;
  }
}

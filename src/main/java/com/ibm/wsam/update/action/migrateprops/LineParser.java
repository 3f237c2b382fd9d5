/*
 * Splits one text line, by a regular expression, into an optional comment marker, a name and the
 * text after '='. The three ready parsers cover properties files ('#'), batch files (REM, with
 * optional @ and SET) and shell scripts ('#', with optional export). parse turns a matching line
 * into a Property tied to its line. resetValue and uncomment rebuild the line text around those
 * groups.
 */
package com.ibm.wsam.update.action.migrateprops;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineParser
{
  private Pattern pattern;
  private int IDX_COMMENTED = 1;
  private int IDX_NAME = 2;
  private int IDX_VALUE = 3;
  
  /**
   * Example: "## db.url = jdbc" gives commented true, name "db.url" and value " jdbc". The value
   * keeps everything after '=', leading spaces included.
   */
  public static final LineParser PROP_FILE_PARSER = new LineParser("\\s*(#+)?\\s*([a-zA-Z_]+[a-zA-Z_0-9\\.]*)\\s*=(.*)");
  public static final LineParser BAT_FILE_PARSER = new LineParser("\\s*@?\\s*([Rr][Ee][Mm]\\s+)?(?:[Ss][Ee][Tt]\\s+)?\\s*([a-zA-Z_]+[a-zA-Z_0-9\\.]*)\\s*=(.*)");
  public static final LineParser SH_FILE_PARSER = new LineParser("\\s*(#+)?\\s*(?:[Ee][Xx][Pp][Oo][Rr][Tt]\\s+)?\\s*([a-zA-Z_]+[a-zA-Z_0-9\\.]*)\\s*=(.*)");

  public LineParser(String regexp)
  {
    pattern = Pattern.compile(regexp);
  }
  
  public LineParser(String regexp, int idxCommented, int idxName, int idxValue)
  {
    pattern = Pattern.compile(regexp);
    
    IDX_COMMENTED = idxCommented;
    IDX_NAME = idxName;
    IDX_VALUE = idxValue;
  }
    
  public Property parse(LList.Iterator line)
  {
    Matcher m = pattern.matcher((String)line.getValue());
    
    return m.matches()?new Property(getName(m), getValue(m), isCommented(m), line):null;
  }
  
  protected boolean isCommented(Matcher matcher)
  {
    // start returns -1 when the comment group took no part in the match.
    return matcher.start(IDX_COMMENTED) != -1;
  }
  
  protected String getName(Matcher matcher)
  {
    return matcher.group(IDX_NAME);
  }

  protected String getValue(Matcher matcher)
  {
    return matcher.group(IDX_VALUE);
  }
  
  public String resetValue(String line, String value)
  {
    line = uncomment(line);
    
    Matcher m = pattern.matcher(line);
    if (m.matches()){
      // Example: "#a=1" reset to "2" is first uncommented to "a=1" and then becomes "a=2".
      line = line.substring(0, m.start(IDX_VALUE)) + value + line.substring(m.end(IDX_VALUE)); 
    }
    return line;
  }

  public String uncomment(String line)
  {
    Matcher m = pattern.matcher(line);
    if (m.matches() && isCommented(m)){
      line = line.substring(0, m.start(IDX_COMMENTED)) + line.substring(m.end(IDX_COMMENTED)); 
    }
    return line;
  }
}

/*
 * Edits a properties file while keeping its layout. load keeps the file text in propFileContents,
 * parses it into props and records escaped values as a baseline. Callers change values through
 * setProperty and remove. store then replays the saved text, joining folded lines into
 * PropertyLine objects that PropertyLineHandler rewrites, comments out or uncomments by comparing
 * baseline and current values, and appends properties that no line consumed. load must run before
 * store; native variants read and write EBCDIC text through the IBM Toolbox for Java IFS streams.
 */
package com.ibm.wsam.update.utils;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSTextFileInputStream;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EnhancedProperties {

    /**
     * Byte written between lines in native output, in place of the '\n' used for ordinary files.
     */
    static final int EBCDIC_NEWLINE = 0x25; 
    static final String EBCDIC_CODEPAGE = "Cp037";
    static final String LINE_SEPARATOR = "\n";
    
    
    /**
     * One logical property line built from a physical line plus its continuations; keeps the
     * physical lines as read for unchanged output, and the unfolded text with fold offsets for
     * re-folding after an edit.
     */
    class PropertyLine {

        /**
         * An odd count means the last backslash is unescaped; two trailing backslashes are one
         * escaped backslash and leave the line complete. The removed backslash's position becomes
         * the first fold offset.
         */
        public PropertyLine(String line) throws IllegalArgumentException {
            if (line == null) {
                throw new IllegalArgumentException(
                        "argument must not be null");
            }

            lineBreaks = new LinkedList();
            originalNaturalLines = new LinkedList();

            originalNaturalLines.add(line);

            // a trailing unescaped backslash continues the line, except in comments
            if (countTrailingBackSlashes(line) % 2 != 0
                    && !line.trim().startsWith("#") && !line.trim().startsWith("!")) {
                this.line = line.substring(0, line.length() - 1);
                lineBreaks.add(new Integer(this.line.length()));
            } else {
                this.line = line;
                complete = true;
                setPropName();
            }
        }

        /**
         * Joins the next physical line verbatim, leading whitespace included; each further
         * odd-backslash ending drops the backslash and records another fold offset in the unfolded
         * text.
         */
        public void append(String line) throws IllegalArgumentException,
                IllegalStateException {

            if (isComplete()) {
                throw new IllegalStateException(
                        "this method must not be called when PropertyLine is complete");
            }

            if (line == null) {
                throw new IllegalArgumentException(
                        "argument must not be null");
            }

            originalNaturalLines.add(line);

            if (countTrailingBackSlashes(line) % 2 == 0) {
                this.line = this.line + line;
                complete = true;
                setPropName();
            } else {
                this.line = this.line + line.substring(0, line.length() - 1);
                lineBreaks.add(new Integer(this.line.length()));
            }
        }

        private int countTrailingBackSlashes(String s) {
            int count = 0;
            while (s.endsWith("\\")) {
                count++;
                s = s.substring(0, s.length() -1);
            }
            return count;
        }

        public boolean isComplete() {
            return complete;
        }

        public boolean isBlank() {
            return line.trim().equals("");
        }

        public boolean isCommented() {
            return line.trim().startsWith("#") || line.trim().startsWith("!");
        }

        public String getUnfoldedLine() {
            return line;
        }

        public List getLineBreaks() {
            return lineBreaks;
        }

        /**
         * Takes the first '=' or ':' as separator; on an uncommented line an earlier space also
         * counts, so 'key value' gives key 'key'. For 'key=value' the index is 3, propName is
         * 'key' and valueIndex becomes 4, where setPropValue splices. With no separator an
         * uncommented line's whole trimmed text is the name with no value offset, and a commented
         * line gets no name.
         */
        private void setPropName() {
            String tempLine = line.trim();

            if (isCommented()) {
                tempLine = tempLine.substring(1, tempLine.length());
            }

            int index = tempLine.indexOf('=');
            int tempIndex = tempLine.indexOf(':');

            if (index < 0) {
                index = tempIndex;
            } else if (tempIndex > -1 && tempIndex < index) {
                index = tempIndex;
            }
            
            tempIndex = tempLine.indexOf(' ');
            
            if (! isCommented()) {
	            if (index < 0) {
	                index = tempIndex;
	            } else if (tempIndex > -1 && tempIndex < index) {
	                index = tempIndex;
	            }
            } else {
            	// in a commented line, a space before the separator means
            	// the text is not a property definition
            	if (index > -1 && tempIndex > -1 && tempIndex < index) {
            		index = -1;
            	}
            }

            if (index > -1) {
                propName = tempLine.substring(0, index);
                if (! isCommented()) {
                    // Commented lines skip this, so their offset stays relative to the text after
                    // the marker: '#key=value' gives valueIndex 4, which after uncomment points
                    // just past '=' in 'key=value'.
                    index += line.indexOf(tempLine); // the index in the untrimmed line
                }

                // A separator as last character leaves no value text, so no offset is kept.
                if (index < line.length() - 1) {
                    String value = line.substring(index + 1).trim();
                    int valueIndex = line.indexOf(value, index);
                    setValueIndex(valueIndex);
                } else {
                    setValueIndex(-1);
                }
            } else {
                if (isCommented()) {
                    propName = null;
                } else {
                    propName = tempLine;
                }
                setValueIndex(-1);
            }
        }

        public String getPropName() {
            return propName;
        }

        private void setValueIndex(int index) {
            valueIndex = index;
        }

        public int getValueIndex() {
            return valueIndex;
        }

        private void setModified() {
            modified = true;
        }

        public boolean isModified() {
            return modified;
        }
        
        private void setCommentToggled() {
        	commentToggled = true;
        }
        
        public boolean isCommentToggled() {
        	return commentToggled;
        }

        /**
         * A toggled line comes back as one physical line, so a folded property that is commented
         * or uncommented is written unfolded. Otherwise the edited text is re-folded only at
         * breaks up to valueIndex, since the replaced value lost its old breaks: 'a=\' plus 'b'
         * unfolds to 'a=b' with break 2 and valueIndex 2, and after setPropValue("c") it is
         * written as 'a=\' and 'c'.
         */
        public List getNaturalLines() {
            if (! isModified()) {
                return originalNaturalLines;
            } else {
            	if (isCommentToggled()){
            		List result = new LinkedList();
            		result.add(line);
            		return result;
            	} else {
            		List naturalLines = new LinkedList();
            		int startIndex = 0;
		            for (int i = 0; i < lineBreaks.size(); i++) {
		                int breakIndex = ((Integer) lineBreaks.get(i)).intValue();
		                if (breakIndex <= valueIndex) {
		                    naturalLines.add(line.substring(startIndex, breakIndex) + '\\');
		                    startIndex = breakIndex;
		                }
		            }
		            naturalLines.add(line.substring(startIndex));
		            return naturalLines;
            	}
            }
        }

        /**
         * Replaces everything from valueIndex to the end; without an offset the value is appended,
         * adding '=' unless the line already ends with one, so 'key' and 'key=' both become
         * 'key=new'.
         */
        public void setPropValue(String newValue) {
            if (valueIndex != -1) {
                line = line.substring(0, valueIndex) + newValue;
            } else {
                if (line.endsWith("=")) {
                    line = line + newValue;
                } else {
                    line = line + "=" + newValue;
                }
            }
            setModified();
        }
        
        /**
         * The line is trimmed before the marker check, so indentation is dropped; only a removed
         * marker marks it modified, otherwise the physical lines as read are still written.
         */
        public void uncomment(){
            line = line.trim();

        	if (line.startsWith("#") || line.startsWith("!")){
	        	line = line.substring(1, line.length());
	        	setModified();
	        	setCommentToggled();
        	}
        }
        
        /**
         * Once toggled the line is written as one physical line, so continuation text cannot fall
         * outside the comment.
         */
        public void comment() {

            if (!(line.trim().startsWith("#") || line.trim().startsWith("!") )){
                line = "#" + line.trim();
                setModified();
                setCommentToggled();
            }
            
        }


        /**
         * Offsets in the unfolded line where a trailing backslash was removed, in increasing
         * order.
         */
        private List lineBreaks;

        /**
         * Physical lines exactly as read, backslashes included, written back when nothing changed.
         */
        private List originalNaturalLines;

        private String line;

        private boolean complete;

        private String propName;

        /**
         * Offset in line where the value text starts, or -1 when there is none.
         */
        private int valueIndex = -1;

        private boolean modified;
        
        private boolean commentToggled;
    }

    
    
    /**
     * Decides per logical line what store writes, consuming each key it handles from
     * propsBeforeStoring so only keys with no line in the file remain to be appended.
     */
    class PropertyLineHandler {
        
        
        
        /**
         * finalPropKeys is the key-set view of propsBeforeStoring, so it shrinks along with the
         * map.
         */
        public PropertyLineHandler(Map propsAfterLoading, Map propsBeforeStoring) {
            this.propsAfterLoading = propsAfterLoading;
            this.propsBeforeStoring = propsBeforeStoring;
            initPropKeys = propsAfterLoading.keySet();
            finalPropKeys = propsBeforeStoring.keySet();
        }
        
               
        /**
         * A commented line whose name is still a current key is uncommented and given the current
         * value; other commented lines stay. An uncommented line whose key is gone is commented
         * out, and one whose escaped value differs from the loaded one is rewritten. An
         * uncommented key is consumed even when unchanged, so a second uncommented line with the
         * same key finds it gone and is commented out.
         */
        public List handlePropertyLine(PropertyLine propertyLine) {
            
            if (propertyLine.isBlank()) {
                return propertyLine.getNaturalLines();
            }
            
            String propName = propertyLine.getPropName();
            String oldValue = (String) propsAfterLoading.get(propName);
            String newValue = (String) propsBeforeStoring.get(propName);
            
            if (propertyLine.isCommented()) {
                if (finalPropKeys.contains(propName)) {
                    propertyLine.uncomment();
                    propertyLine.setPropValue(newValue);
                    finalPropKeys.remove(propName);
                    propsBeforeStoring.remove(propName);
                } 
            } else {
                if (!finalPropKeys.contains(propName)) {
                    propertyLine.comment();
                } else if (!oldValue.equals(newValue)) {
                    propertyLine.setPropValue(newValue);
                }
                finalPropKeys.remove(propName);
                propsBeforeStoring.remove(propName);
            }
            return propertyLine.getNaturalLines();

        }



        Map propsAfterLoading;

        Map propsBeforeStoring;

        Set initPropKeys;

        Set finalPropKeys;

    }

    /**
     * Current values that callers read and change; store treats them as the new state.
     */
    Properties props = new Properties();

    /**
     * File text with lines joined by '\n' and no trailing separator; store replays it, so it needs
     * a prior load.
     */
    String propFileContents = null;

    /**
     * Escaped values as loaded, compared with the escaped current values to detect changes.
     */
    Map propsAfterLoading = new HashMap();

    public void load(String fileName) throws IOException {
        load(fileName, false);
    }

    /**
     * Native mode reads through the IFS text stream on a default AS400 object and decodes as
     * Cp037; security failures become IOException with the cause attached, so callers handle one
     * exception type. The stream is closed in both modes.
     */
    public void load(String fileName, boolean isNative) throws IOException {
      
        if (isNative) {
            IFSTextFileInputStream fin = null;
            try {
                AS400 as400 = new AS400();
	            fin = new IFSTextFileInputStream(as400, fileName);
	            load(fin,EBCDIC_CODEPAGE);
            } catch (AS400SecurityException e) {
                IOException exception =
                        new IOException();
                exception.initCause(e);
                throw exception;
            } finally {
              if (fin != null ) fin.close();
            }
        } else {
            FileInputStream is = new FileInputStream(fileName);
            try {
                load(is);
            } finally {
                is.close();
            }
        }
    }
    
    public void load(InputStream is) throws IOException {
            load(is,null); 
     }

    /**
     * readLine turns any line ending into '\n', and a null encoding means the platform default
     * charset. Properties.load then applies continuations and escapes to the saved text, and every
     * parsed value is re-escaped before it becomes the baseline.
     */
    public void load(InputStream is, String encoding) throws IOException {
  
        StringWriter sw = new StringWriter();
            InputStreamReader in;
            if (encoding == null) {
                in = new InputStreamReader(is);
            } else {
                in = new InputStreamReader(is, encoding);
            }
            BufferedReader br = new BufferedReader(in);
            String line = null;
            int lineCount = 0;
            while ((line = br.readLine()) != null) {
                if (lineCount != 0) {
                    sw.write(LINE_SEPARATOR);
                }
                sw.write(line);
                lineCount++;
            }

            propFileContents = sw.toString();

            props.load(new StringReader(propFileContents));

            Enumeration propNames = props.propertyNames();
            while (propNames.hasMoreElements()) {
                String name = (String) propNames.nextElement(); 
                String value = props.getProperty(name);
                
                value = handleSpecialChars(value);
                propsAfterLoading.put(name, value);
            }
    }

    public void store(String fileName) throws IOException {
        store(fileName, false);
    }

    /**
     * Current values are escaped the same way as the baseline so comparisons line up. Each
     * replayed physical line starts a PropertyLine, and following lines are appended until it is
     * complete; the handler's lines are written with a separator between them, using the EBCDIC
     * byte and Cp037 text in native mode. Both writers are closed in the finally block.
     */
    public void store(String fileName, boolean isNative) throws IOException {

        Map propsBeforeStoring = new HashMap();
        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements()) {
            String name = (String) propNames.nextElement(); 
            String value = props.getProperty(name);
            value = handleSpecialChars(value);
            propsBeforeStoring.put(name, value);
        }
        

        
        OutputStreamWriter osw = null;
        IFSFileOutputStream ifsw = null;

        if (isNative) {
            try {
                ifsw =
                        new
                        IFSFileOutputStream(
                            new AS400(),
                            fileName,
                            EBCDIC_NEWLINE);
            } catch (AS400SecurityException e) {
                IOException exception =
                        new IOException();
                exception.initCause(e);
                throw exception;
            }
        } else {
            osw =
                    new OutputStreamWriter(
                        new FileOutputStream(fileName));
        }
        
        
        BufferedReader br =
                new BufferedReader(
                    new StringReader(
                        propFileContents));


        PropertyLineHandler lineHandler = new PropertyLineHandler(propsAfterLoading,propsBeforeStoring);

        try {
        
            String line = null;
            int lineCount = 0;

            while ((line = br.readLine()) != null) {
    
                PropertyLine propertyLine = new PropertyLine(line);
    
                while (! propertyLine.isComplete()) {
                    
                    line = br.readLine();
                    // a backslash ending the last line continues it with an empty line
                    propertyLine.append(line == null ? "" : line);
                }
                
    
                List handledLines = lineHandler.handlePropertyLine(propertyLine);
    
                for (int i=0; i<handledLines.size(); i++) {
                    if (isNative) {
                        if (lineCount != 0) {
                            ifsw.write(EBCDIC_NEWLINE);
                        }
                        ifsw.write(((String) handledLines.get(i))
                                .getBytes(EBCDIC_CODEPAGE));
                    } else {
                        if (lineCount != 0) {
                            osw.write(LINE_SEPARATOR);
                        }
                        osw.write(
                            (String) handledLines.get(i));
                    }
                    lineCount++;
                }
            }
    
            // One separator ends the replayed text and each appended property writes another
            // before itself, so appended entries follow a blank line, in the unspecified HashMap
            // iteration order.
            if (isNative){
                ifsw.write(EBCDIC_NEWLINE);
            } else {
                osw.write(LINE_SEPARATOR);
            } 
            
            // properties not present in the original file are appended at the end
            Iterator iterator = propsBeforeStoring.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                String value = (String)propsBeforeStoring.get(name);
                
                if (isNative) {
                    ifsw.write(EBCDIC_NEWLINE);
                    ifsw.write((name + "=" + value).getBytes(EBCDIC_CODEPAGE));
                } else {
                    osw.write(LINE_SEPARATOR + name + "=" + value);
                }
                 
            }
        } finally {
            if (osw != null) osw.close();
            if (ifsw != null) ifsw.close();           
        }
    }

     /**
      * Backslash is escaped first so the backslashes added for newline, tab, carriage return and
      * form feed are not doubled; a value holding a tab becomes backslash-t, which Properties.load
      * reads back as a tab.
      */
     private String handleSpecialChars(String string) {
        string = replace(string, "\\", "\\\\");
        string = replace(string, "\n", "\\n");
        string = replace(string, "\t", "\\t");
        string = replace(string, "\r", "\\r");
        string = replace(string, "\f", "\\f");
        return string;
    }

    /**
     * After each match the scan resumes one character further on, which skips the whole match
     * because every caller passes a one-character string.
     */
    private String replace(String string, String oldSubStr, String newSubStr) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        while ((index = string.indexOf(oldSubStr)) != -1) {
            sb.append(string.substring(0, index) + newSubStr);
            string = string.substring(index + 1);
        }
        sb.append(string);
        return sb.toString();
    }

    
    public String getProperty(String key) {
        return props.getProperty(key);
    }

    public String getProperty(String key, String def) {
        return props.getProperty(key, def);
    }
    
    public void setProperties(String properties) {
    }

    /**
     * Changes only props; the file is untouched until store.
     */
    public void setProperty(String key, String val) {
        props.setProperty(key, val);
    }

    /**
     * A removed key is missing at store time, so its line is commented out rather than deleted.
     */
    public String remove(String key) {
        return (String) props.remove(key);
    } 
}

/*
 * Reads a whole file through FileUtils and splits it into lines, and saves a list of lines back
 * with each line ended by the platform line separator.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A text file read and written as lines.
 */
public class TextFile {
    private File file;

    public TextFile(String fileName) {
        file = new File(fileName);
    }

    public boolean exists() {
        return file.isFile();
    }

    public ArrayList readLines() throws UpdateException {
        String text = FileUtils.read(file);
        // The -1 limit keeps trailing empty strings, so blank lines at the end survive. "a\r\nb\n"
        // splits into "a", "b" and "", and the last empty entry, which only marks the closing
        // newline, is dropped below.
        ArrayList lines = new ArrayList(Arrays.asList(text.split("\r?\n", -1)));
        if (text.endsWith("\n")) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    public void writeLines(ArrayList lines) throws UpdateException {
        StringBuffer text = new StringBuffer();
        for (Iterator iter = lines.iterator(); iter.hasNext();) {
            // Every line, the last included, gets the separator, so a saved file always ends with
            // a newline and its line endings become the platform's.
            text.append(iter.next()).append(System.getProperty("line.separator"));
        }
        FileUtils.save(file, text.toString());
    }
}

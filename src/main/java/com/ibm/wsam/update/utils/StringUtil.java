package com.ibm.wsam.update.utils;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

/**
 * Use this class to replace several characters in String with other ones.
 */
public class StringUtil
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    public final static String ID        = "@(#)39 1.4 itcam.installer/update/java/com/ibm/wsam/update/utils/StringUtil.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 4/2/10 13:54:50";
    public final static String MAINT     = "@(#)";

    public StringUtil()
    {
    }

    /**
     * Replace some text in a String
     * @param str String which to search in and replace
     * @param orig String that you would like to change
     * @param replace String to replace orig
     * @return String with pattern replaced
     */
    public static String replace(String str, String orig, String replace)
    {
        // orig is compiled as a Perl5 regular expression, so "." or "(" in it are pattern syntax.
        // replace is inserted as plain text.
        PatternCompiler compiler = new Perl5Compiler();
        try
        {
            // If orig does not compile, str is returned unchanged.
            Pattern pattern = compiler.compile(orig);
            PatternMatcher matcher = new Perl5Matcher();
            StringSubstitution sub = new StringSubstitution(replace);
            str = Util.substitute(matcher, pattern, sub, str, Util.SUBSTITUTE_ALL);
        }
        catch (MalformedPatternException e)
        {
        }
        return str;
    }

    /**
     * Substitutes all properties in specified files.
     *
     * @param fileNames array of file names to process
     * @param props property values
     * @param escapeProperties <code>TRUE</code> if property values need to be
     *      escaped to be able to save them to .properties file.
     * @throws UpdateException if a file can't be read or written
     */
    public static void substituteFiles(String[] fileNames, Map props, boolean escapeProperties) throws UpdateException
    {
        for(int i = 0; i < fileNames.length; i++)
        {
            // File names may themselves hold @{...} references; they are resolved with the same
            // props before the file is opened.
            String realName = substituteString(fileNames[i], props);
            File file = new File(realName);
            substituteFile(file, props, escapeProperties);
        }
    }

    /**
     * Substitutes all @{propertyName} occurrences with actual value
     * in the specified file with using default charset.
     * @param file name of the file
     * @param props Map with property values
     * @param escapeProperties <code>TRUE</code> if property values need to be
     *      escaped to be able to save them to .properties file.
     * @return true if at least one substitution took place, false otherwise
     * @throws UpdateException if the file can't be read or written
     */
    public static boolean substituteFile(File file, Map props, boolean escapeProperties) throws UpdateException
    {
        return substituteFile(file, props, escapeProperties, null);
    }

    /**
     * Substitutes all @{propertyName} occurrences with actual value
     * in the specified file with using custom charset.
     * @param file name of the file
     * @param props Map with property values
     * @param escapeProperties <code>TRUE</code> if property values need to be
     *      escaped to be able to save them to .properties file.
     * @param charset character set name
     * @return true if at least one substitution took place, false otherwise
     * @throws UpdateException if the file can't be read or written
     */
    public static boolean substituteFile(File file, Map props, boolean escapeProperties, String charset) throws UpdateException
    {
        boolean result = false;
        // Escaping works on a copy so the caller's map is left unchanged. Values must be Strings
        // when escapeProperties is true.
        Map newProps = new HashMap(props);
        if (escapeProperties)
        {
            Iterator it = newProps.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                String value = (String)entry.getValue();
                value = escapeStringForProperties(value);
                entry.setValue(value);
            }
        }

        // A missing path or a directory returns false without an exception.
        if (file.exists() && file.isFile())
        {
            Reader reader = null;
            Writer writer = null;
            char[] cbuf;
            String content;
            String resultStr;

            try
            {
                int fileSize = (int)file.length();
                // Character capacity comes from the byte length plus 1024 chars of slack.
                cbuf = new char[fileSize + 1024];

                if (charset == null)
                    reader = new FileReader(file);
                else
                    reader = new InputStreamReader(new FileInputStream(file), charset);

                int cbufsize = 0;
                for (int n; (n = reader.read(cbuf, cbufsize, cbuf.length - cbufsize)) > 0;)
                    cbufsize += n;

                // The reader is closed and cleared before the same file is reopened for writing,
                // so finally does not close it a second time.
                reader.close();
                reader = null;

                content = new String(cbuf, 0, cbufsize);
                resultStr = StringUtil.substituteString(content, newProps);

                // Unchanged content is not rewritten and the method returns false. The return
                // still runs the finally block.
                if (content.equals(resultStr))
                    // Nothing to do
                    return false;

                // The output charset matches the one used for reading. Opening the writer
                // truncates the file.
                if (charset == null)
                    writer = new FileWriter(file);
                else
                    writer = new OutputStreamWriter(new FileOutputStream(file), charset);

                writer.write(resultStr);
                writer.flush();
                writer.close();

                writer = null;

                result = true;
            }
            catch (Exception e)
            {
                // Every failure, including an unknown charset name, is wrapped with the file name.
                throw new UpdateException("Failed to substitute variables in file {0}: {1}", file, e);
            }
            finally
            {
                try
                {
                    if (reader != null)
                        reader.close();
                }
                catch (IOException e)
                {
                }

                try
                {
                    if (writer != null)
                        writer.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        else
            return false;

        return result;
    }

    /**
     * Replaces occurrences of @{var} with property value
     * @param rawString string to process
     * @param props Map that contains property values
     * @return processed string
     */
    public static String substituteString(String rawString, Map props)
    {
        // A null input returns null.
        String result = rawString;
        if (rawString != null)
        {
            StringBuffer buffer = new StringBuffer();
            char[] actionChars = rawString.toCharArray();
            int pos = 0;

            buffer.delete(0, buffer.length());
            while (pos < actionChars.length)
            {
                char c = actionChars[pos];

                // Only "@{" starts a reference; a lone "@" is copied as is. Example: "a@{x}b" with
                // x=1 gives "a1b".
                if (c == '@' && pos + 1 < actionChars.length && actionChars[pos + 1] == '{')
                {
                    pos += 2;

                    StringBuffer keyBuffer = new StringBuffer();
                    boolean closed = false;

                    // The key runs to the first "}", with no nesting. "@{a@{b}}" looks up the key
                    // "a@{b" and copies the final "}" as text.
                    while (pos < actionChars.length)
                    {
                        char c2 = actionChars[pos++];
                        if (c2 == '}')
                        {
                            closed = true;
                            break;
                        }

                        keyBuffer.append(c2);
                    }

                    // An unterminated reference such as "x@{abc" is kept verbatim. Scanning stops
                    // here because the input is used up.
                    if (!closed)
                    {
                        // Bad substitute reference. Don't touch it and just put parsed out part
                        buffer.append("@{" + keyBuffer);
                        break;
                    }

                    String subkey = keyBuffer.toString();
                    // Substituted values are not rescanned. Unknown keys stay as @{key}, so a
                    // later pass with more props can still fill them.
                    String subval = (String)props.get(subkey);

                    if (subval == null)
                    {
                        // The property value is not set. Keep reference intact.
                        buffer.append("@{" + subkey + "}");
                    }
                    else
                        buffer.append(subval);
                }
                else
                {
                    buffer.append(c);
                    ++pos;
                }
            }

            result = buffer.toString();
        }

        return result;
    }

    /**
     * Escapes specific characters to the form suitable for
     * saving to .properties file
     * @param str string to save
     * @return modified string
     */
    public static String escapeStringForProperties(String str)
    {
        String result = str;
        // Null or empty input is returned as is.
        if (str != null && str.length() != 0)
        {
            StringBuffer buffer = new StringBuffer();
            char[] chars = str.toCharArray();

            for (int i = 0; i < chars.length; ++i)
            {
                char ch = chars[i];
                int ich = ch & 0xFFFF;

                // Only backslash, tab, CR, LF and chars at 0x80 or above are escaped. Other ASCII
                // chars are copied unchanged.
                if (ch == '\\')
                    buffer.append("\\\\");
                else if (ch == '\t')
                    buffer.append("\\t");
                else if (ch == '\r')
                    buffer.append("\\r");
                else if (ch == '\n')
                    buffer.append("\\n");
                else if (ich >= 0x80)
                {
                    // Non-ASCII characters are written as four-digit Unicode escapes
                    String uformat = Integer.toHexString(ich).toUpperCase();
                    if (uformat.length() == 1)
                        uformat = "000" + uformat;
                    else if (uformat.length() == 2)
                        uformat = "00" + uformat;
                    else if (uformat.length() == 3)
                        uformat = "0" + uformat;

                    buffer.append("\\u").append(uformat);
                }
                else
                    buffer.append(ch);
            }

            result = buffer.toString();
        }

        return result;
    }

    /**
     * Trim double quotes from the string enclosed them
     * @param value string to trim
     * @return trimmed string
     */
    public static String trimDoubleQuotes(String value)
    {
        String result = "";
        // Null or empty input gives "", not null. At most one quote is removed at each end:
        // "\"abc" gives "abc", and a lone "\"" gives "".
        if (value != null && value.length() > 0)
        {
            int start = 0;
            int end = value.length();
            if (value.charAt(0) == '"')
                ++start;
            if (value.length() > start && value.charAt(value.length() - 1) == '"')
                --end;

            result = value.substring(start, end);
        }

        return result;
    }

    /**
     * Replaces path parts in string in OS-dependent way.
     * On Windows the path separators of <code>pathFrom</code> may be slashes or backslashes
     * in any mix (e. g. C:\parent\subpath), so both C:\parent\subpath and C:/parent\subpath
     * will be replaced. The separators of <code>pathTo</code> are converted to slashes.
     * On systems with case-insensitive paths the case of <code>pathFrom</code> is ignored.
     * Otherwise <code>pathFrom</code> must match exactly.
     * @param str original string
     * @param pathFrom the path which we need to replace.
     * @param pathTo the path which we need to replace with
     * @return the string with the path replaced
     */
    public static String replacePath(String str, String pathFrom, String pathTo)
    {
        String strPaths = str;
        if (OsUtils.isWindows())
        {
            // Convert all backslashes in destination path to slashes
            pathTo = pathTo.replace('\\', '/');
            // Compare the paths with single slashes as separators
            pathFrom = pathFrom.replaceAll("(\\\\)+|/+", "/");
            // This normalized copy serves only the containment check below; the replacement at the
            // end works on the original str.
            strPaths = str.replaceAll("(\\\\)+|/+", "/");
        }
        String pathFromText = pathFrom;
        // pathFrom is plain text: all its characters but letters, digits and slashes are escaped
        pathFrom = pathFrom.replaceAll("[^\\w/]", "\\\\$0");
        if (OsUtils.isWindows())
            pathFrom = pathFrom.replaceAll("/", "((\\\\\\\\)+|/+)");

        if (OsUtils.isCaseInsensitivePath())
        {
            // OS is case independent. We have to create a regular expression of pathFrom that
            // matches both lower and upper case letters.
            String strUpperCase = strPaths.toUpperCase();
            String pathFromUpperCase = pathFromText.toUpperCase();
            // Letters are made case-blind only when the upper-cased text contains the path;
            // otherwise the pattern stays exact.
            if (strUpperCase.indexOf(pathFromUpperCase) != -1)
            {
                // String contains either one case or the other
                for (char c = 'A'; c <= 'Z'; c++)
                {
                    // Each letter becomes a two-way group, e.g. "c/x" turns into "(C|c)/(X|x)".
                    // The groups add capture numbers, which "$n" in pathTo would refer to.
                    String re = "(" + c + "|" + (char)(c + ('a' - 'A')) + ")";
                    String re2 = "\\(" + c + "\\|" + (char)(c + ('a' - 'A')) + "\\)";
                    pathFrom = pathFrom.replaceAll(re, re2);
                }
            }
        }

        // Replacement runs on the original str, so separators outside the matched path keep their
        // form.
        return str.replaceAll(pathFrom, pathTo);
    }
}

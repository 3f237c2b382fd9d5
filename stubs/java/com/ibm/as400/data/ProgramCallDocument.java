/* Stand-in for IBM Toolbox for Java's ProgramCallDocument: only the members this project calls.
   The document is the PCML resource docName (dots as slashes) + ".pcml" on the class path; values can be set
   only for the names it declares. The programs this machine runs are the Registered Application Information
   Repository APIs: QSZUPDRA adds (function 1) or removes (2) the components of the XML file appPath, QSZLSTRA
   writes to the XML file outputXML the registered components that match one of inputXML. The repository
   lives in this JVM. */
package com.ibm.as400.data;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSTextFileInputStream;
import com.ibm.as400.access.IFSTextFileOutputStream;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramCallDocument {
    private static final Vector REPOSITORY = new Vector();
    private static final Pattern COMPONENT = Pattern.compile("<Component\\s([^>]*)>");
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private final AS400 system;
    private final String pcml;
    private final Hashtable values = new Hashtable();

    public ProgramCallDocument(AS400 system, String docName) throws PcmlException {
        this.system = system;
        InputStream in = ProgramCallDocument.class.getClassLoader().getResourceAsStream(
                docName.replace('.', '/') + ".pcml");
        if (in == null) {
            throw new PcmlException("PCML document " + docName + " not found");
        }
        pcml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    public void setValue(String name, Object value) throws PcmlException {
        declared(name);
        values.put(name, value);
    }

    public void setIntValue(String name, int value) throws PcmlException {
        setValue(name, new Integer(value));
    }

    /** Calls the program; true if it succeeded. */
    public boolean callProgram(String program) throws PcmlException {
        declared(program);
        try {
            if (program.equals("qszupdra")) {
                Vector components = read("qszupdra.appPath");
                int function = ((Integer) values.get("qszupdra.functionCode")).intValue();
                synchronized (REPOSITORY) {
                    for (int i = 0; i < components.size(); i++) {
                        if (function == 1 && !REPOSITORY.contains(components.elementAt(i))) {
                            REPOSITORY.addElement(components.elementAt(i));
                        } else if (function == 2) {
                            REPOSITORY.removeAll(matching((Hashtable) components.elementAt(i)));
                        }
                    }
                }
            } else if (program.equals("qszlstra")) {
                Vector filters = read("qszlstra.inputXML");
                StringBuffer xml = new StringBuffer("<RegAppInfoRepository DTDVersion=\"1.0\">\n");
                for (int i = 0; i < filters.size(); i++) {
                    Vector found = matching((Hashtable) filters.elementAt(i));
                    for (int j = 0; j < found.size(); j++) {
                        xml.append("<Component");
                        Hashtable component = (Hashtable) found.elementAt(j);
                        for (Enumeration e = component.keys(); e.hasMoreElements();) {
                            String key = (String) e.nextElement();
                            xml.append(' ').append(key).append("=\"").append(component.get(key)).append('"');
                        }
                        xml.append("></Component>\n");
                    }
                }
                IFSTextFileOutputStream out = new IFSTextFileOutputStream(system,
                        (String) values.get("qszlstra.outputXML.appInfoPathName"), -4, false);
                out.write(xml.append("</RegAppInfoRepository>\n").toString());
                out.close();
            } else {
                throw new PcmlException("Program " + program + " is not on this system");
            }
            return true;
        } catch (PcmlException e) {
            throw e;
        } catch (Exception e) {
            throw new PcmlException(program + ": " + e);
        }
    }

    /** The messages of the last call that failed: calls here either succeed or throw. */
    public AS400Message[] getMessageList(String program) {
        return new AS400Message[0];
    }

    /** The components registered in the repository, each a Hashtable of its attributes (for inspection). */
    public static Vector getRegisteredComponents() {
        return (Vector) REPOSITORY.clone();
    }

    private void declared(String name) throws PcmlException {
        String[] parts = name.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (pcml.indexOf("name=\"" + parts[i] + "\"") < 0) {
                throw new PcmlException(name + " is not declared in the PCML document");
            }
        }
    }

    /** The components, with their attributes, of the XML file named by the path parameter. */
    private Vector read(String pathParameter) throws Exception {
        IFSTextFileInputStream in = new IFSTextFileInputStream(system,
                (String) values.get(pathParameter + ".appInfoPathName"));
        String xml = in.read(in.available());
        in.close();
        Vector components = new Vector();
        for (Matcher c = COMPONENT.matcher(xml); c.find();) {
            Hashtable component = new Hashtable();
            for (Matcher a = ATTRIBUTE.matcher(c.group(1)); a.find();) {
                component.put(a.group(1), a.group(2));
            }
            components.addElement(component);
        }
        return components;
    }

    /** The registered components that have all the attributes of the filter. */
    private static Vector matching(Hashtable filter) {
        Vector found = new Vector();
        for (int i = 0; i < REPOSITORY.size(); i++) {
            Hashtable component = (Hashtable) REPOSITORY.elementAt(i);
            if (component.entrySet().containsAll(filter.entrySet())) {
                found.addElement(component);
            }
        }
        return found;
    }
}

/* Stand-in for IBM Toolbox for Java's CommandCall: only the members this project calls.
   Answers CL commands as a plain stand-in of an AS/400 on this machine. Its library file system QSYS.LIB is the
   directory named by the system property qsys.lib (default <java.io.tmpdir>/QSYS.LIB): library L is the
   directory L.LIB there and object O of type T the file O.T in it, names in upper case; every library exists.
   A save file is text: a line LIB/OBJ.TYPE <data> for each object saved from a library. The commands known are
   DLTSRVPGM, DLTF, CRTSAVF, RSTOBJ (from a save file), UPDSRVPGM, MOV and STRQSH CMD('...'), whose command
   runs in sh here, a /QSYS.LIB path in it taken as that directory. Each command leaves its messages; any other
   command fails with CPD0030. */
package com.ibm.as400.access;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandCall {
    private static final Pattern QSYS_PATH = Pattern.compile("(?i)/QSYS\\.LIB(/[^\\s']*)?");
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private AS400Message[] messages = new AS400Message[0];

    public CommandCall(AS400 system) {
    }

    /** Runs a CL command; true if it succeeded. */
    public boolean run(String command) {
        String name = command.trim().split("\\s+")[0].toUpperCase();
        try {
            if (name.equals("DLTSRVPGM") || name.equals("DLTF")) {
                String[] object = qualified(param(command, name.equals("DLTF") ? "FILE" : "SRVPGM"));
                String type = name.equals("DLTF") ? "FILE" : "SRVPGM";
                if (!object(object, type).delete()) {
                    return answer(false, "CPF2105", "Object " + object[1] + " in " + object[0] + " type *" + type + " not found.");
                }
                return answer(true, "CPC2191", "Object " + object[1] + " in " + object[0] + " type *" + type + " deleted.");
            } else if (name.equals("CRTSAVF")) {
                String[] file = qualified(param(command, "FILE"));
                File savf = object(file, "FILE");
                savf.getParentFile().mkdirs();
                if (!savf.createNewFile()) {
                    return answer(false, "CPF7302", "File " + file[1] + " not created in library " + file[0] + ".");
                }
                return answer(true, "CPC7301", "File " + file[1] + " created in library " + file[0] + ".");
            } else if (name.equals("STRQSH")) {
                Matcher path = QSYS_PATH.matcher(param(command, "CMD"));
                StringBuffer shell = new StringBuffer();
                while (path.find()) {
                    path.appendReplacement(shell, Matcher.quoteReplacement(qsys(path.group()).getPath()));
                }
                Process process = new ProcessBuilder(new String[] {"sh", "-c", path.appendTail(shell).toString()})
                        .inheritIO().start();
                return answer(true, "QSH0005", "Command ended normally with exit status " + process.waitFor() + ".");
            } else if (name.equals("RSTOBJ")) {
                String savLib = param(command, "SAVLIB").toUpperCase();
                String rstLib = param(command, "RSTLIB").toUpperCase();
                String object = param(command, "OBJ").toUpperCase() + "." + param(command, "OBJTYPE").substring(1).toUpperCase();
                List saved = Files.readAllLines(object(qualified(param(command, "SAVF")), "FILE").toPath(), ISO_8859_1);
                for (Iterator i = saved.iterator(); i.hasNext();) {
                    String line = (String) i.next();
                    if (line.startsWith(savLib + "/" + object + " ")) {
                        File target = qsys("/QSYS.LIB/" + rstLib + ".LIB/" + object);
                        target.getParentFile().mkdirs();
                        Files.write(target.toPath(), line.substring(savLib.length() + object.length() + 2).getBytes(ISO_8859_1));
                        return answer(true, "CPC3703", "1 objects restored from " + savLib + " to " + rstLib + ".");
                    }
                }
                return answer(false, "CPF3770", "No objects saved or restored for library " + savLib + ".");
            } else if (name.equals("UPDSRVPGM")) {
                String[] srvpgm = qualified(param(command, "SRVPGM"));
                if (!object(srvpgm, "SRVPGM").setLastModified(System.currentTimeMillis())) {
                    return answer(false, "CPF9811", "Service program " + srvpgm[1] + " in library " + srvpgm[0] + " not found.");
                }
                return answer(true, "CPC5D0D", "Service program " + srvpgm[1] + " updated in library " + srvpgm[0] + ".");
            } else if (name.equals("MOV")) {
                String from = param(command, "OBJ");
                if (!qsys(from).renameTo(qsys(param(command, "TOOBJ")))) {
                    return answer(false, "CPFA0A9", "Object not found.  Object is " + from + ".");
                }
                return answer(true, "CPCA086", "Object moved.");
            }
        } catch (Exception e) {
            return answer(false, "CPF0006", "Errors occurred in command. " + e);
        }
        return answer(false, "CPD0030", "Command " + name + " in library *LIBL not found.");
    }

    /** The messages the last command left. */
    public AS400Message[] getMessageList() {
        return messages;
    }

    private boolean answer(boolean ok, String id, String text) {
        messages = new AS400Message[] {new AS400Message(id, text)};
        return ok;
    }

    /** The value of KEYWORD(value), or else the first positional parameter; quotes taken off. */
    private static String param(String command, String keyword) {
        Matcher m = Pattern.compile("(?i)\\b" + keyword + "\\(('(?:[^']|'')*'|[^)]*)\\)").matcher(command);
        String value = m.find() ? m.group(1) : command.trim().split("\\s+")[1];
        return value.startsWith("'") ? value.substring(1, value.length() - 1).replaceAll("''", "'") : value;
    }

    private static String[] qualified(String name) {
        return name.toUpperCase().split("/");
    }

    private static File object(String[] libAndName, String type) {
        return qsys("/QSYS.LIB/" + libAndName[0] + ".LIB/" + libAndName[1] + "." + type);
    }

    /** The file of this machine a /QSYS.LIB path stands for. */
    static File qsys(String path) {
        File root = new File(System.getProperty("qsys.lib", System.getProperty("java.io.tmpdir") + "/QSYS.LIB"));
        return new File(root, path.substring("/QSYS.LIB".length()).toUpperCase());
    }
}

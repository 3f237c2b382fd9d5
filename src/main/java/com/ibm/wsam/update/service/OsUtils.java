package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.OSInfo;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Operating system helpers: the OS tests of OSInfo and running commands.
 */
public class OsUtils {
    private static final Logger logger = Logger.get(OsUtils.class);

    /**
     * A command line argument; a hidden one (a password) never shows in the log.
     */
    public static class CmdArg {
        private String value;
        private boolean hidden;

        public CmdArg(String value, boolean hidden) {
            this.value = value;
            this.hidden = hidden;
        }

        public String toString() {
            return hidden ? "******" : value;
        }
    }

    /**
     * What a command printed, standard error included.
     */
    public static class CommandResult {
        public StringBuffer stdOut = new StringBuffer();
    }

    private static OSInfo osInfo() {
        return new OSInfo();
    }

    public static boolean isOS400() {
        return osInfo().isOS400();
    }

    public static boolean isWindows() {
        return osInfo().isWindows();
    }

    public static boolean isCaseInsensitivePath() {
        return osInfo().isCaseInsensitivePath();
    }

    public static String getOSName() throws UpdateException {
        return osInfo().getOSName();
    }

    public static String getLibPathVariableName() throws UpdateException {
        return osInfo().getLibPathVariableName();
    }

    /**
     * Extension of the WebSphere command scripts (wsadmin), none in Qshell on OS/400
     */
    public static String getWasShellExt() {
        return isWindows() ? ".bat" : isOS400() ? "" : ".sh";
    }

    public static String escapeBackwardSlashes(String path) {
        return path.replaceAll("\\\\", "\\\\\\\\");
    }

    /**
     * Runs a command of Strings and CmdArgs in the given directory (the current one if null)
     * and collects what it prints; a command that runs longer than the timeout is stopped.
     */
    public static CommandResult runCommand(ArrayList cmd, long timeoutMillis, File dir) throws UpdateException {
        ArrayList args = new ArrayList();
        for (Iterator iter = cmd.iterator(); iter.hasNext();) {
            Object arg = iter.next();
            args.add(arg instanceof CmdArg ? ((CmdArg) arg).value : (String) arg);
        }
        logger.info("Running command {0}", cmd.toString());
        final CommandResult result = new CommandResult();
        try {
            ProcessBuilder pb = new ProcessBuilder(args);
            pb.directory(dir);
            pb.redirectErrorStream(true);
            Process process = pb.start();
            final InputStream is = process.getInputStream();
            Thread reader = new Thread() {
                public void run() {
                    try {
                        Reader r = new InputStreamReader(is);
                        char[] buf = new char[4096];
                        int len;
                        while ((len = r.read(buf)) != -1) {
                            synchronized (result) {
                                result.stdOut.append(buf, 0, len);
                            }
                        }
                    } catch (Exception e) {
                        // the process ended
                    }
                }
            };
            reader.start();
            if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                process.destroy();
                reader.join(1000);
                throw new UpdateException("Command {0} did not finish in {1} ms", cmd.toString(), String.valueOf(timeoutMillis));
            }
            reader.join();
        } catch (UpdateException e) {
            throw e;
        } catch (Exception e) {
            throw new UpdateException("Failed to run command {0}: {1}", cmd.toString(), e);
        }
        logger.info("Command output: {0}", result.stdOut.toString());
        return result;
    }
}

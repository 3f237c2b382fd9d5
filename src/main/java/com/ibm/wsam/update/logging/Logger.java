/*
 * Each logger tags its lines with the simple class name and passes the level, text and any
 * Throwable to the shared LoggingManager, which drops them until a log file is configured. The
 * level methods pack their arguments into an array and share one formatting path in log; the
 * three-argument error instead always formats and attaches its Throwable directly.
 */
package com.ibm.wsam.update.logging;

import java.text.MessageFormat;

/**
 * Writes messages of a class into the log of the run. A message is a MessageFormat pattern
 * only when arguments are given, but not a text given with only a Throwable and no {0};
 * a Throwable argument also gets its stack trace logged.
 */
public class Logger {
    private String source;

    private Logger(String source) {
        this.source = source;
    }

    public static Logger get(Class cls) {
        String name = cls.getName();
        // Keeps the text after the last dot, so "a.b.Logger" gives "Logger"; a name with no dot
        // stays whole because lastIndexOf returns -1.
        return new Logger(name.substring(name.lastIndexOf('.') + 1));
    }

    public void debug(String msg) { log("DEBUG", msg, null); }
    public void debug(String pattern, Object arg0) { log("DEBUG", pattern, new Object[] { arg0 }); }
    public void debug(String pattern, Object arg0, Object arg1) { log("DEBUG", pattern, new Object[] { arg0, arg1 }); }
    public void debug(String pattern, Object arg0, Object arg1, Object arg2) { log("DEBUG", pattern, new Object[] { arg0, arg1, arg2 }); }

    public void info(String msg) { log("INFO", msg, null); }
    public void info(String pattern, Object arg0) { log("INFO", pattern, new Object[] { arg0 }); }
    public void info(String pattern, Object arg0, Object arg1) { log("INFO", pattern, new Object[] { arg0, arg1 }); }
    public void info(String pattern, Object[] args) { log("INFO", pattern, args); }

    public void warn(String msg) { log("WARN", msg, null); }
    public void warn(String pattern, Object arg0) { log("WARN", pattern, new Object[] { arg0 }); }
    public void warn(String pattern, Object[] args) { log("WARN", pattern, args); }

    public void error(String msg) { log("ERROR", msg, null); }
    public void error(String pattern, Object arg0) { log("ERROR", pattern, new Object[] { arg0 }); }
    /**
     * The pattern is always formatted here, even without placeholders, so MessageFormat consumes
     * any single quotes in it.
     */
    public void error(String pattern, Object[] args, Throwable t) {
        LoggingManager.getInstance().write("ERROR", source, MessageFormat.format(pattern, args), t);
    }

    private void log(String level, String pattern, Object[] args) {
        String message = pattern;
        Throwable t = null;
        // A null array, as from the one-argument methods, leaves the text unformatted, so quotes
        // and braces in it are logged as they stand.
        if (args != null) {
            // A lone Throwable with no {0} keeps the text unformatted: warn("Copy failed", e) logs
            // "Copy failed" followed by e's stack trace.
            message = args.length == 1 && args[0] instanceof Throwable && pattern.indexOf("{0}") < 0
                    ? pattern : MessageFormat.format(pattern, args);
            // Only the last argument is checked: info("{0} {1}", e, "x") formats e into the text
            // but logs no stack trace.
            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                t = (Throwable) args[args.length - 1];
            }
        }
        LoggingManager.getInstance().write(level, source, message, t);
    }
}

/*
 * One shared manager owns the writer that every Logger writes to; configure opens it, and write
 * drops messages while it is null. Both methods synchronize on the manager, so lines from several
 * threads do not interleave and the shared SimpleDateFormat, which is not thread-safe, is used by
 * one thread at a time.
 */
package com.ibm.wsam.update.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Owns the log file of the run; the loggers write into it once it is configured.
 */
public class LoggingManager {
    private static LoggingManager instance = new LoggingManager();

    private PrintWriter writer;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static LoggingManager getInstance() {
        return instance;
    }

    /**
     * Starts logging into the given file, appending to it.
     */
    public synchronized void configure(String logFileName, Properties inputProperties) {
        // Reconfiguring closes the previous file first, so only one log file is open at a time.
        if (writer != null) {
            writer.close();
        }
        try {
            // Opened in append mode with autoflush, so each println is flushed at once and lines
            // from earlier runs are kept.
            writer = new PrintWriter(new FileOutputStream(logFileName, true), true);
        } catch (IOException e) {
            System.err.println("Can't open log file " + logFileName + ": " + e);
            // If opening fails, later writes are silently dropped until configure succeeds.
            writer = null;
        }
    }

    synchronized void write(String level, String source, String message, Throwable t) {
        if (writer == null) {
            return;
        }
        writer.println(dateFormat.format(new Date()) + " " + level + " " + source + " - " + message);
        if (t != null) {
            t.printStackTrace(writer);
        }
    }
}

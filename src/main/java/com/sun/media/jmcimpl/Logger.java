/*
 * Filters messages by a trace level, set either directly or from a system property, and prints
 * each accepted message with a prefix and level tag. Every level writes to System.out. The
 * overloads that take a Throwable also print its stack trace after the message.
 */
package com.sun.media.jmcimpl;

import java.io.PrintStream;

public class Logger {

    public enum TraceLevel {

        None,
        Error,
        Warning,
        Info,
        Debug
    }
    protected String logPrefix;
    protected boolean error = false;
    protected boolean warning = false;
    protected boolean info = false;
    protected boolean debug = false;
    StringBuilder sb = new StringBuilder();

    /**
     * A null prefix becomes empty. The switch cases fall through, so each level also turns on
     * every less verbose one. For example, Warning enables warning and error, Debug enables all
     * four flags, and None enables none.
     */
    public Logger(TraceLevel level, String prefix) {
        logPrefix = prefix == null ? "" : prefix;
        switch (level) {
            case Debug:
                debug = true;
            case Info:
                info = true;
            case Warning:
                warning = true;
            case Error:
                error = true;
            default:
                break;
        }
    }

    /**
     * The property value is matched by name, ignoring case. A missing or unrecognised value gives
     * None, which turns all logging off.
     */
    public Logger(String propertyName, String prefix) {
        this(getTraceLevel(propertyName), prefix);
    }

    private static TraceLevel getTraceLevel(String propertyName) {
        String traceSetting = System.getProperty(propertyName, "");
        if (traceSetting.compareToIgnoreCase("error") == 0) {
            return TraceLevel.Error;
        }
        if (traceSetting.compareToIgnoreCase("warning") == 0) {
            return TraceLevel.Warning;
        }
        if (traceSetting.compareToIgnoreCase("info") == 0) {
            return TraceLevel.Info;
        }
        if (traceSetting.compareToIgnoreCase("debug") == 0) {
            return TraceLevel.Debug;
        }
        return TraceLevel.None;

    }

    /**
     * The shared builder is locked, filled, copied and reset, so concurrent calls cannot mix their
     * text. Printing happens after the lock is released. With prefix "jmc", level Warning and
     * message "x", the output is "jmc (Warning):x".
     */
    private void log(TraceLevel level, PrintStream stream, String msg) {
        String finalMsg;
        synchronized (sb) {
            sb.append(logPrefix).append(" (").append(level.toString()).append("):").append(msg);
            finalMsg = sb.toString();
            sb.setLength(0);
        }
        stream.println(finalMsg);
    }

    /**
     * A null message is replaced by a fixed text. The stack trace goes to the same stream, right
     * after the message line.
     */
    private void log(TraceLevel level, PrintStream stream, String msg, Throwable ex) {
        if (msg == null) {
            msg = "exception thrown: ";
        }
        log(level, stream, msg);
        ex.printStackTrace(stream);
    }

    public void err(String msg) {
        if (error) {
            log(TraceLevel.Error, System.out, msg);
        }
    }

    public void err(String msg, Throwable ex) {
        if (error) {
            log(TraceLevel.Error, System.out, msg, ex);
        }
    }

    public void warn(String msg) {
        if (warning) {
            log(TraceLevel.Warning, System.out, msg);
        }
    }

    public void warn(String msg, Throwable ex) {
        if (warning) {
            log(TraceLevel.Warning, System.out, msg, ex);
        }
    }

    public void info(String msg) {
        if (info) {
            log(TraceLevel.Info, System.out, msg);
        }
    }

    public void info(String msg, Throwable ex) {
        if (info) {
            log(TraceLevel.Info, System.out, msg, ex);
        }
    }

    public void debug(String msg) {
        if (debug) {
            log(TraceLevel.Debug, System.out, msg);
        }
    }

    public void debug(String msg, Throwable ex) {
        if (debug) {
            log(TraceLevel.Debug, System.out, msg, ex);
        }
    }
}

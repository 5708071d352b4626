package com.valnono.health.utils;

import com.valnono.health.AppInitializer;
import com.valnono.health.utils.log.ChunkedLog;
import com.valnono.health.utils.log.JsonLogger;
import com.valnono.health.utils.log.XmlLogger;

/**
 * Logging facade. Nothing is printed until setDebug(true). Plain text goes through ChunkedLog
 * (long messages are split), JSON and XML text given to print(..) is laid out by JsonLogger and
 * XmlLogger.
 */
public class LogUtils {

    /**
     * Line break used by JsonLogger and XmlLogger to split their text (a regex in String.split).
     */
    public static final String LINE_SEPARATOR = "\n";

    private static final String TAG = AppInitializer.LOG_TAG;

    // ChunkedLog priorities
    private static final int DEBUG = 2;
    private static final int ERROR = 5;

    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Error-level message under the app tag.
     */
    public static void e(String msg) {
        write(ERROR, TAG, msg);
    }

    /**
     * Error-level message under the app tag; the object is printed with String.valueOf.
     */
    public static void error(Object msg) {
        write(ERROR, TAG, msg);
    }

    /**
     * Error-level message under the app tag; null prints "null".
     */
    public static void logError(String msg) {
        write(ERROR, TAG, msg);
    }

    /**
     * Debug-level message under the given tag.
     */
    public static void log(String tag, String msg) {
        write(DEBUG, tag, msg);
    }

    /**
     * Debug-level print under the app tag; see print(String, Object...).
     */
    public static void print(String msg) {
        print(TAG, msg);
    }

    /**
     * Debug-level print of the arguments joined with ", ". Text that starts with { or [ is
     * printed as indented JSON, text that starts with &lt; as indented XML, anything else as is.
     */
    public static void print(String tag, Object... args) {
        if (!debug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(args[i]);
        }
        String text = sb.toString().trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            JsonLogger.logJson(tag, text, caller());
        } else if (text.startsWith("<")) {
            XmlLogger.logXml(tag, text, caller());
        } else {
            ChunkedLog.logChunked(DEBUG, tag, text);
        }
    }

    private static void write(int priority, String tag, Object msg) {
        if (debug) {
            ChunkedLog.logChunked(priority, tag, String.valueOf(msg));
        }
    }

    /**
     * The first stack frame outside this class, used as the header of JSON and XML blocks.
     */
    private static String caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!LogUtils.class.getName().equals(element.getClassName())) {
                return element.toString();
            }
        }
        return "";
    }
}

package com.valnono.health.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash log: an uncaught exception is written to crash_yyyyMMdd_HHmmss.log in the log directory,
 * then handed on to the handler that was installed before.
 */
public class LogFileManager {

    private static String logDir;

    /**
     * Starts writing crash logs to dir (made when a crash is written). AppInitializer calls it once.
     */
    public static void init(String dir) {
        logDir = dir;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeCrash(thread, ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    private static void writeCrash(Thread thread, Throwable ex) {
        Date now = new Date();
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(now) + ".log";
        PrintWriter writer = null;
        try {
            FileUtil.createDir(logDir);
            writer = new PrintWriter(new FileWriter(new File(logDir, name)));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)
                    + " thread " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

package com.valnono.health.utils;

import java.io.File;

/**
 * Directory helpers.
 */
public class FileUtil {

    /**
     * Creates the directory and any missing parents.
     */
    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

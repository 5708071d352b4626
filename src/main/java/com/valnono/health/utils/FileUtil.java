package com.valnono.health.utils;

import java.io.File;

/**
 * Directory helpers.
 */
public class FileUtil {

    /**
     * Creates the directory and any missing parents.
     *
     * @return true when the directory exists afterwards
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the directory with everything in it.
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteDir(String path) {
        delete(new File(path));
        return !new File(path).exists();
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

package util;

import java.io.File;

public class FileUtils {

    /**
     * The entries of a directory. A missing path or a read failure gives an empty array, never null.
     */
    public static File[] listFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // File.listFiles gives null for a missing path, a non-directory or an I/O error.
        return files == null ? new File[0] : files;
    }

    /**
     * Deletes a file, or a directory with everything below it. A missing path is left alone.
     */
    public static void deleteRecursively(File file) {
        // Children go first, because delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            for (File child : listFiles(file.getAbsolutePath())) {
                deleteRecursively(child);
            }
        }
        // The exists check keeps a missing path from logging a failed delete.
        if (file.exists() && !file.delete()) {
            Logger.error("delete failed: " + file);
        }
    }
}

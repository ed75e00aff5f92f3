/*
 * File helpers over java.io: existence checks, directory creation, whole-file reads and writes,
 * and deletion. Errors are mostly caught and logged through LoggingUtil instead of thrown. Callers
 * learn of failure only through return values or, for the void methods, not at all.
 * clearApplicationData wipes the directory above the context's cache directory by calling the
 * recursive deleteFile(File).
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Any Exception, including one from a null context, is caught and only logged.
     */
    public static void clearApplicationData() {

        try {
            File cacheDirectory = BpbConfig.getContext().getCacheDir();
            if (cacheDirectory != null && cacheDirectory.exists()) {
                File applicationDirectory = cacheDirectory.getParentFile();
                deleteFile(applicationDirectory);
            }
        }
        catch (Exception e) {
            LoggingUtil.error(TAG, e.getMessage());
        }

    }

    /**
     * Creates only the last path segment with mkdir, so parent directories must already exist.
     * Returns true when the path already was a directory, and false when it is a plain file or
     * creation failed; the debug line is logged in either case.
     */
    public static boolean createDirectory(final String directoryPath) {

        File target = new File(directoryPath);
        if (!target.exists()) {
            target.mkdir();
            LoggingUtil.debug(TAG, "successfully created directory with path " + directoryPath);
        }

        return target.exists() && target.isDirectory();
    }

    public static void deleteFile(final String filePath) {

        if (StrUtils.isNullOrEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        try {
            if (file.exists() && file.delete()) {
                LoggingUtil.debug(TAG, ".deleteFile() successfully deleted file with path " + filePath);
            }
        }
        catch (Exception e) {
            LoggingUtil.debug(TAG, ".deleteFile() exception occurred when trying to delete file with path " +
                    filePath);
        }

    }

    /**
     * Recurses depth-first, and children named lib, databases or shared_prefs are skipped at every
     * level, not just the top. A directory that still holds a kept child cannot be deleted, so the
     * final delete then returns false.
     */
    public static boolean deleteFile(File file) {


        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // keep native libraries, databases and shared preferences
                    if (!child.getName().equals("lib") && !child.getName().equals("databases") && !child.getName().equals(
                            "shared_prefs")) {
                        LoggingUtil.debug(TAG, ".deleteFile deleted file with name " + child.getName());
                        deleteFile(child);
                    }
                }
            }

        }

        return file.delete();
    }


    public static boolean fileExists(final String filePath) {

        boolean result = false;
        if (StrUtils.isNullOrEmpty(filePath)) {
            result = false;
        }
        else {
            File file = new File(filePath);
            result = file.exists();
        }

        return result;
    }


    /**
     * Returns null for a null, empty or missing path, and when reading throws. Otherwise the
     * buffer is sized to the file length.
     */
    public static byte[] getContentFromFile(final String filePath) {

        byte[] buffer = null;

        if (StrUtils.isNullOrEmpty(filePath)) {
            return buffer;
        }

        if (!new File(filePath).exists()) {
            return buffer;
        }

        File file = new File(filePath);

        buffer = new byte[(int) file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                fis.read(buffer);
            }
            finally {
                fis.close();
            }

        }
        catch (Exception e) {

            LoggingUtil.debug(TAG, "Exception occurred when reading content from file; exception: " +
                    e.getMessage());
            buffer = null;
        }

        return buffer;
    }


    public static void writeContentToFile(final String filename, final byte[] data) {

        // Any existing file is removed first so the new content replaces it entirely.
        deleteFile(filename);

        try {
            FileOutputStream fos = new FileOutputStream(filename);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                bos.write(data);
                // Closing the buffered stream flushes it into fos. The finally block then closes
                // fos even if the write threw.
                bos.close();
            }
            finally {
                fos.close();
            }
            LoggingUtil.debug(TAG, ".writeContentToFile() successfully created content for: " + filename);
        }
        catch (IOException e) {
            LoggingUtil.error(TAG, ".writeContentToFile() Exception occurred when writing content to file; " +
                    "exception: " + e.getMessage());
        }

    }

}

package com.ibm.ish.documentscansdk.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class used for handling file operations(eg saving the images to the disk)
 */
public class FilesUtils {
    private static final String TAG = FilesUtils.class.getSimpleName();

    /**
     * Method used for creating a new folder based on the path sent as parameter
     *
     * @param path - the path for the new folder
     * @return boolean - true if directory could be created and false if not
     */
    public static boolean createDirectory(String path) {
        File file = new File(path);

        // mkdir creates only the last path element, so the parent folder must already exist;
        // success is decided by the check below, not by mkdir's return value.
        if(!file.exists()) {
            file.mkdir();
            LoggingUtil.debug(TAG, "successfully created directory with path " + path);
        }
        // Also false when a regular file already occupies the path.
        return file.exists() && file.isDirectory();
    }

    /**
     * Method used for saving the content of the image in the preferred format on the phone
     * @param path - the path of the new file to be created
     * @param content - the content of the image
     */
    public static void writeContentToFile(String path, byte[] content) {
        // Any existing file at the path is removed first, so a failed write does not leave the old
        // content in place.
        deleteFile(path);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(content);
            bufferedOutputStream.close();
            fileOutputStream.close();
            LoggingUtil.debug(TAG, ".writeContentToFile() successfully created content for: " + path);
        } catch(IOException e) {
            LoggingUtil.error(TAG, ".writeContentToFile() Exception occurred when writing content to file; exception: " + e.getMessage());
        } finally {
            // Closing an already closed stream again has no effect, so these calls only matter
            // when the try block threw before its own close calls.
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LoggingUtil.debug(TAG, "Exception occurred when close the fileInputStream; exception: " + e.getMessage());
                }
            }
            if(bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    LoggingUtil.debug(TAG, "Exception occurred when close the fileInputStream; exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Method used for deleting the image from the device
     * @param path - path of the file which should be deleted
     */
    public static void deleteFile(String path) {
        // A null or empty path is silently ignored.
        if(StringUtils.isNullOrEmpty(path)) {
            return;
        }
        File file = new File(path);
        try {
            // A path that does not exist, or a delete that returns false, produces no log line and
            // no error.
            if(file.exists() && file.delete()) {
                LoggingUtil.debug(TAG, ".deleteFile() successfully deleted file with path " + path);
            }
        } catch (Exception e) {
            LoggingUtil.debug(TAG, ".deleteFile() exception occurred when trying to delete file with path " + path);
        }
    }

    /**
     * Method used for obtaining the image content
     * @param path - the path from where the image should be extracted
     * @return - the image content
     */
    public static byte[] getContentFromFile(String path) {
        byte[] fileBytes = null;

        // A null or empty path, or a missing file, gives null rather than an empty array.
        if(StringUtils.isNullOrEmpty(path) || !new File(path).exists()) {
            return fileBytes;
        }

        File file = new File(path);
        // The array is sized from the file length at this moment; the int cast limits this to
        // files under 2 GiB.
        fileBytes = new byte[(int) file.length()];

        FileInputStream fileInputStream = null;
        try {
            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(fileBytes);
            fileInputStream.close();
        } catch(Exception e) {
            LoggingUtil.debug(TAG, "Exception occurred when reading content from file; exception: " + e.getMessage());
            fileBytes = null;
        }
        finally {
            if(fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LoggingUtil.debug(TAG, "Exception occurred when close the fileInputStream; exception: " + e.getMessage());
                }
            }
        }
        return fileBytes;
    }
}

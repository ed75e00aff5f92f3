package com.ibm.ish.documentscansdk.foto;

import android.content.Context;
import android.os.AsyncTask;

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig;
import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ish.imageprocessingsdk.ImageProcessing;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AsyncTask that loads the image processing model in a background thread.
 */
public class ImageProcessingInitTask extends AsyncTask<Void, Boolean, Boolean> {

    private static final String TAG = ImageProcessingInitTask.class.getSimpleName();

    private Context context;

    public ImageProcessingInitTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Classifier files are copied only when text or blur detection is enabled, and always
        // before loadModel, on the same background thread.
        boolean classifiersCopied = true;
        if (DocumentScanSDKConfig.isTextDetectionSupported() || DocumentScanSDKConfig.isBlurDetectionSupported()) {
            try {
                addClassifiersToCache(context);
            } catch (RuntimeException e) {
                LoggingUtil.error(TAG, "Could not copy classifiers to cache", e);
                classifiersCopied = false;
            }
        }
        // The model is loaded even when copying failed, so document detection still works.
        return new ImageProcessing().loadModel(context) && classifiersCopied;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The result is false if copying classifiers failed or loadModel returned false.
        if (success) {
            LoggingUtil.info(TAG, "model.dat was successfully loaded");
        } else {
            LoggingUtil.error(TAG, "Could not load model.dat from assets");
        }
    }

    /**
     * Add OCR and Blur classifiers to the cache
     *
     * @param context - the context that runs this method
     */
    private void addClassifiersToCache(Context context) {
        addClassifierToCache("trained_classifierNM1.xml", context);
        addClassifierToCache("trained_classifierNM2.xml", context);
        addClassifierToCache("trained_classifier_erGrouping.xml", context);
    }

    /**
     * Add OCR and Blur classifier to the cache
     *
     * @param fileName  - the actual name of the file to be loaded
     * @param mContext - the context in which the operation is run
     */
    private void addClassifierToCache(final String fileName, Context mContext) {
        // An existing cache file is reused as is and never refreshed, so a changed asset reaches
        // the cache only after the cache is cleared.
        File cacheFile = new File(mContext.getCacheDir().toString(), fileName);
        if (cacheFile.exists())
            return;

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = mContext.getAssets().open(fileName);
            fileOutputStream = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            cacheFile.delete();
            // Any copy failure is rethrown and makes the task return false.
            throw new RuntimeException(e);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

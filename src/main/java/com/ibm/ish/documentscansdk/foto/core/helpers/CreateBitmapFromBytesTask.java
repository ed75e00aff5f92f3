/*
 * Decodes a byte array into a Bitmap on a background thread; a null result means the bytes were
 * not a decodable image, and onPostExecute adds nothing beyond the superclass.
 */
package com.ibm.ish.documentscansdk.foto.core.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class CreateBitmapFromBytesTask extends AsyncTask<Void, Void, Bitmap> {
    private byte[] photoBytes;

    public CreateBitmapFromBytesTask(byte[] photoBytes) {
        this.photoBytes = photoBytes;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        super.onPostExecute(bitmap);
    }
}

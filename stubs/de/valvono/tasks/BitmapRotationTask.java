// Stand-in for the capture SDK's background rotation (de.valvono).
package de.valvono.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import de.valvono.utils.DSUiUtils;

public class BitmapRotationTask extends AsyncTask<Integer, Void, Bitmap> {

    private final BitmapRotationTaskListener listener;
    private final Bitmap bitmap;

    public BitmapRotationTask(BitmapRotationTaskListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Integer... degrees) {
        return DSUiUtils.rotateBitmap(bitmap, degrees[0]);
    }

    @Override
    protected void onPostExecute(Bitmap rotatedBitmap) {
        listener.onBitmapRotated(rotatedBitmap);
    }
}

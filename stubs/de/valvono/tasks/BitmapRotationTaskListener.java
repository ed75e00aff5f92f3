// Stand-in for the capture SDK's rotation listener (de.valvono).
package de.valvono.tasks;

import android.graphics.Bitmap;

public interface BitmapRotationTaskListener {
    void onBitmapRotated(Bitmap rotatedBitmap);
}

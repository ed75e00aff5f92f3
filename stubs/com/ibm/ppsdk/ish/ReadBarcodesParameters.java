/*
 * Replacement of com.ibm.ppsdk.ish.ReadBarcodesParameters (native photo-processing SDK): settings
 * of Ish.readBarcodes.
 */
package com.ibm.ppsdk.ish;

import com.ibm.ppsdk.core.MatOfInt;
import com.ibm.ppsdk.core.Rect;

public class ReadBarcodesParameters {

    boolean tryHarder;
    MatOfInt possibleFormats;
    int rotateResultPoints;
    Rect subRect;

    public void set_tryHarder(boolean tryHarder) {
        this.tryHarder = tryHarder;
    }

    /** ZXing BarcodeFormat ordinals. */
    public void set_possibleFormats(MatOfInt formats) {
        possibleFormats = formats;
    }

    /** Display rotation in degrees; kept, as a Barcode here carries its text only. */
    public void set_rotateResultPoints(int degrees) {
        rotateResultPoints = degrees;
    }

    /** Only this part of the frame is searched. */
    public void set_subRect(Rect rect) {
        subRect = rect;
    }
}

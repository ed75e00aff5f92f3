/*
 * Carries result bitmaps and PDF bytes; no-arg form gives null bitmaps, empty PDF.
 */
package com.ibm.ish.imageprocessingsdk

import android.graphics.Bitmap

class ColorImageProcessingResult(var imageBitmap: Bitmap?, var colorsBitmap: Bitmap?, var pdfData: ByteArray) {

    /**
     * no arg constructor
     */
    constructor() : this(null, null, ByteArray(0))
}

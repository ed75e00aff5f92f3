package com.ibm.ish.documentscansdk.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object PhotoUtils {

    /**
     * Renders the first page of the given PDF data into a bitmap of the requested size
     */
    fun getBitmapForPDF(byteArrayOfPhoto: ByteArray, pageWidth: Int, pageHeight: Int): Bitmap {
        val file = createTemporaryFileForPDF(byteArrayOfPhoto)
        try {
            val openFileMode = ParcelFileDescriptor.MODE_READ_ONLY
            val fileDescriptor = ParcelFileDescriptor.open(file, openFileMode)
            val pdfRenderer = try {
                PdfRenderer(fileDescriptor)
            } catch (e: Throwable) {
                fileDescriptor.close()
                throw e
            }
            try {
                // Only the first page is rendered; later pages are ignored.
                val pdfPage = pdfRenderer.openPage(0)
                try {
                    val bitmap = Bitmap.createBitmap(pdfPage.width, pdfPage.height, Bitmap.Config.ARGB_8888)
                    // Arguments are (height, width). Aspect ratio is kept, so a 600x800 page asked for 300x300
                    // becomes 225x300.
                    val unrotatedBitmap = getResizedBitmap(bitmap, pageHeight, pageWidth)
                    // With no clip or transform, the page is scaled to fill the whole resized bitmap.
                    pdfPage.render(unrotatedBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                    return unrotatedBitmap
                } finally {
                    pdfPage.close()
                }
            } finally {
                pdfRenderer.close()
            }
        } finally {
            // The file is deleted only after the renderer and page are closed, since the renderer
            // reads through its descriptor.
            file.delete() //delete the temporary file
        }
    }

    @Throws(IOException::class)
    private fun createTemporaryFileForPDF(byteArrayOfPhoto: ByteArray): File{
        // Created in the default temp directory; deleteOnExit below is a fallback if the caller
        // never deletes it.
        val photoFile = File.createTempFile("unknown", "temporary", null)
        val fos = FileOutputStream(photoFile)
        fos.use { it.write(byteArrayOfPhoto) }
        photoFile.deleteOnExit()

        return photoFile
    }

    fun getResizedBitmap(bitmap: Bitmap, reqHeight: Int, reqWidth: Int): Bitmap {
        val matrix = Matrix()
        matrix.setRectToRect(
            RectF(
                0f,
                0f,
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            ),
            RectF(
                0f,
                0f,
                reqWidth.toFloat(),
                reqHeight.toFloat()
            ),
            Matrix.ScaleToFit.CENTER
        )
        // Filtering is on, so the scaled pixels are smoothed rather than nearest-sampled.
        val resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        return resizedBitmap
    }

    /**
     *      decodes the image downsampled to fit the requested display size
     *
     * @param byteArrayOfPhoto - byte array of the file
     * @param displayWidth - width of the display
     * @param displayHeight - height of the display
     */
    fun getBitmapForImage(byteArrayOfPhoto: ByteArray, displayWidth: Int, displayHeight: Int): Bitmap {

        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // This pass reads only outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeByteArray(byteArrayOfPhoto, 0, byteArrayOfPhoto.size, bounds)

        // Calculate inSampleSize
        bounds.inSampleSize = calculateInSampleSize(bounds, displayWidth, displayHeight)

        // Decode bitmap with inSampleSize set
        bounds.inJustDecodeBounds = false
        // Reuses the same options, so the sample size computed above applies to this decode.
        val bitmap = BitmapFactory.decodeByteArray(byteArrayOfPhoto, 0, byteArrayOfPhoto.size, bounds)
        return bitmap
    }

    /**
     * Calculates the sample size as a power of two
     */

    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        // Raw height and width of image
        val height: Int = options.outHeight
        val width: Int = options.outWidth
        // A value of 1 means no downsampling; it is returned whenever the image already fits both
        // limits.
        var inSampleSize: Int = 1

        // Example: a 4000x3000 image with a 1000x750 request gives halves of 2000x1500, and the
        // loop stops at 2. That decodes to 2000x1500, never below the request.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight &&
                (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

}

/*
 * Turns PDF bytes into a PNG thumbnail of the first page. getThumbnailAsByteArrayFromPDF calls
 * getBitmapForPDF, which writes the bytes to a temporary file and opens it with PdfRenderer. Page
 * 0 is drawn into a bitmap from PhotoUtils.getResizedBitmap and then compressed to PNG. Nested
 * try/finally blocks close the page, renderer and descriptor and delete the file in reverse order
 * of opening.
 */
package ish.de.ibm.com.bluepostboxsdk.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal object BitmapUtils {


    @Throws(IOException::class)
    private fun createTemporaryFileForPDF(byteArrayOfPhoto: ByteArray): File {
        val outputFile = File.createTempFile("unknown", "temporary", null)
        val fileOutputStream = FileOutputStream(outputFile)
        // use closes the stream even if write fails, so the file is complete before PdfRenderer
        // reads it.
        fileOutputStream.use { it.write(byteArrayOfPhoto) }
        // This is only a fallback, since getBitmapForPDF deletes the file itself.
        outputFile.deleteOnExit()
        return outputFile
    }

    /**
     * Calculates inSampleSize to use with BitmapFactory.Options.
     * @param options BitmapFactory.Options holding the decoded outWidth and outHeight
     * @param reqWidth requested width
     * @param reqHeight requested height
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            val halfHeight = options.outHeight / 2
            val halfWidth = options.outWidth / 2
            // Doubles while both halved sides still exceed the request, giving a power of two.
            // Example: 4000x3000 with 1000x750 has halves 2000x1500; at 2, 1000 > 1000 fails, so
            // it returns 2.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun getBitmapForPDF(byteArrayOfPhoto: ByteArray, pageWidth: Int, pageHeight: Int): Bitmap {

        val outputFile = createTemporaryFileForPDF(byteArrayOfPhoto)
        try {
            val fileDescriptor1 = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_ONLY)

            val renderer = try {
                PdfRenderer(fileDescriptor1)
            } catch (e: Throwable) {
                // The renderer takes over the descriptor only once it is built, so a failed
                // constructor must close it here.
                fileDescriptor1.close()
                throw e
            }

            try {
                val page = renderer.openPage(0)
                try {
                    val imageBitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    val bitmap = PhotoUtils.getResizedBitmap(imageBitmap, pageHeight, pageWidth)
                    // Rendering must finish before the finally block closes the page.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    return bitmap
                } finally {
                    page.close()
                }
            } finally {
                renderer.close()
            }
        } finally {
            outputFile.delete()
        }
    }


    fun getThumbnailAsByteArrayFromPDF(byteArrayOfPhoto: ByteArray?): ByteArray {
        if (byteArrayOfPhoto != null && byteArrayOfPhoto.isNotEmpty()) {
            // The width is 160 and the height is 240.
            val photoBitmap = getBitmapForPDF(byteArrayOfPhoto, 160, 240)
            val byteArrayOutputStream = ByteArrayOutputStream()
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val returnValue = byteArrayOutputStream.toByteArray()
            // Recycling is done only after compress, once the bytes are in the stream.
            photoBitmap.recycle()
            return returnValue

        }
        // Null or empty input gives an empty array and not an exception.
        return ByteArray(0)
    }


}

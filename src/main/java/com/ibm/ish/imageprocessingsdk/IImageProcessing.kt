package com.ibm.ish.imageprocessingsdk

import android.content.Context
import android.graphics.Bitmap
import com.ibm.ppsdk.core.Mat
import com.ibm.ppsdk.core.Point
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters
import com.ibm.ppsdk.ish.DetectDocumentResult
import com.ibm.ppsdk.ish.EnhanceDocumentParameters
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters

/**
 * Operations on Mat images: frame detection, blur and text checks, enhancement, color
 * quantization, and PNG and PDF export.
 */
interface IImageProcessing {

    /**
     * Load the models required for text recognition
     */
    fun loadModel(context: Context): Boolean

    fun getVersion(): String

    /**
     * Compute result of photo and photoColors using method with Enhance Color Format
     * @param inputImage photo: the original photo data stored in Mat
     * @param enhanceDocumentParameters
     * @param quantitizeColorsForSegDocParameters: parameters for getting photoColor
     * @return [ColorImageProcessingResult]
     *
     *  - [ColorImageProcessingResult.imageBitmap] Original document with text edges enhanced
     *  - [ColorImageProcessingResult.colorsBitmap] Edges-preserved background, keeping color information and removing text, logos and other graphics
     */
    fun getPhotoResultForEnhanceColorFormat(
        inputImage: Mat,
        enhanceDocumentParameters: EnhanceDocumentParameters,
        quantitizeColorsForSegDocParameters: QuantitizeColorsForSegDocParameters,
        isPdf: Boolean
    ): ColorImageProcessingResult

    /**
     * Enhances a color document
     *  - bin: enhanced daylight document (binarized photo)
     *  - background: color values only on graphics
     */
    fun enhanceColorDocument(
        mat: Mat,
        bin: Mat,
        background: Mat,
        parameters: EnhanceDocumentParameters
    )

    /**
     * Extracts the text of a color document
     *  - bin: monocolor document (only text)
     */
    fun extractColorText(mat: Mat, bin: Mat, parameters: EnhanceDocumentParameters)

    /**
     * Convert Mat to Bitmap
     */
    fun convertMatToBitmap(mat: Mat): Bitmap

    /**
     * Compute result of photo and photoColors using method with Extract Text Format
     * @return [ColorImageProcessingResult]
     */
    fun getPhotoResultForExtractTextFormat(
        inputImage: Mat,
        enhanceDocumentParameters: EnhanceDocumentParameters,
        quantitizeColorsWithMaskParameters: QuantitizeColorsWithMaskParameters,
        isPdf: Boolean
    ): ColorImageProcessingResult

    /**
     * Quantize colors in a document
     **/
    fun quantizeColorsWithMask(
        image: Mat,
        colors: Mat,
        mask: Mat,
        parameters: QuantitizeColorsWithMaskParameters
    )

    /**
     * @param mBitmap: input photo
     * @return the corners of the detected document frame
     */
    fun recognizeFrame(mBitmap: Bitmap): Array<Point>

    /**
     * @param src: input photo
     * Returns
     * true if the photo is considered blurred
     * false if the photo is not blurred
     */
    fun isBlurred(src: Mat): Boolean

    /**
     * Same check, but with the blur threshold given by the caller instead of the one the
     * single-argument form uses.
     */
    fun isBlurred(src: Mat, blurThreshold: Float): Boolean

    /**
     * Corrects the photo rotation orientation for mobile devices
     * @param photo: mobile camera photo which orientation needs to be corrected
     * @return photo after orientation correction
     */
    fun correctOrientation(photo: Mat): Mat

    /**
     * Get a byte array with the PNG content
     */
    fun writePNGIntoMemory(photo: Bitmap): ByteArray

    /**
     * Get a byte array with the binary PNG content
     */
    fun writeBinaryPNGIntoMemory(photo: Bitmap): ByteArray

    /**
     * Get a byte array with the indexed PNG content
     */
    fun writeIndexedPNGIntoMemory(
        photo: Bitmap,
        photoColors: Bitmap
    ): ByteArray

    /**
     * Compute result of photo and photoColors using method with Original Photo Format
     * @return [ColorImageProcessingResult]
     */
    fun getPhotoResultForOriginalPhotoFormat(
        inputImage: Mat,
        isPdf: Boolean
    ): ColorImageProcessingResult

    /**
     * Get only PDF data for Black and White format
     */
    fun getPdfDataForBlackAndWhiteFormat(
        binaryImage: Mat
    ): ByteArray

    /**
     * Text detection on src, driven by the three classifier files named by the filename arguments.
     */
    fun hasText(
        src: Mat, classifierNM1_filename: String,
        classifierNM2_filename: String, groupingClassifier_filename: String
    ): Boolean

    /**
     * Adds minTextBoxesThreshold, the count of text boxes the result is measured against.
     */
    fun hasText(
        src: Mat,
        classifierNM1_filename: String,
        classifierNM2_filename: String,
        groupingClassifier_filename: String,
        minTextBoxesThreshold: Int
    ): Boolean

    /**
     * Binarize photo using Bataineh2015 Algorithm
     * @param parameters; algorithm parameters
     * @return binary photo
     */
    fun binarize(mMat: Mat, parameters: Bataineh2015ThreshParameters): Mat

    /**
     * Unlike recognizeFrame, this takes a Mat and returns the whole DetectDocumentResult instead
     * of only corner points.
     */
    fun recognizeFrameForResult(frame: Mat): DetectDocumentResult

    /**
     * srcPoint gives the document corners, for example from recognizeFrame; the returned Mat is
     * the perspective-corrected image.
     */
    fun keystoneImage(orgImg: Mat, srcPoint: Array<Point>): Mat

    /**
     * Returns nothing, so results come back through the Mat arguments passed in.
     */
    fun quantizeColorsForSegmentedDocument(
        background: Mat,
        foreground: Mat,
        foregroundMask: Mat,
        dest: Mat,
        colors: Mat,
        parameters: QuantitizeColorsForSegDocParameters
    )
}

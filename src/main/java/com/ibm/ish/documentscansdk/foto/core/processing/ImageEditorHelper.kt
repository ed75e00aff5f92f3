/*
 * Runs image processing on the cropped photo held in MemoryCache and writes each result back onto
 * that same cached captured photo. binarizeImage thresholds the cropped Mat with Bataineh2015
 * parameters from DocumentScanSDKConfig and stores a bitmap and, for PDF output, PDF data.
 * quantizeImage picks a processing path from the configured PhotoMode and stores the indexed
 * bitmaps and PDF data it returns. Both methods read croppedPhotoAsMat, so that Mat must be set in
 * MemoryCache before either is called. The only state of its own is the injected IImageProcessing.
 */
package com.ibm.ish.documentscansdk.foto.core.processing

import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKConfig
import com.ibm.ish.documentscansdk.foto.core.MemoryCache
import com.ibm.ish.documentscansdk.foto.modes.PhotoFormat
import com.ibm.ish.documentscansdk.foto.modes.PhotoMode
import com.ibm.ish.imageprocessingsdk.IImageProcessing
import com.ibm.ppsdk.core.Mat
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters
import com.ibm.ppsdk.ish.EnhanceDocumentParameters
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters
import com.ibm.ish.imageprocessingsdk.ColorImageProcessingResult

/**
 * ImageEditorHelper is a class with the responsibility to apply different image processing tasks
 * on the captured photo.
 */
class ImageEditorHelper(val imageProcessing : IImageProcessing) : IImageEditorHelper {
    /**
     * Produces a black and white version of the cropped photo; the Mat result is kept in memory
     * only as a bitmap, plus PDF data when the format asks for it.
     */
    override fun binarizeImage() {
        val bataineh2015ThreshParameters : Bataineh2015ThreshParameters =  DocumentScanSDKConfig.getBataineh2015ThreshParameters()

        val binarImage : Mat =  imageProcessing.binarize(MemoryCache.getCapturedPhoto().croppedPhotoAsMat, bataineh2015ThreshParameters)
        saveBinarizedPhoto(binarImage)
        // PDF data is made only for PDF format; for any other format the cached pdfData is left
        // unchanged.
        if(DocumentScanSDKConfig.getPhotoFormat() == PhotoFormat.PDF) {
            MemoryCache.getCapturedPhoto().pdfData = imageProcessing.getPdfDataForBlackAndWhiteFormat(binarImage)
        }
    }

    /**
     * Saves binarized image result of the corresponded image processing operation.
     * @param {Mat} binarImage : contains the data of the binarized image which has been reemited by the operation which has been applied.
     * */
    private fun saveBinarizedPhoto(binarImage : Mat){
        MemoryCache.getCapturedPhoto().binarizedPhoto = imageProcessing.convertMatToBitmap(binarImage)
    }

    /**
     * Applies the quantize image operation for the configured photo mode and stores the
     * processing result in the memory cache.
     */
    override fun quantizeImage(){
        // All three parameter sets are read whatever the mode, though each branch below uses at
        // most two of them.
        val croppedPhoto  = MemoryCache.getCapturedPhoto().croppedPhotoAsMat

        val quantizeColorsForSegDocParameters  = DocumentScanSDKConfig.getQuantizeColorsForSegmentedDocumentParameters()
        val enhanceDocumentParameters = DocumentScanSDKConfig.getEnhanceDocumentParameters()
        val quantizeColorsWithMaskParameters  = DocumentScanSDKConfig.getQuantizeColorsWithMaskParameters()

        var processingResult : ColorImageProcessingResult
        // ENHANCE_COLOR_DOC pairs enhance parameters with segmented-document quantize parameters,
        // and EXTRACT_COLOR_TEXT pairs them with mask quantize parameters; the last argument asks
        // for PDF data only in PDF format.
        if(DocumentScanSDKConfig.getPhotoMode() == PhotoMode.ENHANCE_COLOR_DOC){
            processingResult = imageProcessing.getPhotoResultForEnhanceColorFormat(croppedPhoto, enhanceDocumentParameters, quantizeColorsForSegDocParameters,
                DocumentScanSDKConfig.getPhotoFormat() == PhotoFormat.PDF)
        }
        else if(DocumentScanSDKConfig.getPhotoMode() == PhotoMode.EXTRACT_COLOR_TEXT){
            processingResult = imageProcessing.getPhotoResultForExtractTextFormat(croppedPhoto,
                enhanceDocumentParameters, quantizeColorsWithMaskParameters, DocumentScanSDKConfig.getPhotoFormat() == PhotoFormat.PDF)
        }else{
            // Any other mode, BLACK_AND_WHITE included, takes the original-photo path, which uses
            // no tuning parameters.
            processingResult = imageProcessing.getPhotoResultForOriginalPhotoFormat(croppedPhoto, DocumentScanSDKConfig.getPhotoFormat() == PhotoFormat.PDF)
        }
        val binarizedImageBitmap = processingResult.imageBitmap
        val colorsBitmap = processingResult.colorsBitmap
        // Unlike the bitmaps below, pdfData is overwritten even when the result holds null, which
        // clears earlier PDF data.
        MemoryCache.getCapturedPhoto().pdfData = processingResult.pdfData

        // A null bitmap keeps whatever indexedPhoto or indexedPhotoColors was cached before rather
        // than clearing it.
        if(binarizedImageBitmap!= null  )
            MemoryCache.getCapturedPhoto().indexedPhoto = binarizedImageBitmap
        if(colorsBitmap != null){
            MemoryCache.getCapturedPhoto().indexedPhotoColors = colorsBitmap
        }
    }
}

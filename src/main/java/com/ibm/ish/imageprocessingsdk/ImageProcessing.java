/*
 * Implements the image-processing interface by wrapping the native Ish library. Bitmaps are copied
 * to ARGB_8888 and converted to Mat, then handed to Ish calls for detection, keystoning,
 * thresholding, colour quantization, enhancement and encoding, and results come back as Mat, byte
 * arrays or bitmaps. loadModel loads the native library first and then the model. The three
 * getPhotoResult methods chain enhancement or text extraction, optional PDF encoding and
 * quantization into one ColorImageProcessingResult.
 */
package com.ibm.ish.imageprocessingsdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.ibm.ish.documentscansdk.utils.LoggingUtil;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.core.MatOfByte;
import com.ibm.ppsdk.core.MatOfPoint;
import com.ibm.ppsdk.core.Point;
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters;
import com.ibm.ppsdk.ish.DetectDocumentResult;
import com.ibm.ppsdk.ish.EnhanceDocumentParameters;
import com.ibm.ppsdk.ish.Ish;
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters;
import com.ibm.ppsdk.ish.Utils;

public class ImageProcessing implements IImageProcessing {

    private static final String MODEL_NAME = "model.dat";
    public static String TAG = "ImageProcessing";

    /**
     * Loads the native library before the model, because Ish.loadModelFromAssets is a native call.
     * It returns what the model load reports, reading the fixed asset model.dat from the given
     * context's assets.
     */
    @Override
    public boolean loadModel(Context application) {
        Utils.loadNativeLibrary();

        return Ish.loadModelFromAssets(application.getAssets(), MODEL_NAME);
    }

    @Override
    public String getVersion() {
        return Ish.getVersion();
    }

    /**
     * Copies the bitmap into ARGB_8888 before conversion to a Mat; the copy is immutable since the
     * flag is false. Returns the detected corners, or null when none are found.
     */
    @Override
    public Point[] recognizeFrame(Bitmap bitmap) {
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Mat imageMat = new Mat();
        Utils.bitmapToMat(mutableBitmap, imageMat);
        return ImageProcessingHelper.detectDocumentCorners(imageMat);
    }

    @Override
    public DetectDocumentResult recognizeFrameForResult(Mat imageMat) {
        return ImageProcessingHelper.detectDocumentForResult(imageMat);
    }

    /**
     * The target aspect ratio is derived from the corner quad together with the photo width (cols)
     * and height (rows), and it then drives the warp into a new Mat.
     */
    @Override
    public Mat keystoneImage(Mat photoMat, Point[] corners) {
        // calculate desired aspect ratio
        double desiredAspectRatio = Ish.aspectRatioForQuad(new MatOfPoint(corners), photoMat.cols(), photoMat.rows(), -1);

        // output image
        Mat imageMat = new Mat();

        // do the magic
        Ish.keystoneImage(photoMat, imageMat, new MatOfPoint(corners), desiredAspectRatio, 3868706, true);
        return imageMat;
    }

    @Override
    public Mat binarize(Mat imageMat, Bataineh2015ThreshParameters thresholdingParams) {
        Mat destmat = new Mat();
        Ish.bataineh2015Thresh(imageMat, destmat, thresholdingParams);
        return destmat;
    }

    @Override
    public void quantizeColorsForSegmentedDocument(Mat mgmat, Mat imageMat,
                                                   Mat mgmask1,  Mat colorsMat,  Mat mgmask2,
                                                   QuantitizeColorsForSegDocParameters quantizeParams) {
        Ish.quantitizeColorsForSegmentedDocument(mgmat, imageMat,
                mgmask1, colorsMat,  mgmask2,  quantizeParams);
    }

    @Override
    public void quantizeColorsWithMask(Mat colorsImage,  Mat colorsmat,  Mat mggreymask,
                                       QuantitizeColorsWithMaskParameters quantitizeParameters) {
        Ish.quantitizeColorsWithMask(colorsImage, colorsmat, mggreymask, quantitizeParameters);
    }

    @Override
    public void enhanceColorDocument(Mat src,  Mat imageMat, Mat mask,
                                     EnhanceDocumentParameters enhanceParameters){
        Ish.enhanceColorDocument(src, imageMat, mask, enhanceParameters);
    }

    @Override
    public void extractColorText(Mat imageMat, Mat text_mask, EnhanceDocumentParameters extractTextParameters) {
        Ish.extractColorText(imageMat, text_mask, extractTextParameters);
    }

    /**
     * Images with 3 or 4 channels are converted to grayscale in place before encoding, while a
     * single-channel Mat is encoded as it is.
     */
    @Override
    public byte[] writeBinaryPNGIntoMemory(Bitmap bitmap){
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Mat srcMat = new Mat();
        MatOfByte destMat = new MatOfByte();
        Utils.bitmapToMat(mutableBitmap, srcMat);
        if (srcMat.channels() == 3 || srcMat.channels() == 4) {
            Ish.cvtColor_BGR2GRAY(srcMat, srcMat);
        }
        Ish.writeBinaryPNGintoMemory(srcMat, destMat);
        return destMat.toArray();
    }

    @Override
    public byte[] writePNGIntoMemory(Bitmap bitmap) {
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Mat srcMat = new Mat();
        MatOfByte destMat = new MatOfByte();
        Utils.bitmapToMat(mutableBitmap, srcMat);
        Ish.writePNGintoMemory(srcMat, destMat);
        return destMat.toArray();
    }

    /**
     * Only the image bitmap is copied to ARGB_8888. The mask bitmap is converted in whatever
     * config the caller supplies.
     */
    @Override
    public byte[] writeIndexedPNGIntoMemory(Bitmap bitmap, Bitmap mask) {
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Mat imageMat = new Mat();

        Mat maskMat = new Mat();
        MatOfByte destMat = new MatOfByte();
        Utils.bitmapToMat(mutableBitmap, imageMat);
        Utils.bitmapToMat(mask, maskMat);
        Ish.writeIndexedPNGintoMemory(imageMat, destMat, maskMat);
        return destMat.toArray();
    }

    /**
     * Both overloads forward to the ER-filter text check; the second one adds a minimum
     * probability and the first omits it.
     */
    @Override
    public boolean hasText(Mat imageMat, String inputClassifier1, String inputClassifier2, String inputDecoder) {
        return Ish.hasText_ERFilter(imageMat, inputClassifier1, inputClassifier2, inputDecoder);
    }

    @Override
    public boolean hasText(Mat imageMat, String inputClassifier1, String inputClassifier2, String inputDecoder, int minProbability) {
        return Ish.hasText_ERFilter(imageMat, inputClassifier1, inputClassifier2, inputDecoder, minProbability);
    }

    @Override
    public boolean isBlurred(Mat imageMat) {
        return Ish.isBlurred(imageMat);
    }

    @Override
    public boolean isBlurred(Mat imageMat, float blurThreshold) {
        return Ish.isBlurred(imageMat, blurThreshold);
    }

    /**
     * The bitmap is sized width = cols and height = rows, so a Mat with 1200 cols and 1600 rows
     * gives a 1200-wide, 1600-tall ARGB_8888 bitmap.
     */
    @Override
    public Bitmap convertMatToBitmap(Mat inputMat) {
        Bitmap bmp = Bitmap.createBitmap(inputMat.cols(), inputMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(inputMat, bmp);
        return bmp;
    }

    /**
     * Copies the encoded PDF into a Java array before releasing the native buffer, so the returned
     * bytes stay valid after the release.
     */
    @Override
    public byte[] getPdfDataForBlackAndWhiteFormat(Mat mat) {
        byte[] pdfBytes;
        MatOfByte matOfByte = new MatOfByte();
        Ish.writeBinaryPDFintoMemory(matOfByte, mat);
        pdfBytes = matOfByte.toArray();
        matOfByte.release();
        return pdfBytes;
    }

    /**
     * Null parameter objects are replaced by defaults. The forPDF flag is written into
     * enhanceParameters, so a parameter object supplied by the caller is changed by this call.
     */
    @Override
    public ColorImageProcessingResult getPhotoResultForEnhanceColorFormat(Mat photo, EnhanceDocumentParameters enhanceParameters,
                                                                          QuantitizeColorsForSegDocParameters quantizeParams,
                                                                          boolean createPdf) {

        enhanceParameters = enhanceParameters != null ? enhanceParameters : new EnhanceDocumentParameters();
        quantizeParams = quantizeParams != null ? quantizeParams : new QuantitizeColorsForSegDocParameters();

        Mat imageMat = new Mat();
        Mat mask1Mat = new Mat();
        Mat colorsMat = new Mat();
        Mat mask2Mat = new Mat();

        ColorImageProcessingResult enhanceColorResult = new ColorImageProcessingResult();
        enhanceParameters.set_forPDF(createPdf);

        // Enhancement must run first, because it fills imageMat and mask1Mat, which both the PDF
        // writer and the quantization below read.
        enhanceColorDocument( photo, imageMat, mask1Mat, enhanceParameters);
        // The PDF is built from the mask, the original photo and the enhanced image before
        // quantization runs. Without createPdf the result carries no PDF data.
        if (createPdf) {
            MatOfByte matOfByte = new MatOfByte();
            Ish.writeMRCPDFintoMemory(matOfByte, mask1Mat, photo, imageMat);
            enhanceColorResult.setPdfData(matOfByte.toArray());
            matOfByte.release();
        }
        quantizeColorsForSegmentedDocument(mask1Mat, photo, imageMat,colorsMat, mask2Mat, quantizeParams);
        // The result's image bitmap is taken from colorsMat and its colors bitmap from mask2Mat,
        // both filled by the quantization step.
        enhanceColorResult.setImageBitmap(convertMatToBitmap(colorsMat));
        enhanceColorResult.setColorsBitmap(convertMatToBitmap(mask2Mat));
        return enhanceColorResult;
    }

    /**
     * Uses the same null defaults and forPDF change as the enhance variant. extractColorText fills
     * maskMat from imageMat, the background-free PDF then uses imageMat and that mask, and
     * quantization writes colour data into colorsmat.
     */
    @Override
    public ColorImageProcessingResult getPhotoResultForExtractTextFormat(Mat imageMat, EnhanceDocumentParameters enhanceParameters,
                                                                         QuantitizeColorsWithMaskParameters quantizeParams, boolean createPdf) {
        Mat maskMat = new Mat();
        Mat colorsmat = new Mat();

        enhanceParameters = enhanceParameters != null ? enhanceParameters : new EnhanceDocumentParameters();
        quantizeParams = quantizeParams != null ? quantizeParams : new QuantitizeColorsWithMaskParameters();

        ColorImageProcessingResult exTextResult = new ColorImageProcessingResult();
        enhanceParameters.set_forPDF(createPdf);
        extractColorText(imageMat, maskMat, enhanceParameters);
        if (createPdf) {
            MatOfByte matOfByte = new MatOfByte();
            Ish.writeMRCPDF_noBGintoMemory(matOfByte, imageMat, maskMat);
            exTextResult.setPdfData(matOfByte.toArray());
            matOfByte.release();
        }
        quantizeColorsWithMask(imageMat, colorsmat, maskMat, quantizeParams);
        // Here the image bitmap comes from imageMat itself, not from the quantized output.
        exTextResult.setImageBitmap(convertMatToBitmap(imageMat));
        exTextResult.setColorsBitmap(convertMatToBitmap(colorsmat));
        return exTextResult;
    }

    /**
     * No processing is applied. The colors bitmap is never set, only the image bitmap and, with
     * createPdf, the image PDF.
     */
    @Override
    public ColorImageProcessingResult getPhotoResultForOriginalPhotoFormat(Mat imageMat, boolean createPdf) {
        ColorImageProcessingResult originalPhotoResult = new ColorImageProcessingResult();
        if (createPdf) {
            MatOfByte matOfByte = new MatOfByte();
            Ish.writeImagePDFintoMemory(matOfByte, imageMat);
            originalPhotoResult.setPdfData(matOfByte.toArray());
            matOfByte.release();
        }
        originalPhotoResult.setImageBitmap(convertMatToBitmap(imageMat));
        return originalPhotoResult;
    }

    /**
     * The same MatOfByte serves as source and destination, so the rotated bytes replace the input
     * buffer. isPdf selects PDF rotation, and otherwise the data are treated as PNG. The bytes are
     * copied out before the native buffer is released.
     */
    public byte[] rotateImage(byte[] data, int degrees, boolean isPdf) {
        MatOfByte srcMat = new MatOfByte(data);
        if (isPdf) {
            Ish.rotatePDFInMemory(srcMat, srcMat, degrees);
        } else {
            Ish.rotatePNGInMemory(srcMat, srcMat, degrees);
        }
        byte[] destination = srcMat.toArray();
        srcMat.release();
        return destination;
    }

    /**
     * Corrects in place by writing back into photo, and returns that same object. Whether a
     * correction happened is only logged, not returned.
     */
    @Override
    public Mat correctOrientation(Mat photo) {
        boolean orientationCorrection = Ish.correctOrientation(photo, photo, true);
        LoggingUtil.debug(TAG, "Orientation of the photo was corrected " + orientationCorrection);
        return photo;
    }
}

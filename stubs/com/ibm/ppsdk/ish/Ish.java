/*
 * Replacement of com.ibm.ppsdk.ish.Ish, the entry point of the native photo-processing SDK
 * (com.ibm.ppsdk) that no registry serves. Own code on OpenCV (org.openpnp:opencv) for the image
 * work, ZXing for barcodes and PDFBox (in Encoders) for PDF files. model.dat and the three
 * classifier files are the project's own data files in this replacement's plain formats.
 */
package com.ibm.ppsdk.ish;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.core.MatOfByte;
import com.ibm.ppsdk.core.MatOfPoint;
import com.ibm.ppsdk.core.Point;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Ish {

    static {
        Utils.loadNativeLibrary();
    }

    private static final String TAG = "Ish";
    private static final String VERSION = "1.0.0";
    /** Detector and check settings; loadModelFromAssets replaces the built-in defaults. */
    private static Properties model = new Properties();

    private Ish() {
    }

    /** Reads model.dat, a properties file of detector and check settings. */
    public static boolean loadModelFromAssets(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            Properties loaded = new Properties();
            loaded.load(in);
            model = loaded;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + name, e);
            return false;
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String get3rdpartyLibsVersion() {
        Properties zxing = new Properties();
        try (InputStream in = BarcodeFormat.class.getResourceAsStream("/META-INF/maven/com.google.zxing/core/pom.properties")) {
            if (in != null) {
                zxing.load(in);
            }
        } catch (IOException e) {
            Log.w(TAG, "no ZXing version", e);
        }
        return "OpenCV " + Core.VERSION + ", ZXing " + zxing.getProperty("version", "?")
                + ", PDFBox " + org.apache.pdfbox.util.Version.getVersion();
    }

    private static double setting(String key, double fallback) {
        return Double.parseDouble(model.getProperty(key, Double.toString(fallback)));
    }

    // ---- document detection and geometry

    /**
     * Finds the largest convex quadrangle of edges (the page) in a copy scaled to about
     * resize_resolution pixels. Corners are top-left, top-right, bottom-right, bottom-left in the
     * frame's coordinates; none when no page is found.
     */
    public static DetectDocumentResult detectDocument(Mat frame, DetectDocumentParameters parameters) {
        long start = System.currentTimeMillis();
        Mat image = frame;
        if (parameters.rotate != 0) {
            image = new Mat();
            frame.copyTo(image);
            rotateMat(image, parameters.rotate);
        }
        Mat small = grey(image);
        double scale = Math.min(1, Math.sqrt(parameters.resizeResolution / (double) (small.rows() * small.cols())));
        if (scale < 1) {
            Imgproc.resize(small, small, new Size(), scale, scale, Imgproc.INTER_AREA);
        }
        DetectDocumentResult result = new DetectDocumentResult();
        result.imageTooDark = Core.mean(small).val[0] < setting("detect.darkLuma", 50);

        Imgproc.GaussianBlur(small, small, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(small, edges, setting("detect.cannyLow", 30), setting("detect.cannyHigh", 90));
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<org.opencv.core.MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        double imageArea = small.rows() * (double) small.cols();
        double bestArea = setting("detect.minArea", 0.02) * imageArea;
        org.opencv.core.Point[] best = null;
        for (org.opencv.core.MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f polygon = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, polygon, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(polygon));
            if (polygon.total() == 4 && area > bestArea
                    && Imgproc.isContourConvex(new org.opencv.core.MatOfPoint(polygon.toArray()))) {
                best = polygon.toArray();
                bestArea = area;
            }
        }
        if (best != null) {
            Point[] corners = order(best);
            for (Point corner : corners) {
                corner.x = Math.min(image.cols() - 1, Math.max(0, Math.round(corner.x / scale)));
                corner.y = Math.min(image.rows() - 1, Math.max(0, Math.round(corner.y / scale)));
            }
            result.corners = new MatOfPoint(corners);
            result.documentFound = true;
            result.zoomIn = bestArea / imageArea < setting("detect.zoomInArea", 0.2);
            double top = distance(corners[0], corners[1]);
            double right = distance(corners[1], corners[2]);
            double bottom = distance(corners[2], corners[3]);
            double left = distance(corners[3], corners[0]);
            double minSideRatio = setting("detect.minSideRatio", 0.7);
            result.tooMuchPerspective = Math.min(top, bottom) / Math.max(top, bottom) < minSideRatio
                    || Math.min(left, right) / Math.max(left, right) < minSideRatio;
            result.rotatePageOrDevice = (top + bottom > left + right) != (image.cols() > image.rows());
        }
        if (parameters.logTimes) {
            Log.d(TAG, "detectDocument took " + (System.currentTimeMillis() - start) + " ms");
        }
        return result;
    }

    /**
     * Width / height of the page seen as the quadrangle, for a camera whose principal point is
     * the image centre (Zhang and He, whiteboard scanning). focal -1: unknown, estimated from the
     * quadrangle; without perspective the mean side lengths give the ratio.
     */
    public static double aspectRatioForQuad(MatOfPoint quad, int cols, int rows, int focal) {
        Point[] c = order(quad.toArray());
        double sides = (distance(c[0], c[1]) + distance(c[3], c[2])) / (distance(c[0], c[3]) + distance(c[1], c[2]));
        double[] m1 = centred(c[0], cols, rows);
        double[] m2 = centred(c[1], cols, rows);
        double[] m3 = centred(c[3], cols, rows);
        double[] m4 = centred(c[2], cols, rows);
        double k2 = dot(cross(m1, m4), m3) / dot(cross(m2, m4), m3);
        double k3 = dot(cross(m1, m4), m2) / dot(cross(m3, m4), m2);
        double[] n2 = {k2 * m2[0] - m1[0], k2 * m2[1] - m1[1], k2 - 1};
        double[] n3 = {k3 * m3[0] - m1[0], k3 * m3[1] - m1[1], k3 - 1};
        if (Math.abs(n2[2] * n3[2]) < 1e-6) {
            return sides;
        }
        double f2 = focal > 0 ? (double) focal * focal : -(n2[0] * n3[0] + n2[1] * n3[1]) / (n2[2] * n3[2]);
        if (!(f2 > 0)) {
            return sides;
        }
        return Math.sqrt(((n2[0] * n2[0] + n2[1] * n2[1]) / f2 + n2[2] * n2[2])
                / ((n3[0] * n3[0] + n3[1] * n3[1]) / f2 + n3[2] * n3[2]));
    }

    /**
     * Warps the quadrangle to an upright rectangle of the given width / height with at most
     * maxPixels pixels; dst has the type of src. cubic: bicubic rather than bilinear sampling.
     */
    public static void keystoneImage(Mat src, Mat dst, MatOfPoint quad, double aspect, int maxPixels, boolean cubic) {
        Point[] c = order(quad.toArray());
        double height = Math.max(distance(c[0], c[3]), distance(c[1], c[2]));
        double width = height * aspect;
        if (width * height > maxPixels) {
            double shrink = Math.sqrt(maxPixels / (width * height));
            width *= shrink;
            height *= shrink;
        }
        int w = Math.max(1, (int) Math.round(width));
        int h = Math.max(1, (int) Math.round(height));
        MatOfPoint2f to = new MatOfPoint2f(new org.opencv.core.Point(0, 0), new org.opencv.core.Point(w - 1, 0),
                new org.opencv.core.Point(w - 1, h - 1), new org.opencv.core.Point(0, h - 1));
        Mat transform = new Mat();
        Imgproc.getPerspectiveTransform(new MatOfPoint2f(c), to).copyTo(transform);
        Imgproc.warpPerspective(src, dst, transform, new Size(w, h),
                cubic ? Imgproc.INTER_CUBIC : Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
    }

    // ---- binarization, enhancement, quantization

    /**
     * Local threshold from the mean and deviation in a window sized to the image: a pixel is
     * text (0) up to mean * (1 + k * (deviation / range - 1)), else paper (255).
     */
    public static void bataineh2015Thresh(Mat src, Mat dst, Bataineh2015ThreshParameters parameters) {
        Mat grey = new Mat();
        grey(src).convertTo(grey, CvType.CV_64F, 1 / 255.0);
        int window = Math.max(parameters.minWindow, Math.min(grey.rows(), grey.cols()) / parameters.windowDivisor) | 1;
        Size size = new Size(window, window);
        Mat mean = new Mat();
        Mat squares = new Mat();
        Imgproc.boxFilter(grey, mean, CvType.CV_64F, size, new org.opencv.core.Point(-1, -1), true, Core.BORDER_REPLICATE);
        Imgproc.boxFilter(grey.mul(grey), squares, CvType.CV_64F, size, new org.opencv.core.Point(-1, -1), true, Core.BORDER_REPLICATE);
        Mat deviation = new Mat();
        Core.subtract(squares, mean.mul(mean), deviation);
        Core.max(deviation, new org.opencv.core.Scalar(0), deviation);
        Core.sqrt(deviation, deviation);
        Mat threshold = new Mat();
        Core.multiply(deviation, new org.opencv.core.Scalar(parameters.k / parameters.range), threshold);
        Core.add(threshold, new org.opencv.core.Scalar(1 - parameters.k), threshold);
        Core.multiply(threshold, mean, threshold);
        // the box sums leave rounding noise around 0 in black areas: black stays text
        Core.max(threshold, new org.opencv.core.Scalar(0), threshold);
        Core.compare(grey, threshold, dst, Core.CMP_GT);
    }

    /**
     * bin: 255 where the document has text or graphics (strokes darker or more colourful than the
     * paper around them), else 0. background: the document with those strokes removed, in the
     * channel layout of src.
     */
    public static void enhanceColorDocument(Mat src, Mat bin, Mat background, EnhanceDocumentParameters parameters) {
        Mat colour = threeChannels(src);
        Mat paper = paperOf(colour, parameters);
        textMask(colour, paper, parameters).copyTo(bin);
        sameLayout(paper, src).copyTo(background);
    }

    /** textMask: 255 where the document has text or graphics, else 0. */
    public static void extractColorText(Mat src, Mat textMask, EnhanceDocumentParameters parameters) {
        Mat colour = threeChannels(src);
        textMask(colour, paperOf(colour, parameters), parameters).copyTo(textMask);
    }

    /**
     * dest: foreground where fgMask is set, background elsewhere, reduced to at most maxColors
     * colours; colors: those colours as a 1 x n image. Both in the channel layout of foreground.
     */
    public static void quantitizeColorsForSegmentedDocument(Mat background, Mat foreground, Mat fgMask, Mat dest,
                                                            Mat colors, QuantitizeColorsForSegDocParameters parameters) {
        Mat composed = threeChannels(background);
        threeChannels(foreground).copyTo(composed, fgMask);
        byte[] pixels = pixels(composed);
        byte[][] palette = Palette.of(pixels, null, parameters.maxColors);
        Palette.map(pixels, null, palette, null);
        composed.put(0, 0, pixels);
        sameLayout(composed, foreground).copyTo(dest);
        sameLayout(Palette.image(palette), foreground).copyTo(colors);
    }

    /**
     * The pixels under mask are reduced to at most maxColors colours, the others become white;
     * colors: white followed by those colours as a 1 x n image. Both in the layout of image.
     */
    public static void quantitizeColorsWithMask(Mat image, Mat colors, Mat mask, QuantitizeColorsWithMaskParameters parameters) {
        Mat colour = threeChannels(image);
        byte[] pixels = pixels(colour);
        byte[] selected = new byte[colour.rows() * colour.cols()];
        mask.get(0, 0, selected);
        byte[][] found = Palette.of(pixels, selected, parameters.maxColors);
        byte[][] palette = new byte[found.length + 1][];
        palette[0] = new byte[]{(byte) 255, (byte) 255, (byte) 255};
        System.arraycopy(found, 0, palette, 1, found.length);
        Palette.map(pixels, selected, found, palette[0]);
        colour.put(0, 0, pixels);
        sameLayout(colour, image).copyTo(image);
        sameLayout(Palette.image(palette), image).copyTo(colors);
    }

    // ---- colour conversions and rotation

    public static void cvtColor_BGR2GRAY(Mat src, Mat dst) {
        grey(src).copyTo(dst);
    }

    public static void cvtColor_YUV2BGR_NV21(Mat nv21, Mat dst) {
        Imgproc.cvtColor(nv21, dst, Imgproc.COLOR_YUV2BGR_NV21);
    }

    /** In place: 1 = 90 degrees clockwise, 2 = 90 degrees counter-clockwise, 3 = 180 degrees. */
    public static void rotateMat(Mat mat, int code) {
        int rotation = code == 1 ? Core.ROTATE_90_CLOCKWISE : code == 2 ? Core.ROTATE_90_COUNTERCLOCKWISE : Core.ROTATE_180;
        Mat rotated = new Mat();
        Core.rotate(mat, rotated, rotation);
        rotated.copyTo(mat);
        rotated.release();
    }

    /**
     * Turns dst so that the text lines of src run left to right, upright: lines run along the
     * axis whose ink profile varies more, and in upright Latin text more ink stands above the
     * x-height band (ascenders, capitals) than below it. Dark parts that touch the edge are the
     * desk left around a cropped page, not text. quarterTurns: 90 degree turns allowed.
     * Returns true if it turned the image.
     */
    public static boolean correctOrientation(Mat src, Mat dst, boolean quarterTurns) {
        Mat ink = new Mat();
        Imgproc.threshold(grey(src), ink, 0, 255, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU);
        Mat framed = new Mat();
        Core.copyMakeBorder(ink, framed, 1, 1, 1, 1, Core.BORDER_CONSTANT, new org.opencv.core.Scalar(255));
        Imgproc.floodFill(framed, new Mat(), new org.opencv.core.Point(0, 0), new org.opencv.core.Scalar(0));
        framed.submat(1, framed.rows() - 1, 1, framed.cols() - 1).copyTo(ink);
        int code = 0;
        if (quarterTurns && profileVariation(ink, 0) > 1.5 * profileVariation(ink, 1)) {
            rotateMat(ink, 1);
            code = upsideDown(ink) ? 2 : 1;
        } else if (upsideDown(ink)) {
            code = 3;
        }
        src.copyTo(dst);
        if (code != 0) {
            rotateMat(dst, code);
        }
        return code != 0;
    }

    // ---- checks

    public static boolean isBlurred(Mat src) {
        return isBlurred(src, (float) setting("blur.threshold", 100));
    }

    /** True if the variance of the Laplacian of the grey image is below threshold. */
    public static boolean isBlurred(Mat src, float threshold) {
        Mat laplacian = new Mat();
        Imgproc.Laplacian(grey(src), laplacian, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble deviation = new MatOfDouble();
        Core.meanStdDev(laplacian, mean, deviation);
        double sd = deviation.toArray()[0];
        return sd * sd < threshold;
    }

    public static boolean hasText_ERFilter(Mat src, String classifierNM1, String classifierNM2, String groupingClassifier) {
        Properties grouping = classifier(groupingClassifier);
        return hasText_ERFilter(src, classifierNM1, classifierNM2, groupingClassifier,
                Integer.parseInt(grouping.getProperty("minTextBoxes")));
    }

    /**
     * Dark regions of the locally thresholded image are kept as characters when they pass the
     * size and shape limits of the NM1 file and the fill limits of the NM2 file; neighbours of
     * like height on one line are grouped as the grouping file says. True if at least
     * minTextBoxes groups of minCharacters characters are found.
     */
    public static boolean hasText_ERFilter(Mat src, String classifierNM1, String classifierNM2,
                                           String groupingClassifier, int minTextBoxes) {
        return TextBoxes.count(grey(src), classifier(classifierNM1), classifier(classifierNM2),
                classifier(groupingClassifier)) >= minTextBoxes;
    }

    private static Properties classifier(String path) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.loadFromXML(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read classifier " + path, e);
        }
        return properties;
    }

    // ---- writers

    public static void writePNGintoMemory(Mat image, MatOfByte out) {
        out.fromArray(Encoders.png(image));
    }

    /** 1-bit grey PNG: grey values from 128 up are white. */
    public static void writeBinaryPNGintoMemory(Mat grey, MatOfByte out) {
        out.fromArray(Encoders.binaryPng(grey));
    }

    /** 8-bit palette PNG; each pixel takes the nearest colour of the 1 x n image colors. */
    public static void writeIndexedPNGintoMemory(Mat image, MatOfByte out, Mat colors) {
        byte[][] palette = Palette.entries(threeChannels(colors));
        byte[] pixels = pixels(threeChannels(image));
        out.fromArray(Encoders.indexedPng(image.cols(), image.rows(), palette, Palette.indices(pixels, palette), isBgr(colors)));
    }

    /** One page with the binary image in 1-bit grey. */
    public static void writeBinaryPDFintoMemory(MatOfByte out, Mat bin) {
        out.fromArray(Encoders.pdf(null, null, bin));
    }

    /** One page: the background, and over it the photo where bin is set (mixed raster). */
    public static void writeMRCPDFintoMemory(MatOfByte out, Mat background, Mat photo, Mat bin) {
        out.fromArray(Encoders.pdf(background, photo, bin));
    }

    /** One white page with the image where mask is set. */
    public static void writeMRCPDF_noBGintoMemory(MatOfByte out, Mat image, Mat mask) {
        out.fromArray(Encoders.pdf(null, image, mask));
    }

    /** One page with the image in colour. */
    public static void writeImagePDFintoMemory(MatOfByte out, Mat image) {
        out.fromArray(Encoders.pdf(null, image, null));
    }

    /** Turns the PNG by degrees clockwise (a multiple of 90), keeping its 1-bit or palette form. */
    public static void rotatePNGInMemory(MatOfByte in, MatOfByte out, int degrees) {
        out.fromArray(Encoders.rotatePng(in.toArray(), degrees));
    }

    /** Adds degrees clockwise to the /Rotate of each page. */
    public static void rotatePDFInMemory(MatOfByte in, MatOfByte out, int degrees) {
        out.fromArray(Encoders.rotatePdf(in.toArray(), degrees));
    }

    // ---- barcodes

    /** Decodes every barcode of the given formats (ZXing ordinals) inside subRect. */
    public static List<Barcode> readBarcodes(Mat frame, ReadBarcodesParameters parameters) {
        Mat grey = grey(frame);
        byte[] luminance = new byte[grey.rows() * grey.cols()];
        grey.get(0, 0, luminance);
        org.opencv.core.Rect area = parameters.subRect != null ? parameters.subRect
                : new org.opencv.core.Rect(0, 0, grey.cols(), grey.rows());
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, grey.cols(), grey.rows(),
                area.x, area.y, area.width, area.height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (parameters.possibleFormats != null && !parameters.possibleFormats.empty()) {
            List<BarcodeFormat> formats = new ArrayList<>();
            for (int code : parameters.possibleFormats.toArray()) {
                formats.add(BarcodeFormat.values()[code]);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (parameters.tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        List<Barcode> barcodes = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return barcodes;
    }

    // ---- helpers

    /** Grey copy of a grey, BGR (3 channels) or RGBA (4 channels) image. */
    static Mat grey(Mat src) {
        Mat grey = new Mat();
        if (src.channels() == 4) {
            Imgproc.cvtColor(src, grey, Imgproc.COLOR_RGBA2GRAY);
        } else if (src.channels() == 3) {
            Imgproc.cvtColor(src, grey, Imgproc.COLOR_BGR2GRAY);
        } else {
            src.copyTo(grey);
        }
        return grey;
    }

    /** Three-channel copy: RGBA becomes RGB, BGR stays, grey is repeated. */
    static Mat threeChannels(Mat src) {
        Mat colour = new Mat();
        if (src.channels() == 4) {
            Imgproc.cvtColor(src, colour, Imgproc.COLOR_RGBA2RGB);
        } else if (src.channels() == 1) {
            Imgproc.cvtColor(src, colour, Imgproc.COLOR_GRAY2BGR);
        } else {
            src.copyTo(colour);
        }
        return colour;
    }

    /** A three-channel image made by threeChannels back in the layout of like. */
    private static Mat sameLayout(Mat colour, Mat like) {
        Mat result = new Mat();
        if (like.channels() == 4) {
            Imgproc.cvtColor(colour, result, Imgproc.COLOR_RGB2RGBA);
        } else if (like.channels() == 1) {
            Imgproc.cvtColor(colour, result, Imgproc.COLOR_BGR2GRAY);
        } else {
            colour.copyTo(result);
        }
        return result;
    }

    static boolean isBgr(Mat image) {
        return image.channels() == 3;
    }

    static byte[] pixels(Mat image) {
        byte[] pixels = new byte[(int) (image.total() * image.channels())];
        image.get(0, 0, pixels);
        return pixels;
    }

    /** The paper: a closing wider than the strokes removes dark text, a median keeps edges. */
    private static Mat paperOf(Mat colour, EnhanceDocumentParameters parameters) {
        int size = Math.max(3, (int) (Math.max(colour.rows(), colour.cols()) * parameters.strokeShare)) | 1;
        Mat paper = new Mat();
        Imgproc.morphologyEx(colour, paper, Imgproc.MORPH_CLOSE,
                Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(size, size)));
        Imgproc.medianBlur(paper, paper, 5);
        return paper;
    }

    /** 255 where a channel differs from the paper by more than minTextContrast. */
    private static Mat textMask(Mat colour, Mat paper, EnhanceDocumentParameters parameters) {
        Mat difference = new Mat();
        Core.absdiff(colour, paper, difference);
        List<org.opencv.core.Mat> channels = new ArrayList<>();
        Core.split(difference, channels);
        Mat largest = new Mat();
        Core.max(channels.get(0), channels.get(1), largest);
        Core.max(largest, channels.get(2), largest);
        Mat mask = new Mat();
        Imgproc.threshold(largest, mask, parameters.minTextContrast, 255, Imgproc.THRESH_BINARY);
        return mask;
    }

    /** Corners as top-left, top-right, bottom-right, bottom-left. */
    static Point[] order(org.opencv.core.Point[] corners) {
        org.opencv.core.Point topLeft = corners[0], topRight = corners[0], bottomRight = corners[0], bottomLeft = corners[0];
        for (org.opencv.core.Point p : corners) {
            if (p.x + p.y < topLeft.x + topLeft.y) topLeft = p;
            if (p.x + p.y > bottomRight.x + bottomRight.y) bottomRight = p;
            if (p.x - p.y > topRight.x - topRight.y) topRight = p;
            if (p.y - p.x > bottomLeft.y - bottomLeft.x) bottomLeft = p;
        }
        return new Point[]{new Point(topLeft.x, topLeft.y), new Point(topRight.x, topRight.y),
                new Point(bottomRight.x, bottomRight.y), new Point(bottomLeft.x, bottomLeft.y)};
    }

    private static double distance(org.opencv.core.Point a, org.opencv.core.Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static double[] centred(Point p, int cols, int rows) {
        return new double[]{p.x - cols / 2.0, p.y - rows / 2.0, 1};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /** Coefficient of variation of the ink per row (dim 1) or per column (dim 0). */
    private static double profileVariation(Mat ink, int dim) {
        Mat sums = new Mat();
        Core.reduce(ink, sums, dim, Core.REDUCE_SUM, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble deviation = new MatOfDouble();
        Core.meanStdDev(sums, mean, deviation);
        return deviation.toArray()[0] / Math.max(1e-9, mean.toArray()[0]);
    }

    /** Horizontal lines of ink (255) with more ink below their x-height band than above. */
    private static boolean upsideDown(Mat ink) {
        Mat sums = new Mat();
        Core.reduce(ink, sums, 1, Core.REDUCE_SUM, CvType.CV_64F);
        double[] rows = new double[sums.rows()];
        sums.get(0, 0, rows);
        double above = 0;
        double below = 0;
        int y = 0;
        while (y < rows.length) {
            if (rows[y] == 0) {
                y++;
                continue;
            }
            int first = y;
            double peak = 0;
            while (y < rows.length && rows[y] > 0) {
                peak = Math.max(peak, rows[y++]);
            }
            int bandTop = first;
            int bandBottom = y - 1;
            while (rows[bandTop] < peak / 2) bandTop++;
            while (rows[bandBottom] < peak / 2) bandBottom--;
            for (int i = first; i < bandTop; i++) above += rows[i];
            for (int i = bandBottom + 1; i < y; i++) below += rows[i];
        }
        return below > 1.3 * above;
    }
}

/*
 * Checks the image processing pipeline end to end on synthetic images: a drawn A4-shaped page, and
 * a photo of that page warped onto QUAD on a dark table. Tests build their inputs with the page,
 * photo and copy helpers and pass them to ImageProcessing or Ish. They judge results by probing
 * pixels, counting colours, comparing exactly with NORM_INF, and rendering PDFs back with PDFBox.
 * The colour Scalars are in RGBA order, matching the 4-channel Mats the helpers draw.
 */
package com.ibm.ish.imageprocessingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.ibm.ppsdk.core.CvType;
import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.core.MatOfByte;
import com.ibm.ppsdk.core.MatOfInt;
import com.ibm.ppsdk.core.Point;
import com.ibm.ppsdk.core.Rect;
import com.ibm.ppsdk.ish.Barcode;
import com.ibm.ppsdk.ish.Bataineh2015ThreshParameters;
import com.ibm.ppsdk.ish.DetectDocumentResult;
import com.ibm.ppsdk.ish.EnhanceDocumentParameters;
import com.ibm.ppsdk.ish.Ish;
import com.ibm.ppsdk.ish.QuantitizeColorsForSegDocParameters;
import com.ibm.ppsdk.ish.QuantitizeColorsWithMaskParameters;
import com.ibm.ppsdk.ish.ReadBarcodesParameters;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

    /** An A4 page 45 cm in front of a camera of focal length 800 px, tilted 15 and turned 12 degrees. */
    private static final Point[] QUAD = {new Point(156.1, 215.7), new Point(554.0, 186.2),
            new Point(550.1, 726.4), new Point(211.3, 705.3)};
    /**
     * The Scalars are RGBA: near compares val[0..2] with the red, green and blue bytes of a packed
     * pixel.
     */
    private static final Scalar WHITE = new Scalar(255, 255, 255, 255);
    private static final Scalar BLACK = new Scalar(0, 0, 0, 255);
    private static final Scalar YELLOWISH = new Scalar(250, 240, 200, 255);
    private static final Scalar BLUE = new Scalar(30, 40, 170, 255);

    private final ImageProcessing processing = new ImageProcessing();

    /** A 420 x 594 RGBA page: a 60 px square mark at the top left, an underline and five lines of text. */
    private static Mat page(Scalar paper, Scalar ink) {
        // The Mat has 594 rows and 420 columns, so the page is 420 px wide; probes below use (x,
        // y) for Bitmap.getPixel but (row, column) for Mat.get.
        Mat page = new Mat(594, 420, org.opencv.core.CvType.CV_8UC4);
        page.setTo(paper);
        // Thickness -1 fills the square from (30, 30) to (90, 90), so (60, 60) is its centre.
        Imgproc.rectangle(page, new Point(30, 30), new Point(90, 90), ink, -1);
        // The line is 5 px thick, centred on y = 60, from x = 110 to 380, so row 60, column 200
        // lies on it.
        Imgproc.line(page, new Point(110, 60), new Point(380, 60), ink, 5);
        String[] lines = {"Hello World Total Bill", "Health Insurance Letter", "Invoice Details Ltd",
                "Klinik Dr Hubert Abt", "Total Amount Billed"};
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at y = 150, 190, 230, 270 and 310, so the rows from 400 down hold
            // only paper.
            Imgproc.putText(page, lines[i], new Point(30, 150 + 40 * i), Imgproc.FONT_HERSHEY_SIMPLEX, 0.8, ink, 2);
        }
        return page;
    }

    /** A 720 x 960 photo of the page lying on a dark table, seen as QUAD. */
    private static Mat photo(Mat page) {
        Mat photo = new Mat(960, 720, org.opencv.core.CvType.CV_8UC4);
        photo.setTo(new Scalar(60, 60, 60, 255));
        // The page corners are in the same clockwise order from top left as QUAD, so page corner i
        // lands on QUAD[i].
        MatOfPoint2f flat = new MatOfPoint2f(new Point(0, 0), new Point(page.cols(), 0),
                new Point(page.cols(), page.rows()), new Point(0, page.rows()));
        // BORDER_TRANSPARENT leaves destination pixels outside the warped page untouched, which
        // keeps the grey table around the page.
        Imgproc.warpPerspective(page, photo, Imgproc.getPerspectiveTransform(flat, new MatOfPoint2f(QUAD)),
                photo.size(), Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT);
        return photo;
    }

    /**
     * Copies an OpenCV Mat into a new ppsdk Mat, the type the processing methods take.
     */
    private static Mat copy(org.opencv.core.Mat image) {
        Mat copy = new Mat();
        image.copyTo(copy);
        return copy;
    }

    /**
     * Decodes PNG bytes with the given imread flags; colour results come back in BGR or BGRA
     * order.
     */
    private static Mat decode(byte[] png, int flags) {
        return copy(Imgcodecs.imdecode(new MatOfByte(png), flags));
    }

    /**
     * Asserts that the PDF has a single page and renders it at 150 DPI; the tests expect 420 px of
     * width, so the page's probe coordinates still apply.
     */
    private static BufferedImage render(byte[] pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            return new PDFRenderer(document).renderImageWithDPI(0, 150);
        }
    }

    /**
     * Ignores alpha. Example: 0xFFFAF0C8 splits into 250, 240 and 200, which matches YELLOWISH at
     * tolerance 0.
     */
    private static boolean near(int rgb, Scalar colour, int tolerance) {
        return Math.abs((rgb >> 16 & 0xff) - colour.val[0]) <= tolerance && Math.abs((rgb >> 8 & 0xff) - colour.val[1]) <= tolerance
                && Math.abs((rgb & 0xff) - colour.val[2]) <= tolerance;
    }

    /**
     * The set holds the distinct ARGB values, so its size is the number of colours used.
     */
    private static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) colours.add(bitmap.getPixel(x, y));
        }
        return colours;
    }

    @Test
    public void loadsTheModelAndTellsTheVersions() {
        assertTrue(processing.loadModel(RuntimeEnvironment.getApplication()));
        assertEquals(Ish.getVersion(), processing.getVersion());
        // The regex requires the OpenCV part to equal the linked Core.VERSION; the string itself
        // serves as the failure message.
        assertTrue(Ish.get3rdpartyLibsVersion(),
                Ish.get3rdpartyLibsVersion().matches("OpenCV " + Core.VERSION + ", ZXing \\d[.\\d]*, PDFBox \\d[.\\d]*"));
    }

    @Test
    public void findsThePageCornersOnADarkerTableAndNoneInABlankImage() {
        Point[] corners = processing.recognizeFrame(processing.convertMatToBitmap(photo(page(WHITE, BLACK))));
        assertEquals(4, corners.length);
        for (int i = 0; i < 4; i++) {
            // Corners come back in QUAD's order, each coordinate within 6 px of where the photo
            // helper put it.
            assertEquals("x of corner " + i, QUAD[i].x, corners[i].x, 6);
            assertEquals("y of corner " + i, QUAD[i].y, corners[i].y, 6);
        }
        DetectDocumentResult live = processing.recognizeFrameForResult(photo(page(WHITE, BLACK)));
        assertTrue(live.get_documentFound());
        // A centred, well-lit page must set none of the four hint flags.
        assertFalse(live.get_zoomIn() || live.get_tooMuchPerspective() || live.get_rotatePageOrDevice() || live.get_imageTooDark());

        Mat blank = new Mat(960, 720, org.opencv.core.CvType.CV_8UC4);
        blank.setTo(new Scalar(200, 200, 200, 255));
        // A uniform grey frame yields no corners: null from recognizeFrame and an empty corner Mat
        // from the live variant.
        assertNull(processing.recognizeFrame(processing.convertMatToBitmap(blank)));
        assertTrue(processing.recognizeFrameForResult(blank).get_corners().empty());
    }

    @Test
    public void liveScanHintsTellWhatIsWrongWithTheFrame() {
        Mat page = page(WHITE, BLACK);
        Mat far = new Mat(960, 720, org.opencv.core.CvType.CV_8UC4);
        far.setTo(new Scalar(60, 60, 60, 255));
        Mat small = new Mat();
        // The page is shrunk to 140 x 198 and pasted at rows 300-498 and columns 200-340, under a
        // fifth of the 720 px frame width.
        Imgproc.resize(page, small, new Size(140, 198));
        small.copyTo(far.submat(300, 498, 200, 340));
        assertTrue(processing.recognizeFrameForResult(far).get_zoomIn());

        Mat sideways = new Mat();
        // A quarter turn gives a landscape page 594 wide and 420 high, pasted at rows 270-690 and
        // columns 63-657 of the portrait frame.
        Core.rotate(page, sideways, Core.ROTATE_90_CLOCKWISE);
        Mat portrait = new Mat(960, 720, org.opencv.core.CvType.CV_8UC4);
        portrait.setTo(new Scalar(60, 60, 60, 255));
        Imgproc.resize(sideways, small, new Size(594, 420));
        small.copyTo(portrait.submat(270, 690, 63, 657));
        assertTrue(processing.recognizeFrameForResult(portrait).get_rotatePageOrDevice());

        Mat skewed = new Mat(960, 720, org.opencv.core.CvType.CV_8UC4);
        skewed.setTo(new Scalar(60, 60, 60, 255));
        MatOfPoint2f flat = new MatOfPoint2f(new Point(0, 0), new Point(420, 0), new Point(420, 594), new Point(0, 594));
        // The top edge is 120 px wide at y = 200 and the bottom edge 580 px wide at y = 800, a
        // strong keystone.
        MatOfPoint2f trapezoid = new MatOfPoint2f(new Point(300, 200), new Point(420, 200), new Point(650, 800), new Point(70, 800));
        Imgproc.warpPerspective(page, skewed, Imgproc.getPerspectiveTransform(flat, trapezoid), skewed.size(),
                Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT);
        assertTrue(processing.recognizeFrameForResult(skewed).get_tooMuchPerspective());

        Mat dark = photo(page);
        // Multiplies red, green and blue by 0.2 and keeps alpha: paper at 255 becomes 51 and the
        // table at 60 becomes 12.
        Core.multiply(dark, new Scalar(0.2, 0.2, 0.2, 1), dark);
        assertTrue(processing.recognizeFrameForResult(dark).get_imageTooDark());
    }

    @Test
    public void keystonesThePageToAnUprightRectangle() {
        Mat upright = processing.keystoneImage(photo(page(WHITE, BLACK)), QUAD);
        // The output's width over height must stay at 420 / 594, about 0.707, within 0.01.
        assertEquals(420 / 594.0, upright.cols() / (double) upright.rows(), 0.01);
        // sx and sy map page coordinates to output pixels, whatever size keystoneImage chose.
        double sx = upright.cols() / 420.0;
        double sy = upright.rows() / 594.0;
        // Mat.get takes (row, column). A dark mark centre with paper at top right and bottom left
        // shows the page is neither flipped nor turned.
        assertTrue("the mark stays top left", upright.get((int) (60 * sy), (int) (60 * sx))[0] < 60);
        assertTrue("paper right of it", upright.get((int) (30 * sy), (int) (400 * sx))[0] > 200);
        assertTrue("paper at the bottom", upright.get((int) (560 * sy), (int) (60 * sx))[0] > 200);
    }

    @Test
    public void binarizesTextOnUnevenlyLitPaper() {
        Mat page = page(WHITE, BLACK);
        Mat light = new Mat(page.rows(), page.cols(), org.opencv.core.CvType.CV_8UC4);
        for (int x = 0; x < page.cols(); x++) {
            // The light level falls from 255 at the left edge to 255 - 150 * 419 / 420, about 105,
            // at the right edge.
            double level = 255 - 150.0 * x / page.cols();
            light.col(x).setTo(new Scalar(level, level, level, 255));
        }
        // Each pixel is multiplied by level / 255, so white paper at the right edge drops to about
        // 105 while black ink stays 0.
        Core.multiply(page, light, page, 1 / 255.0);

        Mat bin = processing.binarize(page, new Bataineh2015ThreshParameters());
        assertEquals(CvType.CV_8UC1, bin.type());
        // Rows 400 to 589 lie below all the text, so all 190 x 420 = 79800 pixels must be white
        // despite the gradient.
        assertEquals("plain paper is white on both sides", 190 * 420, Core.countNonZero(bin.submat(400, 590, 0, 420)));
        // Rows and columns 40 to 79 lie inside the filled 30-90 mark.
        assertEquals("the mark is black", 0, Core.countNonZero(bin.submat(40, 80, 40, 80)));
        // Rows 59 to 61 and columns 120 to 369 lie inside the 5 px underline.
        assertEquals("the underline is black", 0, Core.countNonZero(bin.submat(59, 62, 120, 370)));
    }

    @Test
    public void enhancesAColourDocumentIntoFewColoursAndAMixedRasterPdf() throws Exception {
        ColorImageProcessingResult result = processing.getPhotoResultForEnhanceColorFormat(page(YELLOWISH, BLUE),
                new EnhanceDocumentParameters(), new QuantitizeColorsForSegDocParameters(), true);
        Bitmap image = result.getImageBitmap();
        // Quantisation must leave at most eight distinct colours, each of them found in the
        // palette bitmap.
        assertTrue(colours(image).size() <= 8);
        assertTrue("the palette holds every colour", colours(result.getColorsBitmap()).containsAll(colours(image)));
        // (400, 30) is paper right of the mark, (200, 60) is on the underline and (60, 60) is in
        // the mark; the ink colours get the looser tolerance of 40.
        assertTrue("paper", near(image.getPixel(400, 30), YELLOWISH, 20));
        assertTrue("underline", near(image.getPixel(200, 60), BLUE, 40));
        assertTrue("mark", near(image.getPixel(60, 60), BLUE, 40));

        BufferedImage pdf = render(result.getPdfData());
        // Rendered at 150 DPI, the PDF must be 420 px wide, so the same probe coordinates apply.
        assertEquals(420, pdf.getWidth());
        assertTrue("paper in the pdf", near(pdf.getRGB(400, 30), YELLOWISH, 20));
        assertTrue("underline in the pdf", near(pdf.getRGB(200, 60), BLUE, 40));
    }

    @Test
    public void extractsColourTextOntoWhite() throws Exception {
        Mat page = page(YELLOWISH, BLUE);
        Mat mask = new Mat();
        processing.extractColorText(page, mask, new EnhanceDocumentParameters());
        // Mask coordinates are (row, column): 255 on the underline and 0 on the paper.
        assertEquals(255, mask.get(60, 200)[0], 0);
        assertEquals(0, mask.get(30, 400)[0], 0);

        ColorImageProcessingResult result = processing.getPhotoResultForExtractTextFormat(page,
                new EnhanceDocumentParameters(), new QuantitizeColorsWithMaskParameters(), true);
        Bitmap image = result.getImageBitmap();
        // Text extraction turns the paper pure white, and white is the first palette entry.
        assertEquals(Color.WHITE, image.getPixel(400, 30));
        assertTrue("underline", near(image.getPixel(200, 60), BLUE, 40));
        assertEquals(Color.WHITE, result.getColorsBitmap().getPixel(0, 0));
        assertTrue(colours(image).size() <= 5);

        BufferedImage pdf = render(result.getPdfData());
        // Masking off the top byte compares only RGB.
        assertEquals(0xffffff, pdf.getRGB(400, 30) & 0xffffff);
        assertTrue("underline in the pdf", near(pdf.getRGB(200, 60), BLUE, 40));
    }

    @Test
    public void tellsBlurredFromSharpPhotos() {
        Mat sharp = page(WHITE, BLACK);
        Mat blurred = new Mat();
        // A 31 x 31 kernel with sigma 10 smears the strokes; both calls use the same threshold of
        // 25.
        Imgproc.GaussianBlur(sharp, blurred, new Size(31, 31), 10);
        assertFalse(processing.isBlurred(sharp, 25));
        assertTrue(processing.isBlurred(blurred, 25));
    }

    @Test
    public void findsTextWithTheShippedClassifiers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> paths = new ArrayList<>();
        // hasText takes file paths, so each asset is copied into the cache dir; REPLACE_EXISTING
        // lets reruns overwrite earlier copies.
        for (String name : new String[]{"trained_classifierNM1.xml", "trained_classifierNM2.xml", "trained_classifier_erGrouping.xml"}) {
            File file = new File(context.getCacheDir(), name);
            try (InputStream in = context.getAssets().open(name)) {
                Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            paths.add(file.getPath());
        }
        assertTrue(processing.hasText(page(WHITE, BLACK), paths.get(0), paths.get(1), paths.get(2)));

        Mat noText = new Mat(594, 420, org.opencv.core.CvType.CV_8UC4);
        noText.setTo(WHITE);
        // This image holds only shapes, the filled mark and a blue disc of radius 120, and no
        // letters.
        Imgproc.rectangle(noText, new Point(30, 30), new Point(90, 90), BLACK, -1);
        Imgproc.circle(noText, new Point(250, 350), 120, BLUE, -1);
        assertFalse(processing.hasText(noText, paths.get(0), paths.get(1), paths.get(2)));
    }

    @Test
    public void turnsTextUpright() {
        Mat page = page(WHITE, BLACK);
        // A copy goes in, so page remains the reference; a NORM_INF of 0 means every pixel is
        // equal.
        Mat unchanged = processing.correctOrientation(copy(page));
        assertEquals(0, Core.norm(page, unchanged, Core.NORM_INF), 0);
        for (int rotation : new int[]{Core.ROTATE_180, Core.ROTATE_90_CLOCKWISE, Core.ROTATE_90_COUNTERCLOCKWISE}) {
            Mat turned = new Mat();
            Core.rotate(page, turned, rotation);
            Mat corrected = processing.correctOrientation(turned);
            // Quarter turns swap width and height, so equal sizes show the turn was fully undone.
            assertEquals("rotation " + rotation, page.size(), corrected.size());
            assertEquals("rotation " + rotation, 0, Core.norm(page, corrected, Core.NORM_INF), 0);
        }
    }

    @Test
    public void writesEachPhotoModeAsPngAndPdf() throws Exception {
        // black and white: 1-bit PNG and PDF
        Mat bin = processing.binarize(page(WHITE, BLACK), new Bataineh2015ThreshParameters());
        byte[] binaryPng = processing.writeBinaryPNGIntoMemory(processing.convertMatToBitmap(bin));
        // After the 8-byte signature and the IHDR chunk's length, type, width and height, bytes 24
        // and 25 hold the bit depth and colour type; 1 and 0 mean 1-bit greyscale.
        assertEquals("bit depth", 1, binaryPng[24]);
        assertEquals("grey", 0, binaryPng[25]);
        // The decoded image must equal bin exactly, so the 1-bit packing loses nothing.
        assertEquals(0, Core.norm(bin, decode(binaryPng, Imgcodecs.IMREAD_GRAYSCALE), Core.NORM_INF), 0);
        BufferedImage binaryPdf = render(processing.getPdfDataForBlackAndWhiteFormat(bin));
        assertEquals(0, binaryPdf.getRGB(60, 60) & 0xffffff);
        assertEquals(0xffffff, binaryPdf.getRGB(400, 30) & 0xffffff);

        // colour modes: palette PNG of the quantized image
        ColorImageProcessingResult enhanced = processing.getPhotoResultForEnhanceColorFormat(page(YELLOWISH, BLUE),
                new EnhanceDocumentParameters(), new QuantitizeColorsForSegDocParameters(), false);
        byte[] indexedPng = processing.writeIndexedPNGIntoMemory(enhanced.getImageBitmap(), enhanced.getColorsBitmap());
        // PNG colour type 3 is a palette image.
        assertEquals("palette", 3, indexedPng[25]);
        // IMREAD_COLOR expands the palette to BGR, so bgr[2] is red; Color.rgb sets alpha to 255
        // to match the bitmap's opaque pixels.
        Mat indexed = decode(indexedPng, Imgcodecs.IMREAD_COLOR);
        // Probes at (x, y): paper, underline, mark and the bottom-left corner.
        for (int[] at : new int[][]{{400, 30}, {200, 60}, {60, 60}, {5, 590}}) {
            int pixel = enhanced.getImageBitmap().getPixel(at[0], at[1]);
            double[] bgr = indexed.get(at[1], at[0]);
            assertEquals(Color.rgb((int) bgr[2], (int) bgr[1], (int) bgr[0]), pixel);
        }

        // original photo: plain PNG and image PDF
        Mat original = page(YELLOWISH, BLUE);
        ColorImageProcessingResult plain = processing.getPhotoResultForOriginalPhotoFormat(original, true);
        // The original-photo mode produces no palette.
        assertNull(plain.getColorsBitmap());
        Mat decoded = decode(processing.writePNGIntoMemory(plain.getImageBitmap()), Imgcodecs.IMREAD_UNCHANGED);
        Mat rgba = new Mat();
        // IMREAD_UNCHANGED keeps four channels in BGRA order, so they are swapped back before the
        // exact comparison with the RGBA original.
        Imgproc.cvtColor(decoded, rgba, Imgproc.COLOR_BGRA2RGBA);
        assertEquals(0, Core.norm(original, rgba, Core.NORM_INF), 0);
        BufferedImage imagePdf = render(plain.getPdfData());
        assertTrue(near(imagePdf.getRGB(60, 60), BLUE, 10));
        assertTrue(near(imagePdf.getRGB(400, 30), YELLOWISH, 10));
    }

    @Test
    public void rotatesPngAndPdfClockwise() throws Exception {
        Mat page = page(YELLOWISH, BLUE);
        byte[] png = processing.writePNGIntoMemory(processing.convertMatToBitmap(page));
        // Every call here passes false as the third argument for PNG bytes and true for PDF bytes.
        Mat rotated = decode(processing.rotateImage(png, 90, false), Imgcodecs.IMREAD_UNCHANGED);
        Mat expected = new Mat();
        Core.rotate(page, expected, Core.ROTATE_90_CLOCKWISE);
        // The expected image is turned clockwise and reordered to BGRA, the order the decoder
        // returns.
        Imgproc.cvtColor(expected, expected, Imgproc.COLOR_RGBA2BGRA);
        assertEquals(0, Core.norm(expected, rotated, Core.NORM_INF), 0);

        Mat bin = processing.binarize(page, new Bataineh2015ThreshParameters());
        byte[] binaryPng = processing.rotateImage(processing.writeBinaryPNGIntoMemory(processing.convertMatToBitmap(bin)), 180, false);
        assertEquals("still 1-bit", 1, binaryPng[24]);
        Mat turned = new Mat();
        Core.rotate(bin, turned, Core.ROTATE_180);
        assertEquals(0, Core.norm(turned, decode(binaryPng, Imgcodecs.IMREAD_GRAYSCALE), Core.NORM_INF), 0);

        byte[] pdf = processing.getPdfDataForBlackAndWhiteFormat(bin);
        byte[] once = processing.rotateImage(pdf, 90, true);
        try (PDDocument document = Loader.loadPDF(processing.rotateImage(once, 90, true))) {
            // Two quarter turns of the PDF must leave the page's rotation at 180.
            assertEquals(180, document.getPage(0).getRotation());
        }
        BufferedImage page90 = render(once);
        // After one quarter turn the 420 x 594 page must render about 594 px wide at 150 DPI.
        assertEquals("landscape after a quarter turn", 594, page90.getWidth(), 1);
    }

    /** As the barcode camera preview reads an NV21 preview frame: colour frame, 15 % side borders cut. */
    @Test
    public void readsEaAndEpDataMatrixCodesFromPreviewFrames() throws Exception {
        for (String text : new String[]{"EA4711081512", "EP2024000815"}) {
            BitMatrix code = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
            int width = 640;
            int height = 480;
            int module = 8;
            // NV21 holds width * height luma bytes followed by width * height / 2 interleaved
            // chroma bytes: 460800 bytes for 640 x 480.
            byte[] nv21 = new byte[width * height * 3 / 2];
            // 128 is neutral chroma, so the frame decodes to grey; the loop then writes only the
            // luma plane.
            java.util.Arrays.fill(nv21, (byte) 128);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Each module is 8 x 8 px, with the code's top left at (240, 160).
                    int cx = (x - 240) / module;
                    int cy = (y - 160) / module;
                    // The x and y guards are needed because Java division truncates toward zero: x
                    // = 235 gives (235 - 240) / 8 = 0, which would otherwise paint module 0 left
                    // of the code.
                    boolean dark = x >= 240 && y >= 160 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                    nv21[y * width + x] = (byte) (dark ? 20 : 230);
                }
            }
            // A one-channel Mat of 720 rows wraps the NV21 bytes, the layout the NV21 conversion
            // reads.
            Mat frame = new Mat(height + height / 2, width, CvType.CV_8UC1, ByteBuffer.wrap(nv21));
            Mat bgr = new Mat(height, width, CvType.CV_8UC3);
            Ish.cvtColor_YUV2BGR_NV21(frame, bgr);

            ReadBarcodesParameters parameters = new ReadBarcodesParameters();
            parameters.set_tryHarder(false);
            // Formats are passed as BarcodeFormat ordinals.
            parameters.set_possibleFormats(new MatOfInt(BarcodeFormat.DATA_MATRIX.ordinal()));
            parameters.set_rotateResultPoints(90);
            // (int) (640 * 0.15f) = 96, so the search rectangle spans x 96 to 544 at full height;
            // the code starts at x = 240, inside it.
            int border = (int) (width * 0.15f);
            parameters.set_subRect(new Rect(border, 0, width - 2 * border, height));
            List<Barcode> barcodes = Ish.readBarcodes(bgr, parameters);
            // Exactly one symbol must be found, carrying the encoded text.
            assertEquals(1, barcodes.size());
            assertEquals(text, barcodes.get(0).get_text());
        }
    }
}

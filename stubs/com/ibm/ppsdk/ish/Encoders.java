/*
 * Part of the replacement of the native photo-processing SDK (com.ibm.ppsdk): PNG files (OpenCV
 * for plain ones, own encoder for 1-bit and palette ones) and one-page PDF files (PDFBox) for
 * Ish's writers and rotations.
 */
package com.ibm.ppsdk.ish;

import com.ibm.ppsdk.core.Mat;
import com.ibm.ppsdk.core.MatOfByte;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Encoders {

    /** Pixels per inch of the page images in a PDF. */
    private static final float DPI = 150;
    private static final byte[] PNG_SIGNATURE = {(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'};

    private Encoders() {
    }

    // ---- PNG

    /** Grey, BGR (3 channels) or RGBA (4 channels) image as PNG. */
    static byte[] png(Mat image) {
        Mat bgr = new Mat();
        if (image.channels() == 4) {
            Imgproc.cvtColor(image, bgr, Imgproc.COLOR_RGBA2BGRA);
        } else {
            image.copyTo(bgr);
        }
        return imencode(bgr);
    }

    private static byte[] imencode(Mat bgr) {
        MatOfByte out = new MatOfByte();
        Imgcodecs.imencode(".png", bgr, out);
        return out.toArray();
    }

    static byte[] binaryPng(Mat image) {
        Mat grey = Ish.grey(image);
        int width = grey.cols();
        return encodePng(width, grey.rows(), 1, 0, null, packBits(Ish.pixels(grey), width, grey.rows(), 1));
    }

    /** pixels: palette indices; palette entries in RGB order, or BGR if bgr. */
    static byte[] indexedPng(int width, int height, byte[][] palette, int[] indices, boolean bgr) {
        byte[] plte = new byte[palette.length * 3];
        for (int k = 0; k < palette.length; k++) {
            for (int c = 0; c < 3; c++) plte[k * 3 + c] = palette[k][bgr ? 2 - c : c];
        }
        byte[] rows = new byte[height * (width + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) rows[y * (width + 1) + 1 + x] = (byte) indices[y * width + x];
        }
        return encodePng(width, height, 8, 3, plte, rows);
    }

    /**
     * Rows of 1-bit pixels (grey from 128 up is 1), each after lead bytes 0 (1 for the filter
     * byte of a PNG row, 0 for a PDF image).
     */
    private static byte[] packBits(byte[] grey, int width, int height, int lead) {
        int stride = (width + 7) / 8 + lead;
        byte[] rows = new byte[height * stride];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((grey[y * width + x] & 0xff) >= 128) rows[y * stride + lead + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return rows;
    }

    /** A PNG from filtered rows (filter byte 0 in front of each row). */
    private static byte[] encodePng(int width, int height, int bitDepth, int colourType, byte[] plte, byte[] rows) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(PNG_SIGNATURE);
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(width);
            ihdr.writeInt(height);
            ihdr.write(new byte[]{(byte) bitDepth, (byte) colourType, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            if (plte != null) {
                chunk(out, "PLTE", plte);
            }
            chunk(out, "IDAT", deflate(rows));
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /** The PNG turned clockwise by degrees (a multiple of 90), in its former colour type. */
    static byte[] rotatePng(byte[] png, int degrees) {
        Mat image = new Mat();
        Imgcodecs.imdecode(new MatOfByte(png), Imgcodecs.IMREAD_UNCHANGED).copyTo(image);
        int turns = ((degrees / 90) % 4 + 4) % 4;
        if (turns != 0) {
            Ish.rotateMat(image, turns == 1 ? 1 : turns == 2 ? 3 : 2);
        }
        int bitDepth = png[24];
        int colourType = png[25];
        if (colourType == 3) {
            Imgproc.cvtColor(image, image, Imgproc.COLOR_BGR2RGB);
            byte[][] palette = palette(png);
            return indexedPng(image.cols(), image.rows(), palette, Palette.indices(Ish.pixels(image), palette), false);
        }
        if (colourType == 0 && bitDepth == 1) {
            return binaryPng(image);
        }
        return imencode(image);
    }

    /** The PLTE entries of a PNG (RGB). */
    private static byte[][] palette(byte[] png) {
        int at = PNG_SIGNATURE.length;
        while (at + 8 <= png.length) {
            int length = (png[at] & 0xff) << 24 | (png[at + 1] & 0xff) << 16 | (png[at + 2] & 0xff) << 8 | (png[at + 3] & 0xff);
            if (new String(png, at + 4, 4, StandardCharsets.US_ASCII).equals("PLTE")) {
                byte[][] palette = new byte[length / 3][];
                for (int k = 0; k < palette.length; k++) {
                    palette[k] = new byte[]{png[at + 8 + k * 3], png[at + 9 + k * 3], png[at + 10 + k * 3]};
                }
                return palette;
            }
            at += length + 12;
        }
        throw new IllegalArgumentException("palette PNG without PLTE");
    }

    // ---- PDF

    /**
     * One page. Without photo: mask as a 1-bit image. Else: background (if any), then photo, seen
     * only where mask is set (if any).
     */
    static byte[] pdf(Mat background, Mat photo, Mat mask) {
        Mat size = photo != null ? photo : mask;
        float width = size.cols() * 72 / DPI;
        float height = size.rows() * 72 / DPI;
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(width, height));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                if (photo == null) {
                    Mat grey = Ish.grey(mask);
                    content.drawImage(image(document, packBits(Ish.pixels(grey), grey.cols(), grey.rows(), 0),
                            grey.cols(), grey.rows(), 1, PDDeviceGray.INSTANCE), 0, 0, width, height);
                } else {
                    if (background != null) {
                        content.drawImage(colourImage(document, background), 0, 0, width, height);
                    }
                    PDImageXObject foreground = colourImage(document, photo);
                    if (mask != null) {
                        Mat grey = Ish.grey(mask);
                        foreground.getCOSObject().setItem(COSName.SMASK,
                                image(document, Ish.pixels(grey), grey.cols(), grey.rows(), 8, PDDeviceGray.INSTANCE));
                    }
                    content.drawImage(foreground, 0, 0, width, height);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PDImageXObject colourImage(PDDocument document, Mat image) throws IOException {
        Mat rgb = Ish.threeChannels(image);
        if (Ish.isBgr(image)) {
            Imgproc.cvtColor(rgb, rgb, Imgproc.COLOR_BGR2RGB);
        }
        return image(document, Ish.pixels(rgb), rgb.cols(), rgb.rows(), 8, PDDeviceRGB.INSTANCE);
    }

    private static PDImageXObject image(PDDocument document, byte[] samples, int width, int height,
                                        int bitsPerComponent, PDColorSpace colourSpace) throws IOException {
        return new PDImageXObject(document, new ByteArrayInputStream(deflate(samples)), COSName.FLATE_DECODE,
                width, height, bitsPerComponent, colourSpace);
    }

    /** Adds degrees clockwise to the /Rotate of each page. */
    static byte[] rotatePdf(byte[] pdf, int degrees) {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            for (PDPage page : document.getPages()) {
                page.setRotation(((page.getRotation() + degrees) % 360 + 360) % 360);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

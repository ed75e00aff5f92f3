/*
 * Part of the replacement of the native photo-processing SDK (com.ibm.ppsdk): colour palettes by
 * k-means (OpenCV) for Ish's quantization and indexed PNG writer. Pixels are 3 bytes each.
 */
package com.ibm.ppsdk.ish;

import com.ibm.ppsdk.core.Mat;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.TermCriteria;

import java.util.LinkedHashSet;
import java.util.Set;

final class Palette {

    private static final int SAMPLES = 20000;

    private Palette() {
    }

    /** At most maxColors colours of the pixels where selected is not 0 (all pixels if null). */
    static byte[][] of(byte[] pixels, byte[] selected, int maxColors) {
        int count = 0;
        for (int i = 0; i < pixels.length / 3; i++) {
            if (selected == null || selected[i] != 0) count++;
        }
        if (count == 0) {
            return new byte[0][];
        }
        int step = Math.max(1, count / SAMPLES);
        Mat samples = new Mat((count + step - 1) / step, 3, CvType.CV_32F);
        float[] values = new float[samples.rows() * 3];
        int seen = 0;
        int taken = 0;
        for (int i = 0; i < pixels.length / 3 && taken < samples.rows(); i++) {
            if (selected != null && selected[i] == 0) continue;
            if (seen++ % step == 0) {
                for (int c = 0; c < 3; c++) values[taken * 3 + c] = pixels[i * 3 + c] & 0xff;
                taken++;
            }
        }
        samples.put(0, 0, values);
        Mat labels = new Mat();
        Mat centers = new Mat();
        Core.kmeans(samples, Math.min(maxColors, samples.rows()), labels,
                new TermCriteria(TermCriteria.EPS + TermCriteria.COUNT, 20, 1.0), 3, Core.KMEANS_PP_CENTERS, centers);
        float[] centre = new float[centers.rows() * 3];
        centers.get(0, 0, centre);
        Set<Integer> colours = new LinkedHashSet<>();
        for (int k = 0; k < centers.rows(); k++) {
            colours.add(Math.round(centre[k * 3]) << 16 | Math.round(centre[k * 3 + 1]) << 8 | Math.round(centre[k * 3 + 2]));
        }
        byte[][] palette = new byte[colours.size()][];
        int k = 0;
        for (int colour : colours) {
            palette[k++] = new byte[]{(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour};
        }
        return palette;
    }

    /** Each selected pixel takes its nearest palette colour, the others the colour others. */
    static void map(byte[] pixels, byte[] selected, byte[][] palette, byte[] others) {
        int[] nearest = indices(pixels, palette);
        for (int i = 0; i < nearest.length; i++) {
            byte[] colour = selected != null && selected[i] == 0 ? others : palette[nearest[i]];
            System.arraycopy(colour, 0, pixels, i * 3, 3);
        }
    }

    /** Index of the nearest palette colour for each pixel. */
    static int[] indices(byte[] pixels, byte[][] palette) {
        int[] result = new int[pixels.length / 3];
        for (int i = 0; i < result.length; i++) {
            int best = Integer.MAX_VALUE;
            for (int k = 0; k < palette.length; k++) {
                int d = 0;
                for (int c = 0; c < 3; c++) {
                    int diff = (pixels[i * 3 + c] & 0xff) - (palette[k][c] & 0xff);
                    d += diff * diff;
                }
                if (d < best) {
                    best = d;
                    result[i] = k;
                }
            }
        }
        return result;
    }

    /** The palette as a 1 x n three-channel image. */
    static Mat image(byte[][] palette) {
        Mat image = new Mat(1, Math.max(1, palette.length), CvType.CV_8UC3);
        for (int k = 0; k < palette.length; k++) {
            image.put(0, k, palette[k]);
        }
        return image;
    }

    /** The colours of a three-channel palette image. */
    static byte[][] entries(Mat colors) {
        byte[] pixels = Ish.pixels(colors);
        byte[][] palette = new byte[pixels.length / 3][];
        for (int k = 0; k < palette.length; k++) {
            palette[k] = new byte[]{pixels[k * 3], pixels[k * 3 + 1], pixels[k * 3 + 2]};
        }
        return palette;
    }
}

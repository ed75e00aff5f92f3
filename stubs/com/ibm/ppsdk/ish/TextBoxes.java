/*
 * Part of the replacement of the native photo-processing SDK (com.ibm.ppsdk): the text check of
 * Ish.hasText_ERFilter, own logic on OpenCV connected components. Its limits come from the three
 * classifier files (java.util.Properties XML) that the project ships as assets.
 */
package com.ibm.ppsdk.ish;

import com.ibm.ppsdk.core.Mat;

import org.opencv.core.CvType;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

final class TextBoxes {

    private TextBoxes() {
    }

    /** Number of character groups (words or lines) in the grey image. */
    static int count(Mat grey, Properties nm1, Properties nm2, Properties grouping) {
        double scale = Math.min(1, number(nm1, "maxSide") / Math.max(grey.rows(), grey.cols()));
        if (scale < 1) {
            Imgproc.resize(grey, grey, new Size(), scale, scale, Imgproc.INTER_AREA);
        }
        int block = Math.max(15, Math.min(grey.rows(), grey.cols()) / 20) | 1;
        Mat ink = new Mat();
        Imgproc.adaptiveThreshold(grey, ink, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV,
                block, number(nm1, "contrast"));
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        int n = Imgproc.connectedComponentsWithStats(ink, labels, stats, centroids, 8, CvType.CV_32S);
        int[] s = new int[n * 5];
        stats.get(0, 0, s);

        List<int[]> characters = new ArrayList<>();
        for (int i = 1; i < n; i++) {
            int w = s[i * 5 + 2];
            int h = s[i * 5 + 3];
            int area = s[i * 5 + 4];
            double height = h / (double) grey.rows();
            double aspect = w / (double) h;
            double fill = area / (double) (w * h);
            if (height >= number(nm1, "minHeight") && height <= number(nm1, "maxHeight")
                    && aspect >= number(nm1, "minAspect") && aspect <= number(nm1, "maxAspect")
                    && area >= number(nm1, "minArea")
                    && fill >= number(nm2, "minFill") && fill <= number(nm2, "maxFill")) {
                characters.add(new int[]{s[i * 5], s[i * 5 + 1], w, h});
            }
        }
        characters.sort((a, b) -> Integer.compare(a[0], b[0]));

        int[] group = new int[characters.size()];
        Arrays.setAll(group, i -> i);
        double heightRatio = number(grouping, "maxHeightRatio");
        double centreShift = number(grouping, "maxCentreShift");
        double gap = number(grouping, "maxGap");
        for (int i = 0; i < characters.size(); i++) {
            int[] a = characters.get(i);
            for (int j = i + 1; j < characters.size(); j++) {
                int[] b = characters.get(j);
                int tall = Math.max(a[3], b[3]);
                if (b[0] - (a[0] + a[2]) > gap * tall) break;
                if (tall <= heightRatio * Math.min(a[3], b[3])
                        && Math.abs((a[1] + a[3] / 2.0) - (b[1] + b[3] / 2.0)) <= centreShift * tall) {
                    group[root(group, j)] = root(group, i);
                }
            }
        }
        int[] members = new int[group.length];
        for (int i = 0; i < group.length; i++) members[root(group, i)]++;
        int boxes = 0;
        for (int size : members) {
            if (size >= number(grouping, "minCharacters")) boxes++;
        }
        return boxes;
    }

    private static int root(int[] group, int i) {
        while (group[i] != i) i = group[i] = group[group[i]];
        return i;
    }

    private static double number(Properties properties, String key) {
        return Double.parseDouble(properties.getProperty(key));
    }
}

/*
 * Checks two DSUiUtils helpers against worked values: the ratio for fitting a size to a maximum,
 * and point rotation by equivalent angles.
 */
package de.valvono.utils;

import static org.junit.Assert.assertEquals;

import de.valvono.ui.objects.Point;

import java.util.List;

import org.junit.Test;

public class DSUiUtilsTest {

    @Test
    public void scalesASquareImageDownToTheMaximumSize() {
        // For these arguments the ratio is 4096 / 5000 = 0.8192, checked to within 1e-9.
        assertEquals(0.8192, DSUiUtils.getRatioForAdjustedSizeToMaxSize(5000, 4096, 5000, 4096), 1e-9);
    }

    @Test
    public void turnsPointsByMinusNinetyDegreesAsByTwoHundredSeventy() {
        // a 400x200 image turned into a 200x400 one: its top-left corner ends bottom-left
        for (float angle : new float[]{270, -90}) {
            // Rotating (0, 0) with the points (200, 100) and (100, 200) must give (0, 400) to
            // within 0.01, for both 270 and -90.
            List<Point> turned = DSUiUtils.rotatePointList(List.of(new Point(0, 0)), new Point(200, 100), new Point(100, 200), angle);
            assertEquals(0, turned.get(0).getX(), 0.01);
            assertEquals(400, turned.get(0).getY(), 0.01);
        }
    }
}

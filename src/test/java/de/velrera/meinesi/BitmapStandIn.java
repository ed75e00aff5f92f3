package de.velrera.meinesi;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The bitmap stand-in of runs and tests: Robolectric's legacy bitmap, whose createBitmap through a matrix that is not
 * the identity gives a bitmap of the right size without pixels (all 0); this one draws the source through the matrix
 * into it, as Android does.
 */
@Implements(Bitmap.class)
public class BitmapStandIn extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        Bitmap bitmap = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        if (matrix == null || matrix.isIdentity()) {
            return bitmap;
        }
        BufferedImage from = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, x, y, width, height);
        from.setRGB(0, 0, width, height, pixels, 0, width);
        float[] m = new float[9];
        matrix.getValues(m);
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        BufferedImage to = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = to.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, filter
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        graphics.drawImage(from, new AffineTransform(m[0], m[3], m[1], m[4], m[2] - bounds.left, m[5] - bounds.top), null);
        graphics.dispose();
        bitmap.setPixels(to.getRGB(0, 0, to.getWidth(), to.getHeight(), null, 0, to.getWidth()), 0, to.getWidth(), 0, 0, to.getWidth(), to.getHeight());
        return bitmap;
    }
}

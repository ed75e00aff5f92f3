package de.velrera.meinesi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The bitmap decoder of runs and tests: Robolectric's legacy decoder, which makes a bitmap sampled by inSampleSize
 * as small as Android does but draws the picture into it unscaled, so that it holds only the picture's top-left part;
 * this one fills it with the whole picture, each pixel the average of its inSampleSize x inSampleSize block.
 */
@Implements(BitmapFactory.class)
public class BitmapFactoryStandIn extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeByteArray(data, offset, length, options);
        if (bitmap == null || options == null || options.inSampleSize <= 1) {
            return bitmap;
        }
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(data, offset, length));
        } catch (IOException e) {
            return bitmap;
        }
        if (picture == null) {
            return bitmap;
        }
        int sample = options.inSampleSize;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sums = new int[4];
                int count = 0;
                for (int dy = 0; dy < sample && y * sample + dy < picture.getHeight(); dy++) {
                    for (int dx = 0; dx < sample && x * sample + dx < picture.getWidth(); dx++, count++) {
                        int argb = picture.getRGB(x * sample + dx, y * sample + dy);
                        for (int channel = 0; channel < 4; channel++) {
                            sums[channel] += argb >>> (channel * 8) & 0xFF;
                        }
                    }
                }
                for (int channel = 0; channel < 4; channel++) {
                    pixels[y * width + x] |= sums[channel] / count << (channel * 8);
                }
            }
        }
        ShadowLegacyBitmap shadow = Shadow.extract(bitmap);
        boolean mutable = bitmap.isMutable();
        shadow.setMutable(true);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        shadow.setMutable(mutable);
        return bitmap;
    }
}

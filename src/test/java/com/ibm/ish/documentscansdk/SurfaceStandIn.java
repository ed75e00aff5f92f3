/*
 * Gives Robolectric a SurfaceView whose holder reports a ready surface, so code that draws into a
 * SurfaceView can run in tests. When a test lists this shadow, getHolder on each SurfaceView
 * returns this shadow's holder, which returns the same Surface on every call and a new canvas on
 * each lock.
 */
package com.ibm.ish.documentscansdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface exists, as Android creates it: a valid Surface, and a canvas on a
 * bitmap of the view's size to draw into.
 */
@Implements(SurfaceView.class)
public class SurfaceStandIn extends ShadowSurfaceView {

    /**
     * Robolectric injects the real SurfaceView this shadow stands for; its size sets the canvas
     * size.
     */
    @RealObject
    SurfaceView view;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Math.max keeps a width or height of 0, as before layout, at 1 px, because
            // createBitmap rejects empty sizes.
            return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}

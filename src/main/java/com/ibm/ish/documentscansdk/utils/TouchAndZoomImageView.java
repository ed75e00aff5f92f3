/*
 * Pinch gestures go through the ScaleGestureDetector, which scales a private matrix around the
 * pinch focus and tracks the total scale. Single-finger moves translate the same matrix while
 * zoomed. applyZoom either installs that matrix or, at 1x, falls back to fit-center.
 */
package com.ibm.ish.documentscansdk.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch (1x to 4x) and pans with one finger while zoomed.
 */
public class TouchAndZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchAndZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so scale stays between 1 and 4. At scale 3 a pinch factor
                // of 2 becomes 4/3, about 1.33. At scale 1.2 a factor of 0.5 becomes 1/1.2, about
                // 0.83.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                if (getScaleType() != ScaleType.MATRIX) {
                    // The zoom starts from the fitted image.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            last.set(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When one finger lifts, the remaining finger becomes the pan origin so the next move
            // doesn't jump. If index 0 lifts, index 1 is kept; otherwise index 0 is kept.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            last.set(event.getX(keep), event.getY(keep));
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            last.set(event.getX(), event.getY());
            applyZoom();
        }
        return true;
    }

    private void applyZoom() {
        // Back at 1x the fit-center type is restored, so the next pinch copies the freshly fitted
        // image matrix again in onScale.
        if (scale <= 1f) {
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setImageMatrix(zoomMatrix);
        }
    }
}

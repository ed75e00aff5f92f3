package com.ibm.ish.documentscansdk.foto.views.focus;

import android.os.CountDownTimer;

/**
 * A class that is used to create animation for focus cirlce indicator.
 */
class FocusCircleAnimator {

    /**
     * On scale up animation we should resize the circle max size to this value multiplied with initial Dimension
     */
    private static final int SCALE_UP_MAX_DIMENSION_MULTIPLIER = 2;

    /**
     * On scale down animation we resize the circle min size to this value multiplied with initial Dimension
     */
    private static final int SCALE_DOWN_MIN_DIMENSION_MULTIPLIER = 2;

    /**
     * How frequently should we update the circle size to create a smooth animation
     */
    private static final int ANIMATION_UPDATE_FREQUENCY_IN_MS = 10;

    /**
     * Animation duration
     */
    private static final int ANIMATION_DURATION_IN_MS = 400;

    /**
     * Focus circle indicator the should be modified
     */
    private FocusCircleIndicator circle;

    /**
     * Custom drawing view
     */
    private FocusIndicatorDrawingManager drawingManager;

    /**
     * This circle initial radius. This is not going to change.
     */
    private int initialRadius;

    /**
     * One animator runs a single grow-then-shrink pulse on the circle it is given.
     */
    FocusCircleAnimator(FocusCircleIndicator circle, FocusIndicatorDrawingManager drawingManager) {
        this.circle = circle;
        this.drawingManager = drawingManager;
        // Taken once, before any step changes the circle, so every step is computed from the
        // starting size.
        initialRadius = circle.getRadius();
    }

    void startAnimation() {
        new CountDownTimer(ANIMATION_DURATION_IN_MS, ANIMATION_UPDATE_FREQUENCY_IN_MS) {

            @Override
            public void onTick(long l) {
                // l is the time left. The first half of the run, with more than 200 ms left, grows
                // the circle, and the second half shrinks it, so the radius ends near where it
                // started.
                if (l <= ANIMATION_DURATION_IN_MS / 2) {
                    updateDimensionsForScaleDownAnimation();
                } else {
                    updateDimensionsForScaleUpAnimation();
                }

                drawingManager.invalidate();
            }

            @Override
            public void onFinish() {
                // Removal itself is delayed inside the drawing manager, so the last frame stays
                // visible briefly.
                drawingManager.removeDrawingSurfaceFromView();
            }
        }.start();
    }

    private void updateDimensionsForScaleUpAnimation() {
        circle.setRadius(circle.getRadius() + computeAnimationScaleUpStep());
    }

    private void updateDimensionsForScaleDownAnimation() {
        circle.setRadius(circle.getRadius() - computeAnimationScaleDownStep());
    }

    private int computeAnimationScaleUpStep() {
        // Spreads the growth over 400 / 10 = 40 ticks. With initialRadius 90 px the step is (180 -
        // 90) / 40 = 2 px after integer division. Any radius under 40 px gives a step of 0, so the
        // circle does not change.
        return (initialRadius * SCALE_UP_MAX_DIMENSION_MULTIPLIER - initialRadius) / (ANIMATION_DURATION_IN_MS / ANIMATION_UPDATE_FREQUENCY_IN_MS);
    }

    private int computeAnimationScaleDownStep() {
        // With both multipliers at 2, this equals the scale-up step, so the shrink undoes the
        // growth.
        return (initialRadius * SCALE_DOWN_MIN_DIMENSION_MULTIPLIER - initialRadius) / (ANIMATION_DURATION_IN_MS / ANIMATION_UPDATE_FREQUENCY_IN_MS);
    }
}

package com.ibm.ish.documentscansdk.foto.views.focus;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ibm.ish.documentscansdk.R;

/**
 * A custom view to draw different animations behaviours for focus indicator
 */
public class FocusIndicatorDrawingManager extends View {
    /**
     * Activity context
     */
    private Activity activity;

    /**
     * layout
     */
    private FrameLayout photoLayout;

    /**
     * For drawing circles on canvas we are going to use paint
     */
    private Paint paint;

    /**
     * Flag used to see if we have a touch or not
     */
    private boolean haveTouch = false;

    /**
     * Check if animation is finished
     */
    private boolean onTouchEnabled = true;

    /**
     * Cirlce indicator that must be drawn
     */
    private FocusCircleIndicator circle;

    /**
     * Circle animator
     */
    private FocusCircleAnimator animator = null;

    /**
     * Constructor for detecting touch positions
     *
     * @param activity    activity calling this
     * @param photoLayout layout
     */
    public FocusIndicatorDrawingManager(final Activity activity, final FrameLayout photoLayout) {
        // The view is created detached and is only added to photoLayout while a focus circle is
        // shown.
        super(activity);
        this.activity = activity;
        this.photoLayout = photoLayout;
        setupItems();
    }

    /**
     * Define the requirements (paint, haveTouch, and circle) to build the shapes.
     */
    private void setupItems() {
        definePaint();
        circle = new FocusCircleIndicator();
        haveTouch = false;
    }

    /**
     * Define the paint properties.
     */
    private void definePaint() {
        paint = new Paint();
        // Draws an outline only, with a 2 dp stroke, so the preview stays visible inside the
        // circle.
        paint.setColor(ContextCompat.getColor(activity, R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Scale the strokeWidth
        paint.setStrokeWidth(convertDpToPixels(2f, activity));
    }

    /**
     * Define the circle properties
     *
     * @param p Point
     */
    private void defineCircle(Point p) {
        circle.setX(p.x);
        circle.setY(p.y);
        // The radius is reset to 30 dp on every touch, so a new pulse never starts from a previous
        // animated size.
        circle.setRadius(convertDpToPixels(30f, activity));
    }

    /**
     * Method used to convert the units. Using this method you can convert between Density-independent Pixels dp to Pixels px.
     *
     * @param dp       dp value
     * @param activity activiti context
     * @return the dp value converted to px
     */
    public int convertDpToPixels(float dp, Activity activity) {
        // The result is truncated to an int. For example, 30 dp at density 3.0 gives 90 px, and 2
        // dp at density 1.5 gives 3 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * To set haveTouch cariable
     *
     * @param haveTouch value to set
     * @param p         Point
     */
    public void setHaveTouch(boolean haveTouch, Point p) {
        this.haveTouch = haveTouch;
        // The circle is defined before the animator is created, because the animator reads the
        // radius in its constructor.
        defineCircle(p);

        // add drawing surface to view
        addDrawingSurfaceToView();

        // A new animator is created on every touch, taking the radius just set as its initial
        // size.
        animator = new FocusCircleAnimator(this.circle, this);

        performAnimation();

        invalidate();
    }

    /**
     * To perform animation
     */
    public void performAnimation() {
        animator.startAnimation();
    }

    /**
     * To add drawing surface to the given view
     */
    private void addDrawingSurfaceToView() {
        // addView requires that this view has no parent. A second touch before the delayed removal
        // has run would try to add it again.
        photoLayout.addView(this);
    }

    /**
     * To remove drawing surface from view, this hides the indciator
     */
    public void removeDrawingSurfaceFromView() {
        // Handler() posts to the looper of the calling thread. The 800 ms delay keeps the final
        // circle on screen after the animation ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                photoLayout.removeView(FocusIndicatorDrawingManager.this);
                FocusIndicatorDrawingManager.this.invalidate();
                // Touch is enabled again only once the view is removed. Nothing in this class sets
                // the flag to false; that is done through setOnTouchEnabled.
                onTouchEnabled = true;
            }
        }, 800);
    }

    /**
     * Draw the circle (rectangles are not included here)
     *
     * @param canvas Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Until setHaveTouch passes true, nothing is drawn.
        if (haveTouch) {
            canvas.drawCircle(circle.getX(), circle.getY(), circle.getRadius(), paint);
        }
    }

    public boolean isOnTouchEnabled() {
        return onTouchEnabled;
    }

    public void setOnTouchEnabled(boolean onTouchEnabled) {
        this.onTouchEnabled = onTouchEnabled;
    }
}

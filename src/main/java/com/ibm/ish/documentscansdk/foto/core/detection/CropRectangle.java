package com.ibm.ish.documentscansdk.foto.core.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.foto.core.helpers.ResolutionCalculation;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a quadrilateral area on the screen.
 * It shows a border and a grid for document positioning.
 */
@SuppressWarnings("ALL")
public class CropRectangle {
    /**
     * Corner order is a top-left, b top-right, c bottom-right, d bottom-left, as laid out in
     * setCropRectangleDefaultPosition.
     */
    public Point a;
    public Point b;
    public Point c;
    public Point d;
    List<Point> mDetectedCorners;
    int mImageViewWidth;
    int mImageViewHeight;
    int mRotation;
    Bitmap mBitmap;
    Path mPath = new Path();
    Path backgroundPath = new Path();
    Paint mPaint;
    Paint messagesBackgroundPaint;
    Paint gridsPaint;
    Paint backgroundPaint;
    TextPaint mPaintText;
    List<Point> pointsList = new ArrayList<>();
    int mOffset;
    /**
     * Static fields are shared by all instances. Constructing a new rectangle overwrites the
     * sample size and the intersection point used by any other instance.
     */
    static int mSampleSize;
    static Point intersection;
    private int mImageSampleSize;
    Rect mBoundingRect;
    Context mContext;
    boolean isDefault;

    /**
     * Constructor of crop rectangle
     * @param context Application context
     * @param bitmap Bitmap
     * @param detectedCorners List of corners detected
     * @param imageViewWidth Width of image displayed
     * @param imageViewHeight Height of image displayed
     * @param mSampleSize Sample size of image displayed
     * @param rotation Image rotation
     */
    public CropRectangle(Context context, Bitmap bitmap, List<Point> detectedCorners,
                         int imageViewWidth, int imageViewHeight, int mSampleSize,
                         int rotation) {

        // The order matters: the mapping reads the bitmap and view sizes stored here, the points
        // must exist before they are positioned, and the grid points need the final corners.
        initializeObjects(context, bitmap, detectedCorners, imageViewWidth, imageViewHeight,
                mSampleSize,
                rotation);
        initializePoints();
        // Offset is 8% of the view width, e.g. 1080 px wide gives 86.
        mOffset = (mImageViewWidth * 8) / 100;
        mapCropRectangleToScreen();
        setRectanglePaint();
        setBackgroundPathPaint();
        preparePointsForDrawing();
    }

    /**
     * Initializes common object used in the calculation from the constructor
     * @param context Application context
     * @param bitmap Bitmap
     * @param detectedCorners List of corners detected
     * @param imageViewWidth Width of image displayed
     * @param imageViewHeight Height of image displayed
     * @param sampleSize Sample size of image displayed
     * @param rotation Image rotation
     */
    private void initializeObjects(Context context, Bitmap bitmap, List<Point> detectedCorners, int imageViewWidth,
                                   int imageViewHeight, int sampleSize, int rotation) {
        mContext = context;
        mImageViewHeight = imageViewHeight;
        mImageViewWidth = imageViewWidth;
        mSampleSize = sampleSize;
        mImageSampleSize = sampleSize;
        mRotation = rotation;
        mBitmap = bitmap;
        mDetectedCorners = detectedCorners;
    }

    /**
     * Method used for initializing points and intersection object used in {@link CropRectangle}
     */
    private void initializePoints() {
        a = new Point();
        b = new Point();
        c = new Point();
        d = new Point();
        intersection = new Point(0, 0);
    }

    /**
     * Method for mapping coordinates into view
     */
    private void mapCropRectangleToScreen() {
        // The ResolutionCalculation singleton must be initialised before the margin and factor
        // getters are used, and it is destroyed right after. Those getters are only valid between
        // the two calls.
        ResolutionCalculation.getInstance().init(mImageViewWidth, mImageViewHeight, mBitmap.getWidth(), mBitmap.getHeight());
        calculateBoundingRect(mImageViewHeight, mImageViewWidth, getMarginType(), getMarginSize());
        // Detected corners are first scaled to display size, then shifted by the margin. With null
        // corners the default layout is used.
        if (mDetectedCorners != null) {
            mDetectedCorners = PointsMapping.getInstance().mapPointsResizedToDisplay(mDetectedCorners,
                    getFactorSize());
            mDetectedCorners = PointsMapping.getInstance().addMargin(mDetectedCorners, getMarginType(),
                    getMarginSize());
            setCropRectanglePosition(mDetectedCorners);
        } else {
            setCropRectangleDefaultPosition();
        }
        ResolutionCalculation.getInstance().destroy();
    }

    /**
     * Sets the coordinates points for {@link CropRectangle}
     * @param coordinates List of corners
     */
    public void setCropRectanglePosition(List<Point> coordinates) {
        // Needs at least four points in a, b, c, d order. Only the coordinates are copied, so
        // later changes to the list do not move the corners.
        a.x = coordinates.get(0).x;
        a.y = coordinates.get(0).y;

        b.x = coordinates.get(1).x;
        b.y = coordinates.get(1).y;

        c.x = coordinates.get(2).x;
        c.y = coordinates.get(2).y;

        d.x = coordinates.get(3).x;
        d.y = coordinates.get(3).y;

        isDefault = false;
    }

    /**
     * Sets the x and y point of a single corner
     * @param corner Corner to update
     * @param x New x coordinate
     * @param y New y coordinate
     */
    public void setCropRectanglePoint(int corner, int x, int y) {
        // An index outside 0..3 is ignored. isDefault is left unchanged.
        switch (corner) {
            case 0:
                a.x = x;
                a.y = y;
                break;
            case 1:
                b.x = x;
                b.y = y;
                break;
            case 2:
                c.x = x;
                c.y = y;
                break;
            case 3:
                d.x = x;
                d.y = y;
                break;
        }
    }

    /**
     * Sets the corners in a default position in case no corners were detected
     */
    public void setCropRectangleDefaultPosition() {
        Point screenSize = screenMetricsCalculation();
        // 60 dp is removed from the screen height first. For example, 1080x1920 at density 3 gives
        // a height of 1740, so a = (108, 174) and c = (972, 1270).
        screenSize.y = screenSize.y - (int) dipToPixels(mContext);

        a.x = (int) (screenSize.x * 0.1);
        a.y = (int) (screenSize.y * 0.1);

        b.x = (int) (screenSize.x * 0.9);
        b.y = (int) (screenSize.y * 0.1);

        c.x = (int) (screenSize.x * 0.9);
        c.y = (int) (screenSize.y * 0.73);

        d.x = (int) (screenSize.x * 0.1);
        d.y = (int) (screenSize.y * 0.73);

        isDefault = true;
    }

    /**
     * Uses the full display size, not the image view size.
     */
    public Point screenMetricsCalculation() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) (mContext).getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Detects if two segments are intersecting, judged by the x coordinate of their intersection
     * @param lineOnePointA First line point A
     * @param lineTwoPointA Second line point A
     * @param lineOnePointB First line point B
     * @param lineTwoPointB Second line point B
     * @return If the intersection lies strictly inside both segments
     */
    public boolean intersection(Point lineOnePointA, Point lineTwoPointA, Point lineOnePointB, Point lineTwoPointB) {
        // Only the x coordinate of the intersection of the two infinite lines is computed, and the
        // result is written to the shared static point.
        double x = (lineOnePointA.x * lineOnePointB.y - lineOnePointA.y * lineOnePointB.x) * 1.0 * (lineTwoPointA.x - lineTwoPointB.x) - (lineOnePointA.x - lineOnePointB.x) * 1.0 * (lineTwoPointA.x * lineTwoPointB.y - lineTwoPointA.y * lineTwoPointB.x);
        // For parallel lines the divisor is 0, so x becomes infinite or NaN. The int cast then
        // gives Integer.MAX_VALUE/MIN_VALUE or 0.
        x /= (lineOnePointA.x - lineOnePointB.x) * (lineTwoPointA.y - lineTwoPointB.y) - (lineOnePointA.y - lineOnePointB.y) * (lineTwoPointA.x - lineTwoPointB.x);

        intersection.x = (int) x;

        // The comparisons are strict. An intersection exactly at an endpoint, or a segment whose
        // two x values are equal, returns false.
        if (((lineOnePointA.x < intersection.x && intersection.x < lineOnePointB.x) || (lineOnePointA.x > intersection.x && intersection.x > lineOnePointB.x)) && ((lineTwoPointA.x < intersection.x && intersection.x < lineTwoPointB.x) || (lineTwoPointA.x > intersection.x && intersection.x > lineTwoPointB.x))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the corners from the view back to the stored image with the right scale factor
     * @return Returns the edge vertices.
     */
    public List<Point> getModifiedPoints() {
        // The list holds the corner objects themselves. The steps mirror mapCropRectangleToScreen
        // in reverse: remove the margin, then scale back to the stored image using the sample
        // size.
        List<Point> modifiedPointsList = setPointsIntoArrayList(new ArrayList<Point>());
        ResolutionCalculation.getInstance().init(mImageViewWidth, mImageViewHeight, mBitmap.getWidth(), mBitmap.getHeight());
        modifiedPointsList = PointsMapping.getInstance().subtractMargin(modifiedPointsList, getMarginType(),
                getMarginSize());
        modifiedPointsList = PointsMapping.getInstance().mapPointDisplayedToStored(modifiedPointsList,
                ResolutionCalculation.getInstance().getFactorSize(), mImageSampleSize);
        ResolutionCalculation.getInstance().destroy();
        return modifiedPointsList;
    }

    private List<Point> setPointsIntoArrayList(List<Point> points) {
        points.add(a);
        points.add(b);
        points.add(c);
        points.add(d);
        return points;
    }

    private int getMarginType() {
        return ResolutionCalculation.getInstance().getMarginType();
    }

    private int getMarginSize() {
        return (int) ResolutionCalculation.getInstance().getMarginSize();
    }

    private float getFactorSize() {
        return ResolutionCalculation.getInstance().getFactorSize();
    }

    /**
     * Defines the path of {@link CropRectangle} starting from the four corners
     * @param topLeft Top left of the quadrangle
     * @param topRight Top right of the quadrangle
     * @param bottomRight Bottom right of the quadrangle
     * @param bottomLeft Bottom left of the quadrangle
     */
    public void defineRectanglePath(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        mPath.reset();
        mPath.moveTo(topLeft.x, topLeft.y);
        mPath.lineTo(topLeft.x, topLeft.y);
        mPath.lineTo(topRight.x, topRight.y);
        mPath.lineTo(bottomRight.x, bottomRight.y);
        mPath.lineTo(bottomLeft.x, bottomLeft.y);
        mPath.close();
    }

    /**
     * Prepares orientation grid
     */
    public void prepareOrientationGrids() {
        preparePointsForDrawing();
        setOrientationGridPaint();
    }

    /**
     * Gets the points and prepare them for drawing on screen
     */
    private void preparePointsForDrawing() {
        pointsList.clear();
        // Produces 8 points; each consecutive pair is one grid line. The first two pairs mark
        // thirds along the top and bottom edges (vertical lines). The last two mark thirds along
        // the left and right edges (horizontal lines).
        addPointsToList(a, b, d, c);
        addPointsToList(b, a, c, d);
        addPointsToList(a, d, b, c);
        addPointsToList(d, a, c, b);
    }

    /**
     * Adds points to the lines
     * @param topLeft Top left
     * @param topRight Top right
     * @param bottomLeft Bottom left
     * @param bottomRight Bottom right
     */
    private void addPointsToList(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight) {
        pointsList.add(calculateInterestPoint(topLeft, topRight, 33.33));
        pointsList.add(calculateInterestPoint(bottomLeft, bottomRight, 33.33));
    }

    /**
     * Sets paint for orientation grid
     */
    private void setOrientationGridPaint() {
        gridsPaint = new Paint();
        gridsPaint.setColor(ContextCompat.getColor(mContext, R.color.scan_grid_color));
        gridsPaint.setStyle(Paint.Style.STROKE);
        gridsPaint.setAntiAlias(true);
        setPaintStrokeWidth(gridsPaint, 1.0F);
        gridsPaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F, 5.0F, 5.0F}, 0.0F));
    }

    /**
     * Sets the background path contained between the border and the view
     */
    public void setBackgroundPath() {

        backgroundPath.reset();
        backgroundPath.moveTo(a.x, a.y);
        backgroundPath.lineTo(a.x, a.y);
        backgroundPath.lineTo(b.x, b.y);
        backgroundPath.lineTo(c.x, c.y);
        backgroundPath.lineTo(d.x, d.y);


        // Inverse fill shades everything outside the quadrilateral. Filling treats the open
        // contour as closed.
        backgroundPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    /**
     * Sets the background path paint
     */
    public void setBackgroundPathPaint() {
        backgroundPaint = new Paint();
        // 0x85 alpha is about 52% opaque black.
        backgroundPaint.setColor(Color.parseColor("#85000000"));
    }

    /**
     * Calculates the point between two given points at a given percentage of their distance
     * @param from The point we start moving from
     * @param to The point we direct to
     * @param percentageOfDistance The percentage of the distance we want to consider for the offset
     * @return The calculated point
     */
    private Point calculateInterestPoint(Point from, Point to, double percentageOfDistance) {
        double vectorLength = Math.sqrt(Math.pow(to.x - from.x, 2) + Math.pow(to.y - from.y, 2));
        // alpha always equals percentageOfDistance / 100, e.g. 33.33 gives 0.3333. If from equals
        // to, the length is 0 and alpha is NaN, so the cast yields (0, 0).
        double offset = (percentageOfDistance * vectorLength) / 100; //Distance offset

        // alpha ratio
        double alpha = offset / vectorLength;

        double new_x = to.x * alpha + from.x * (1.0 - alpha);
        double new_y = alpha * to.y + (1.0 - alpha) * from.y;

        return new Point((int) new_x, (int) new_y);
    }

    private void setRectanglePaint() {
        setBorderPaint();
        setDisplayedMessagePaint(getTextSize());
        setDisplayedMessageBackgroundPaint(getCustomerColor());

    }

    /**
     *  Sets Border Paint
     */
    private void setBorderPaint() {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.scan_grid_color));
        setPaintStrokeWidth(mPaint, 2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setPathEffect(new CornerPathEffect(5));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void setPaintStrokeWidth(Paint paint, float DipValue) {
        // Converts dp to px, rounded to the nearest pixel. For example, 2 dp at density 2.75 gives
        // (int)(5.5 + 0.5) = 6.
        paint.setStrokeWidth((int) (DipValue * mContext.getResources().getDisplayMetrics().density + 0.5f));
    }

    private void setDisplayedMessagePaint(int textSize) {
        mPaintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setTextSize(textSize);
        mPaintText.setTextAlign(Paint.Align.LEFT);
        mPaintText.setColor(ContextCompat.getColor(mContext, R.color.scan_doc_message_text_color));
    }

    private void setDisplayedMessageBackgroundPaint(int backgroundColor) {
        messagesBackgroundPaint = new Paint();
        messagesBackgroundPaint.setColor(backgroundColor);
        messagesBackgroundPaint.setFilterBitmap(true);
    }

    private int getTextSize() {
        // 5% of the screen width scaled by the user font scale, e.g. 1080 * 0.05 * 1.0 = 54 px.
        return (int) (screenMetricsCalculation().x * 0.05 * mContext.getResources().getConfiguration().fontScale);
    }

    private int getCustomerColor() {
        return ContextCompat.getColor(mContext, R.color.scan_doc_message_background);
    }

    public float dipToPixels(Context mContext) {
        // Always converts a fixed 60 dp. The parameter only supplies the display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Calculates the rect bounded by the image on the display.
     * @param viewHeight the height of the view on the display
     * @param viewWidth the width of the view on the display
     * @param margin margin applied to the picture
     * @param marginSize margin size applied to the margin type
     */
    private void calculateBoundingRect(int viewHeight, int viewWidth, int margin, int marginSize) {
        mBoundingRect = new Rect();

        // Margin type 0 puts marginSize at the top and bottom; any other value puts it left and
        // right. For example, height 1920 with margin 120 gives top 120 and bottom 1800.
        if (margin == 0) {
            mBoundingRect.set(0, marginSize, viewWidth, viewHeight - marginSize);
        } else {
            mBoundingRect.set(marginSize, 0, viewWidth - marginSize, viewHeight);
        }
    }

    public Rect getBoundingRect() {
        return mBoundingRect;
    }

    /**
     * Sets whether the crop rectangle is in its default position
     * @param isDefault True if the corners were not detected
     */
    public void setDefaultBoolean(Boolean isDefault) {
        // Unboxing a null argument throws NullPointerException.
        this.isDefault = isDefault;
    }
}

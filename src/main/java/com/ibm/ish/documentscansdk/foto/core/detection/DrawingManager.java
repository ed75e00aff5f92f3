/*
 * Renders the document-cropping screen on a transparent SurfaceView and turns touches into corner
 * moves. The constructor builds a CropRectangle and a MagnifyingGlass from the input bitmap, keeps
 * the rectangle's four corner Points, and records a square touch area per corner in mList, indexed
 * by corner ID. Each full redraw locks the surface canvas, runs drawUIElements and posts the
 * result. This happens once in surfaceCreated, then on corner drags, on finger lift and when the
 * default-rectangle message is dismissed. Until the first touch, surfaceCreated may also show four
 * fading arrow ImageViews on mArrowLayout, and any touch-down removes them.
 */
package com.ibm.ish.documentscansdk.foto.core.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.core.helpers.ResolutionCalculation;

import java.util.ArrayList;
import java.util.List;

/**
 This class manages everything that is drawn on the screen, from the invoice image to every elements of the Cropper Interface.
 */


public class DrawingManager extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Callback run from ACTION_DOWN while the crop rectangle is still in its default state, right
     * after the default message has been dismissed.
     */
    public interface INoLongerDefault{

        void onNoLongerDefault();
    }
    
    private Context mContext;
    
    private SurfaceHolder mHolder;
    /**
     * Replaced by the surface's locked canvas before each redraw, so the draw helpers only work
     * between lockCanvas and unlockCanvasAndPost.
     */
    private Canvas mCanvas;
    /**
     * Touch area of the corner last tested or moved; drawCircleIndicatorsOverCorners reads it to
     * pick which circle to enlarge while a finger is down.
     */
    private Rect rectAux;
    public CropRectangle cropRectangle;
    public MagnifyingGlass magnifyingGlass;
    /**
     * Corner touch areas in ID order 0..3 (top-left, top-right, bottom-right, bottom-left);
     * onTouchEvent uses the ID as the list index, so order and ID must match.
     */
    private List<PointsDef> mList;
    private Path magnifyingGlassPath;
    /**
     * True between ACTION_DOWN and ACTION_UP, and dims the corner circles during that time.
     */
    private boolean actionDown = false;
    /**
     * True when the constructor received a null points list, and cleared once the default message
     * is dismissed.
     */
    private boolean isDefaultRectangle;
    
    /**
     * Set when a touch-down lands in a corner area and cleared on ACTION_UP; the magnifying glass
     * is drawn only while it is true.
     */
    public boolean zooming = false;
    /**
     * ID, and mList index, of the dragged corner, or -1 when the touch-down hit no corner area.
     */
    private int cornerID = -1;
    
    /**
     * These hold the same Point objects as cropRectangle.a to d, not copies.
     */
    private Point topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner;
    private INoLongerDefault noLongerDefaultListener;

    /**
     * Container for the hint arrow views, supplied by the caller and emptied on each touch-down.
     */
    private RelativeLayout mArrowLayout;
    /**
     * Sets none of the crop state; the drawing and touch code reads cropRectangle, magnifyingGlass
     * and mList, which only the other constructor creates.
     */
    public DrawingManager(Context context) {
        super(context);
    }
    
    /**
     * initializeObjects must run first, because defineRectanglePath and
     * defineTouchAreasForRectangleCorners read cropRectangle and the corner fields it sets.
     * Drawing waits for surfaceCreated, which the callback registered here triggers.
     */
    public DrawingManager(Context context, Bitmap input, List<Point> points, ImageView imageView,
                          int scanWidth, int scanHeight, RelativeLayout mArrowLayout) {
        super(context);
        
        initializeObjects(context, imageView, mArrowLayout, input, points, scanWidth, scanHeight);
        
        setCallbacks();
        
        checkIfInvoiceWasDetected(points);
        
        defineRectanglePath();
        
        defineTouchAreasForRectangleCorners(topLeftCorner, topRightCorner, bottomRightCorner,
                bottomLeftCorner);
    }
    
    /**
     * The crop rectangle is sized from the ImageView's current width and height, which are 0
     * before layout. The same input bitmap is passed to both CropRectangle and MagnifyingGlass.
     */
    private void initializeObjects(Context context, ImageView imageView, RelativeLayout mArrowLayout,
                                   Bitmap input, List<Point> points, int scanWidth, int scanHeight) {
        this.mArrowLayout = mArrowLayout;
        mContext = context;
        
        magnifyingGlassPath = new Path();
        
        mCanvas = new Canvas();
        cropRectangle = new CropRectangle(context, input, points,
                imageView.getWidth(), imageView.getHeight(), scanWidth, scanHeight);
        
        magnifyingGlass = new MagnifyingGlass(context, input);
        
        mBoundingRect = cropRectangle.getBoundingRect();
        
        mList = new ArrayList<>();
        
        topLeftCorner = cropRectangle.a;
        topRightCorner = cropRectangle.b;
        bottomRightCorner = cropRectangle.c;
        bottomLeftCorner = cropRectangle.d;
        
    }
    
    private void setCallbacks() {
        getHolder().addCallback(this);
    }
    
    /**
     * A null points list marks the rectangle as default; any non-null list, even an empty one,
     * does not.
     */
    private void checkIfInvoiceWasDetected(List<Point> points) {
        if (points == null) {
            
            setIsDefaultRectangle(true);
            
        } else {
            setIsDefaultRectangle(false);
        }
    }
    
    /**
     * Moves the point from cropRectangle.screenMetricsCalculation up by
     * cropRectangle.dipToPixels(mContext) pixels, changing that returned point in place. Only its
     * x ends up shaping the message box.
     */
    private Point calculateScreenMiddlePoint() {
        
        Point screenMiddlePoint = cropRectangle.screenMetricsCalculation();
        
        screenMiddlePoint.y -= cropRectangle.dipToPixels(mContext);
        
        return screenMiddlePoint;
    }
    
    private void drawImageOnScreen(Rect newRect) {
        mCanvas.drawBitmap(magnifyingGlass.bitmap, null, newRect, null);
    }

    /**
     * Paints one complete frame onto mCanvas, which the caller must have locked. Layer order
     * matters: the bitmap comes first, then the shade outside the crop outline, the outline
     * itself, the corner circles, the grid lines and the default message. The magnifying glass
     * goes last because its clip and translation are never undone on this canvas. The same newRect
     * places both the full image and the glass's copy, so the glass lines up with the image
     * underneath.
     */
    private void drawUIElements() {
        mCanvas.save();

        mCanvas.restore();

        // Area of the canvas that receives the bitmap, computed from canvas and bitmap sizes with
        // height passed before width.
        Rect newRect = ResolutionCalculation.getInstance().calculateScreenContainer(
                mCanvas.getHeight(), mCanvas.getWidth(), magnifyingGlass.bitmap.getHeight(),
                magnifyingGlass.bitmap.getWidth());
        
        drawImageOnScreen(newRect);
        
        defineOutsideRectangleRegionPath();
        
        drawOutsideRectangleRegion();
        
        // The outline path is rebuilt from the current corners on every frame, so a drag shows up
        // without extra bookkeeping.
        defineRectanglePath();
        
        drawRectangle();
        
        drawCircleIndicators();

        prepareOrientationGrids();
        
        drawOrientationGrids();
        
        shouldDisplayDefaultMessage(calculateScreenMiddlePoint());
        
        // Path.addCircle accumulates, so clearing the path here stops circles from earlier frames
        // from piling up in the glass clip.
        resetMagnifyingGlassPath();
        
        drawMagnifyingGlass(newRect);
    }
    
    private void defineRectanglePath() {
        cropRectangle.defineRectanglePath(topLeftCorner, topRightCorner, bottomRightCorner,
                bottomLeftCorner);
    }
    
    /**
     * Builds a square of side 2 * mOffset centred on each corner. For example, with mOffset 40 a
     * corner at (100, 200) gets the area (60, 160)-(140, 240). Called once from the constructor;
     * another call would append four more entries and break the index-equals-ID rule.
     */
    private void defineTouchAreasForRectangleCorners(Point topLeftPoint, Point topRightPoint,
                                                     Point bottomRightPoint, Point bottomLeftPoint) {
        
        Rect rectTopLeft = new Rect();
        Rect rectBottomLeft = new Rect();
        Rect rectBottomRight = new Rect();
        Rect rectTopRight = new Rect();
        
        rectBottomRight.set(bottomRightPoint.x - cropRectangle.mOffset,
                            bottomRightPoint.y - cropRectangle.mOffset,
                            bottomRightPoint.x + cropRectangle.mOffset,
                            bottomRightPoint.y + cropRectangle.mOffset);
        
        rectTopLeft.set(topLeftPoint.x - cropRectangle.mOffset,
                        topLeftPoint.y - cropRectangle.mOffset,
                        topLeftPoint.x + cropRectangle.mOffset,
                        topLeftPoint.y + cropRectangle.mOffset);
        
        rectTopRight.set(topRightPoint.x - cropRectangle.mOffset,
                         topRightPoint.y - cropRectangle.mOffset,
                         topRightPoint.x + cropRectangle.mOffset,
                         topRightPoint.y + cropRectangle.mOffset);
        
        rectBottomLeft.set(bottomLeftPoint.x - cropRectangle.mOffset,
                           bottomLeftPoint.y - cropRectangle.mOffset,
                           bottomLeftPoint.x + cropRectangle.mOffset,
                           bottomLeftPoint.y + cropRectangle.mOffset);
        
        // Starts as an empty Rect so drawCircleIndicatorsOverCorners has a non-null rect to test.
        rectAux = new Rect();
        
        
        // The IDs match list positions 0..3, which onTouchEvent relies on through
        // mList.get(cornerID).
        mList.add(new PointsDef(topLeftPoint, rectTopLeft, 0));
        mList.add(new PointsDef(topRightPoint, rectTopRight, 1));
        mList.add(new PointsDef(bottomRightPoint, rectBottomRight, 2));
        mList.add(new PointsDef(bottomLeftPoint, rectBottomLeft, 3));
    }
    
    private void drawRectangle() {
        mCanvas.drawPath(cropRectangle.mPath, cropRectangle.mPaint);
    }
    
    private void defineOutsideRectangleRegionPath() {
        cropRectangle.setBackgroundPath();
    }
    
    private void drawOutsideRectangleRegion() {
        mCanvas.drawPath(cropRectangle.backgroundPath, cropRectangle.backgroundPaint);
    }
    
    public boolean isDefaultRectangle() {
        return isDefaultRectangle;
    }
    
    private void setIsDefaultRectangle(boolean isDefault) {
        this.isDefaultRectangle = isDefault;
    }
    
    private void drawCircleIndicators() {
        drawCircleIndicatorsOverCorners(topLeftCorner);
        drawCircleIndicatorsOverCorners(topRightCorner);
        drawCircleIndicatorsOverCorners(bottomRightCorner);
        drawCircleIndicatorsOverCorners(bottomLeftCorner);
    }
    
    /**
     * Sizes come from dp. At density 2.0 the half-size is 10 * 2 + 0.5 = 20 px, giving a 40 px
     * square. The touched corner uses 30 dp, which is 60 px each way, and the gradient drawable.
     */
    private void drawCircleIndicatorsOverCorners(Point point) {
        
        Drawable image = ResourcesCompat
                .getDrawable(getResources(), R.drawable.foto_detection_document_corners_circle, null);
        
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (10 * scale + 0.5f);
        
        // While a finger is down, every circle is dimmed to alpha 60 and the corner inside rectAux
        // swaps to the gradient drawable, which gets no alpha call; otherwise circles use alpha
        // 150.
        if (actionDown) {
                
                setCircleAlpha(image, 60);
                
                if (rectAux.contains(point.x, point.y)) {
                    image = ResourcesCompat
                            .getDrawable(getResources(),
                                    R.drawable.foto_detection_document_corners_circle_gradient,
                                    null);
                    dpAsPixels = (int) (30 * scale + 0.5f);
                }
            } else {
                setCircleAlpha(image, 150);
            }
        
        // getDrawable can return null, in which case nothing is drawn for this corner.
        if (image != null) {
            
            image.setBounds(point.x - dpAsPixels, point.y - dpAsPixels, point.x +
                    dpAsPixels, point.y + dpAsPixels);
            
            image.draw(mCanvas);
        }
    }
    
    private void setCircleAlpha(Drawable image, int i) {
        if (image != null) {
            
            image.setAlpha(i);
        }
    }
    
    private void prepareOrientationGrids() {
        cropRectangle.prepareOrientationGrids();
    }
    
    private void drawOrientationGrids() {
        
        for (int index = 0; index < cropRectangle.pointsList.size(); index = index + 2) {
            if (index + 1 < cropRectangle.pointsList.size()) {
                mCanvas.drawLine(cropRectangle.pointsList.get(index).x,
                                 cropRectangle.pointsList.get(index).y,
                                 cropRectangle.pointsList.get(index + 1).x,
                                 cropRectangle.pointsList.get(index + 1).y,
                                 cropRectangle.gridsPaint);
            }
        }
    }
    
    /**
     * A touch with x at most 32% and y at most 33% of the display width puts the glass on the
     * right; both bounds use the width p.x. On a 1080 px wide display that zone is x <= 345 and y
     * <= 356. The left glass, centred at x 194 with radius 180, would overlap that zone.
     */
    private void drawMagnifyingGlass(Rect rect) {
        if (zooming) {
            if (magnifyingGlass.mCurrentX <= (int) (magnifyingGlass.p.x * 0.32) &&
                    magnifyingGlass.mCurrentY <= (int) (magnifyingGlass.p.x * 2 *
                            0.165)) {
                displayMagnifyGlassOnRightSide(rect);
            } else {
                displayMagnifyGlassOnLeftSide(rect);
            }
        }
    }
    
    /**
     * Clips to the glass circle, then translates so the touch point lands on the circle centre and
     * redraws the bitmap into the same rect. For example, centre (194, 262) and touch (500, 800)
     * give a translation of (-306, -538). No scaling is applied. The translation also moves the
     * crop path, so the tint outside it and the redrawn outline stay aligned inside the circle.
     * The clip and translation remain in effect, so this must be the last drawing step.
     */
    private void displayMagnifyGlassOnLeftSide(Rect rect) {
        
        magnifyingGlassPath
                .addCircle(magnifyingGlass.mCenter.x, magnifyingGlass.mCenter.y,
                           magnifyingGlass.RADIUS, Path.Direction.CW);
        
        mCanvas.clipPath(magnifyingGlassPath);
        
        mCanvas.translate(magnifyingGlass.mCenter.x - magnifyingGlass.mCurrentX,
                          magnifyingGlass.mCenter.y - magnifyingGlass.mCurrentY);
        
        mCanvas.drawBitmap(magnifyingGlass.bitmap, null, rect, null);
        
        clipOutPath(cropRectangle.mPath);
        
        mCanvas.drawColor(ContextCompat.getColor(mContext,
                R.color.scan_doc_outside_rectangle_background));
        
        mCanvas.drawPath(cropRectangle.mPath, cropRectangle.mPaint);
    }
    
    /**
     * Same steps as the left-side version, but centred on mCenter2.
     */
    private void displayMagnifyGlassOnRightSide(Rect rect) {
        
        magnifyingGlassPath
                .addCircle(magnifyingGlass.mCenter2.x, magnifyingGlass.mCenter2.y,
                           magnifyingGlass.RADIUS, Path.Direction.CW);
        
        mCanvas.clipPath(magnifyingGlassPath);
        
        mCanvas.translate(magnifyingGlass.mCenter2.x - magnifyingGlass.mCurrentX,
                          magnifyingGlass.mCenter2.y - magnifyingGlass.mCurrentY);
        
        mCanvas.drawBitmap(magnifyingGlass.bitmap, null, rect, null);
        
        clipOutPath(cropRectangle.mPath);
        
        mCanvas.drawColor(ContextCompat.getColor(mContext,
                R.color.scan_doc_outside_rectangle_background));
        
        mCanvas.drawPath(cropRectangle.mPath, cropRectangle.mPaint);
    }
    
    private void resetMagnifyingGlassPath() {
        magnifyingGlassPath.reset();
    }

    /**
     * Limit for corner drags, taken once from cropRectangle in initializeObjects; any move that
     * would put a corner outside it is undone.
     */
    private Rect mBoundingRect;

    /**
     * Public trigger for the hint arrows. Each call adds four more arrow views to mArrowLayout,
     * and they are removed only on the next touch-down.
     */
    public void callAnim(){
        startArrowAnimation();
    }
    
    /**
     * Always consumes the event. getAction() is compared without masking, so multi-touch events
     * carrying a pointer index fall to the default branch, as does ACTION_CANCEL, and those only
     * request an invalidate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                
                // Clearing count keeps surfaceCreated from restarting the arrow animation once the
                // user has touched the screen.
                count = false;
                actionDown = true;

                // Stored even when no corner is hit; the glass shows them only once zooming is
                // true.
                magnifyingGlass.setCoordinates(x, y);
                
                mArrowLayout.clearAnimation();
                
                mArrowLayout.removeAllViews();
                
                // dismissDefaultMessage locks the surface, so mHolder must already have been set
                // by surfaceCreated.
                if (cropRectangle.isDefault) {
                    
                    dismissDefaultMessage();
                    
                    if(this.noLongerDefaultListener != null)
                        noLongerDefaultListener.onNoLongerDefault();
                }
                
                cornerID = -1;
                
                // Areas are tested in ID order and the first one containing the touch wins, so
                // where two areas overlap the lower ID is picked. After a miss, rectAux is left
                // holding the last area tested.
                for (PointsDef pointsItem : mList) {
                    rectAux = pointsItem.getRect();
                    if (rectAux.contains(x, y)) {
                        cornerID = pointsItem.getID();
                        zooming = true;
                        postInvalidate();
                        break;
                    }
                    
                }
                postInvalidate();
                
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                
                //cornerID > -1 means one of the corners of cropRectangle is selected
                if (cornerID > -1) {
                    // The glass follows the finger even when the move below is rejected.
                    magnifyingGlass.setCoordinates(x, y);
                    
                    // Any drag clears the default state, so the message is not drawn again.
                    cropRectangle.setDefaultBoolean(false);
                    
                    rectAux = mList.get(cornerID).getRect();
                    
                    // The old coordinates are kept so an invalid move can be rolled back.
                    int oldX = mList.get(cornerID).getX();
                    int oldY = mList.get(cornerID).getY();
                    
                    mList.get(cornerID).setX(x);
                    mList.get(cornerID).setY(y);
                    
                    // The move is rolled back when cropRectangle.intersection returns false for
                    // the four corners, or when the new point leaves mBoundingRect. Rejected moves
                    // cause no surface redraw.
                    if (!cropRectangle
                            .intersection(topLeftCorner, topRightCorner, bottomRightCorner,
                                    bottomLeftCorner)) {
                        mList.get(cornerID).setX(oldX);
                        mList.get(cornerID).setY(oldY);
                        
                    } else if (!mBoundingRect.contains(mList.get(cornerID).getX(),
                            mList.get(cornerID).getY())) {
                        mList.get(cornerID).setX(oldX);
                        mList.get(cornerID).setY(oldY);
                        
                    } else {
                        // Re-centres the touch area on the new corner position with the same
                        // half-size mOffset, so the next touch-down finds the corner where it now
                        // is.
                        rectAux.set(mList.get(cornerID).getX() - cropRectangle.mOffset,
                                mList.get(cornerID).getY() - cropRectangle.mOffset,
                                mList.get(cornerID).getX() + cropRectangle.mOffset,
                                mList.get(cornerID).getY() + cropRectangle.mOffset);
                        
                        mList.get(cornerID).setRect(rectAux);
                        
                        // cropRectangle is updated under the same ID, keeping its corner in step
                        // with the touch area before the frame is redrawn.
                        cropRectangle
                                .setCropRectanglePoint(cornerID, mList.get(cornerID).getX(),
                                        mList.get(cornerID).getY());
                        
                        mCanvas = mHolder.lockCanvas();
                        
                        drawUIElements();
                        
                        mHolder.unlockCanvasAndPost(mCanvas);
                        postInvalidate();
                        
                    }
                }
                
                break;
            }
            case MotionEvent.ACTION_UP:
                
                // Clearing both flags before the redraw hides the glass and returns the circles to
                // normal size at alpha 150.
                zooming = false;

                actionDown = false;
                
                mCanvas = mHolder.lockCanvas();
                
                // CLEAR mode wipes the whole previous frame, glass included, to transparent pixels
                // before the redraw.
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                
                drawUIElements();
                
                mHolder.unlockCanvasAndPost(mCanvas);
                postInvalidate();
                
                break;
            default:
                postInvalidate();
                break;
        }
        
        postInvalidate();
        
        return true;
    }
    
    /**
     * This is the first point at which mHolder exists. The surface gets a transparent pixel format
     * before the first lockCanvas. The initial frame is drawn here, and the arrows start only if
     * no touch-down has cleared count yet.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
        mHolder = holder;
        
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mCanvas = mHolder.lockCanvas();

        drawUIElements();
        
        mHolder.unlockCanvasAndPost(mCanvas);

        if (count) {
            startArrowAnimation();
        }

        postInvalidate();
        
    }
    
    /**
     * Clears cropRectangle's default flag before redrawing, so the frame drawn here omits the
     * message, then clears this view's own flag.
     */
    private void dismissDefaultMessage() {
        cropRectangle.setDefaultBoolean(false);

        mCanvas = mHolder.lockCanvas();

        drawUIElements();

        mHolder.unlockCanvasAndPost(mCanvas);


        setIsDefaultRectangle(false);
    }
    
    /**
     * Only the left and right of this rect survive, at 10% and 90% of point.x. With point.x 540
     * the box spans 54 to 486, a width of 432 px, and the text width is that minus 8 dp each side,
     * 400 px at density 2.0. Top and bottom are then replaced to centre a box of 8 dp plus the
     * text height on the bounding rect's centre. The text itself is centred on the whole canvas.
     */
    private void displayDefaultMessage(Point point) {
        
        Rect rect = new Rect((int) (point.x * 0.10),
                (int) (point.y * 0.17 + point.x * 0.24),
                (int) (point.x * 0.90),
                (int) (point.y * 0.66 - point.x * 0.24));
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (8 * scale);
        int textWidth = rect.width() - (2 * dpAsPixels);
        StaticLayout staticLayout = new StaticLayout(
                DocumentScanSDKStrings.getDrawingManagerDefaultMessage(getContext()),
                cropRectangle.mPaintText,
                textWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false);
        int textHeight = staticLayout.getHeight();
        int center = cropRectangle.mBoundingRect.centerY();
        int top = center - (dpAsPixels + textHeight) / 2;
        int bottom = cropRectangle.mBoundingRect.centerY() +
                (dpAsPixels + textHeight) / 2;
        rect.top = top;
        rect.bottom = bottom;
        // The clip is not undone, so later drawing on this canvas in the same frame is limited to
        // this box.
        mCanvas.clipRect(rect);
        mCanvas.drawRect(rect, cropRectangle.messagesBackgroundPaint);
        float leftRect = ((float) mCanvas.getWidth() - textWidth) / 2;
        float topRect = ((float) mCanvas.getHeight() - textHeight) / 2;
        mCanvas.save();
        mCanvas.translate(leftRect, topRect);
        staticLayout.draw(mCanvas);
        mCanvas.restore();
        // Also exposes the message text as the view's content description for accessibility
        // services.
        setContentDescription(DocumentScanSDKStrings.getDrawingManagerDefaultMessage(getContext()));
        
    }
    
    private void shouldDisplayDefaultMessage(Point screenMiddlePoint) {
        if (cropRectangle.isDefault) {
            displayDefaultMessage(screenMiddlePoint);
        }
    }
    
    /**
     * Added to each diagonal angle when rotating the arrow bitmap.
     */
    private static final int ARROW_ROTATION_OFFSET = 135;
    
    /**
     * Each corner's arrow is rotated by a diagonal's angle. Top-left and bottom-right share the
     * top-left-to-bottom-right angle, 180 degrees apart, and top-right and bottom-left share the
     * other diagonal. For top-left (0, 0) and bottom-right (100, 100) the angle is 45, so top-left
     * gets 45 + 360 + 135 = 540 and bottom-right gets 720. The fade animation repeats on the whole
     * layout until a touch-down clears it.
     */
    private void startArrowAnimation() {
        
        ImageView imageViewTopLeft = new ImageView(mContext);
        ImageView imageViewTopRight = new ImageView(mContext);
        ImageView imageViewBottomRight = new ImageView(mContext);
        ImageView imageViewBottomLeft = new ImageView(mContext);
        
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade);
        animation.setRepeatCount(Animation.INFINITE);
        
        double topLeftRotation = computeAngle(topLeftCorner, bottomRightCorner);
        double topRightRotation = computeAngle(topRightCorner, bottomLeftCorner);
        
        final float firstRotation = (float) (topLeftRotation + 360 + ARROW_ROTATION_OFFSET);
        this.setImageOnLayout(imageViewTopLeft, firstRotation,
                topLeftCorner);

        final float secondRotation = (float) (topRightRotation + 360 + ARROW_ROTATION_OFFSET);
        this.setImageOnLayout(imageViewTopRight, secondRotation,
                topRightCorner);
        
        this.setImageOnLayout(imageViewBottomRight, firstRotation + 180,
                              bottomRightCorner);
        
        this.setImageOnLayout(imageViewBottomLeft, secondRotation + 180,
                              bottomLeftCorner);
        
        mArrowLayout.startAnimation(animation);
        mArrowLayout.bringToFront();
        invalidate();
    }
    
    /**
     * Returns the angle from a to b in degrees, between -180 and 180. Screen y grows downward, so
     * positive angles turn clockwise.
     */
    private double computeAngle(Point a, Point b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        return Math.atan2(dy, dx) * 180.0 / Math.PI;
    }
    
    /**
     * Decodes the arrow resource on every call and rotates it through a filtered matrix. For
     * angles that are not multiples of 90, createBitmap returns a larger bitmap that fits the
     * rotated bounds.
     */
    private ImageView rotateImage(ImageView imageView, float angle) {
        
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.grid_hint_arrow);
        
        Matrix m = new Matrix();
        m.postRotate(angle);
        
        Bitmap new_image = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(),
                bitmapOrg.getHeight(), m, true);
        
        imageView.setImageBitmap(new_image);
        
        return imageView;
        
    }
    
    /**
     * The view gets the unrotated drawable's intrinsic size and margins that centre it on point. A
     * larger rotated bitmap is scaled down to fit, since ImageView's default scale type is
     * FIT_CENTER. If the drawable cannot be loaded, the rotated view is built but never added.
     */
    private void setImageOnLayout(ImageView imageView, float teta, Point point) {
        
        Drawable arrowDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.grid_hint_arrow, null);
        
        ImageView auxinamgeView = rotateImage(imageView, teta);
        
        RelativeLayout.LayoutParams params;
        
        if (arrowDrawable != null) {
            params = new RelativeLayout.LayoutParams(arrowDrawable.getIntrinsicWidth(),
                    arrowDrawable.getIntrinsicHeight());
            
            params.leftMargin =
                    point.x - arrowDrawable.getIntrinsicWidth() / 2;
            params.topMargin =
                    point.y - arrowDrawable.getIntrinsicHeight() / 2;
            
            mArrowLayout.addView(auxinamgeView, params);
        }
    }
    
    /**
     * Size changes do not trigger a redraw; only surfaceCreated and touches do.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    
    }
    
    public void setNoLongerDefaultListener(INoLongerDefault noLongerDefaultListener) {
        this.noLongerDefaultListener = noLongerDefaultListener;
    }

    /**
     * True until the first touch-down; decides whether surfaceCreated starts the arrow animation.
     */
    private boolean count = true;

    /**
     * Removes the path's interior from the clip, using clipOutPath on API 28 and later and
     * clipPath with DIFFERENCE below that, to the same effect.
     */
    private void clipOutPath(Path path) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mCanvas.clipOutPath(path);
        } else {
            mCanvas.clipPath(path, Region.Op.DIFFERENCE);
        }
    }
}

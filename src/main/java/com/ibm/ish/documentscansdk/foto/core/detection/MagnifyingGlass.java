/*
 * Holds the geometry for the corner magnifier: two candidate circle centres near the top of the
 * display, left and right, and a radius of one sixth of the display width. It also keeps the
 * latest touch coordinates and the bitmap to show. DrawingManager reads these public fields to
 * place and fill the circle.
 */
package com.ibm.ish.documentscansdk.foto.core.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

public class MagnifyingGlass {
    
    public Context context;
    
    public Point p;
    
    public Point mCenter;
    
    public int RADIUS;
    private Path mPath;
    public Bitmap bitmap;
    public Rect mRect;
    public int mCurrentX;
    public int mCurrentY;
    public Point mCenter2;
    
    /**
     * setRectangle must run first, because it sets p through getDisplaySize and the centre and
     * radius steps read p.
     */
    public MagnifyingGlass(Context context, Bitmap bitdraw) {
        mPath = new Path();
        this.context = context;
        
        setRectangle();
        
        determineCenterOfCircles();
        
        addCircleToPath();
        
        bitmap = bitdraw;
    }
    
    public void setCoordinates(int x, int y) {
        mCurrentX = x;
        mCurrentY = y;
    }
    
    /**
     * Both centres sit at 11.2% of the display height, 18% of the width in from either side. A
     * 1080 x 2340 display gives (194, 262) and (886, 262).
     */
    private void determineCenterOfCircles() {
        mCenter = new Point((int) (p.x * 0.18), (int) (p.y * 0.112));
        mCenter2 = new Point(p.x - (int) (p.x * 0.18),
                (int) (p.y * 0.112));
    }
    
    private void addCircleToPath() {
        // On a 1080 px wide display this is 180 px.
        RADIUS = p.x / 6;
        mPath.addCircle(mCenter.x, mCenter.y, (float) RADIUS, Path.Direction.CW);
    }
    
    private void setRectangle() {
        mRect = new Rect();
        
        mRect.set(0, 0, getDisplaySize().x, getDisplaySize().y);
    }
    
    /**
     * Overwrites the field p on every call and returns that same Point.
     */
    private Point getDisplaySize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        p = new Point(0, 0);
        display.getSize(p);
        
        return p;
    }
    
}

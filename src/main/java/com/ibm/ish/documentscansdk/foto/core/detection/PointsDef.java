package com.ibm.ish.documentscansdk.foto.core.detection;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A corner of the crop rectangle with its touch area. The point is the crop rectangle's own
 * corner object, so moving it here moves the corner.
 */
public class PointsDef {

    private final Point point;
    private Rect rect;
    private final int id;

    public PointsDef(Point point, Rect rect, int id) {
        this.point = point;
        this.rect = rect;
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getX() {
        return point.x;
    }

    public int getY() {
        return point.y;
    }

    public void setX(int x) {
        point.x = x;
    }

    public void setY(int y) {
        point.y = y;
    }
}

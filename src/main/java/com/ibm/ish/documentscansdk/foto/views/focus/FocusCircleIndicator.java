package com.ibm.ish.documentscansdk.foto.views.focus;

/**
 * A mutable holder. The animator changes the radius in place, and the drawing manager reads it on
 * each draw.
 */
class FocusCircleIndicator {
    /**
     * X position of the focus circle
     */
    private int X;
    /**
     * Y position of the focus circle
     */
    private int Y;
    /**
     * Radius of the focus circle
     */
    private int radius;

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}

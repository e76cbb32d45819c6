// Stand-in for the host SDK's PointD: a point with double coordinates.
package com.zentario.jmapandroidsdk.main;

public class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "PointD(" + x + ", " + y + ")";
    }
}

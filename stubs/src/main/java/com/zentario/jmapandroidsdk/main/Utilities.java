// Stand-in for the host SDK's Utilities: the geometry that ZoneKit asks of it.
package com.zentario.jmapandroidsdk.main;

import android.graphics.PointF;

import java.util.ArrayList;

public class Utilities {
    /**
     * Gift wrapping from the lowest-x point: each step takes the point that leaves all others on
     * one side, the farthest one when several lie on the same line.
     */
    public static PointD[] createConvexHull(PointD[] points) {
        if (points.length < 3) {
            return points;
        }
        PointD start = points[0];
        for (PointD point : points) {
            if (point.x < start.x || (point.x == start.x && point.y < start.y)) {
                start = point;
            }
        }
        ArrayList<PointD> hull = new ArrayList<>();
        PointD current = start;
        do {
            hull.add(current);
            PointD next = current == points[0] ? points[1] : points[0];
            for (PointD point : points) {
                double turn = cross(current, next, point);
                if (turn < 0 || (turn == 0 && distance(current, point) > distance(current, next))) {
                    next = point;
                }
            }
            current = next;
        } while (current != start && hull.size() < points.length);
        return hull.toArray(new PointD[0]);
    }

    public static Polygon getPolygonFromPoints(PointD[] points) {
        return new Polygon(points);
    }

    /** Area-weighted centroid of the polygon's outline; null for no polygon. */
    public static PointD getCentroidOfPolygon(Polygon polygon) {
        if (polygon == null) {
            return null;
        }
        PointD[] v = polygon.getVertices();
        double twiceArea = 0, x = 0, y = 0;
        for (int i = 0; i < v.length; i++) {
            PointD a = v[i], b = v[(i + 1) % v.length];
            double c = a.x * b.y - b.x * a.y;
            twiceArea += c;
            x += (a.x + b.x) * c;
            y += (a.y + b.y) * c;
        }
        return new PointD(x / (3 * twiceArea), y / (3 * twiceArea));
    }

    public static float distanceBetweenPoints(PointF a, PointF b) {
        return PointF.length(b.x - a.x, b.y - a.y);
    }

    private static double cross(PointD o, PointD a, PointD b) {
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
    }

    private static double distance(PointD a, PointD b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }
}

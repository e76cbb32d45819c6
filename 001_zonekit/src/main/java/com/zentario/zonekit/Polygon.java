package com.zentario.zonekit;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * Represents a closed polygon.
 */
public class Polygon {
    /**
     * The set of vertices that comprise the polygon.
     */
    private PointF[] vertices;

    /**
     * The number of vertices that create the polygon.
     */
    private int polySides;

    /**
     * A path representation of the polygon bounds.
     */
    private Path polygonPath;

    /**
     * polySides and polygonPath are derived from the vertices here and in setVertices. contains()
     * loops over polySides, so it must equal vertices.length for any array it reads.
     */
    public Polygon(PointF[] vertices) {
        this.vertices = vertices;
        this.polySides = vertices.length;

        init();
    }

    private void init() {
        polygonPath = new Path();

        boolean firstPoint = true;

        for (PointF point : vertices) {
            if (firstPoint) {
                polygonPath.moveTo(point.x, point.y);
                firstPoint = false;
            } else {
                polygonPath.lineTo(point.x, point.y);
            }
        }

        // close() adds the closing edge from the last vertex back to the first.
        polygonPath.close();
    }

    /**
     * Determines if the polygon contains the point specified by the x and y arguments.
     *
     * @param x The x-coordinate of the point.
     * @param y The y-coordinate of the point.
     *
     * @return True if the point is located inside of the polygon, false otherwise.
     */
    public boolean contains(int x, int y) {
        boolean oddTransitions = false;

        // j trails i, starting at the last vertex, so the pair (last, first) is tested as an edge
        // too.
        for( int i=0, j=polySides -1; i < polySides; j=i++ ) {
            if( (vertices[i].y< y && vertices[j].y>=y)
                    ||   (vertices[j].y< y && vertices[i].y>=y) ) {
                // Straddling y guarantees the two y values differ, so the division is never by
                // zero. Edge (0,0)-(0,10) at y=5 crosses at x=0, so a point with x=3 toggles.
                if(vertices[i].x +(y-vertices[i].y)/(vertices[j].y-vertices[i].y)*(vertices[j].x - vertices[i].x)<x) {
                    oddTransitions = !oddTransitions;
                }
            }
        }

        return oddTransitions;
    }

    public PointF[] getVertices() {
        return vertices;
    }

    public void setVertices(PointF[] vertices) {
        this.vertices = vertices;
        this.polySides = vertices.length;

        init();
    }

    public Path getPolygonPath() {
        return polygonPath;
    }

    public void setPolygonPath(Path polygonPath) {
        this.polygonPath = polygonPath;
    }
}

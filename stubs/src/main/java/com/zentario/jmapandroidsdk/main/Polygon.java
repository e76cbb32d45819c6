// Stand-in for the host SDK's Polygon: a closed outline whose path and region android.graphics
// computes; contains() asks the region.
package com.zentario.jmapandroidsdk.main;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Polygon {
    private final PointD[] vertices;
    private final Path polygonPath = new Path();
    private final Region region = new Region();

    public Polygon(PointD[] vertices) {
        this.vertices = vertices;
        for (int i = 0; i < vertices.length; i++) {
            if (i == 0) {
                polygonPath.moveTo((float) vertices[i].x, (float) vertices[i].y);
            } else {
                polygonPath.lineTo((float) vertices[i].x, (float) vertices[i].y);
            }
        }
        polygonPath.close();

        RectF bounds = new RectF();
        Rect clip = new Rect();
        polygonPath.computeBounds(bounds, true);
        bounds.roundOut(clip);
        region.setPath(polygonPath, new Region(clip));
    }

    public PointD[] getVertices() {
        return vertices;
    }

    public Path getPolygonPath() {
        return polygonPath;
    }

    public boolean contains(int x, int y) {
        return region.contains(x, y);
    }
}

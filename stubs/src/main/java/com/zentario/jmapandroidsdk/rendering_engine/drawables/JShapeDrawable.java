// Stand-in for the host SDK's JShapeDrawable: a shape built from a Path, with its class name,
// path region, bounds (the path's, until set), clipped flag and style.
package com.zentario.jmapandroidsdk.rendering_engine.drawables;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.zentario.jmapandroidsdk.styles.JStyle;

public class JShapeDrawable {
    private final Region pathRegion = new Region();
    private RectF bounds = new RectF();
    private String className;
    private boolean clipped = true;
    private JStyle style;

    public JShapeDrawable(Path path) {
        path.computeBounds(bounds, true);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Region getPathRegion() {
        return pathRegion;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public JStyle getStyle() {
        return style;
    }

    public void setStyle(JStyle style) {
        this.style = style;
    }
}

// Stand-in for the host SDK's JStyle: only the colour a shape is drawn in.
package com.zentario.jmapandroidsdk.styles;

public class JStyle {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

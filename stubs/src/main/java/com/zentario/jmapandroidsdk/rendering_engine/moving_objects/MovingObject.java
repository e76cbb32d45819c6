// Stand-in for the host SDK's MovingObject: an object on one map that reports its moves to the
// watch callback.
package com.zentario.jmapandroidsdk.rendering_engine.moving_objects;

import android.graphics.PointF;

public class MovingObject {
    private final int mapId;
    private MovingObjectCallback watchMovingObjectCallback;

    public MovingObject(int mapId) {
        this.mapId = mapId;
    }

    public int getMapId() {
        return mapId;
    }

    public void setWatchMovingObjectCallback(MovingObjectCallback callback) {
        watchMovingObjectCallback = callback;
    }

    /** The host's call: moves the object at once, reporting the new location and the move's end. */
    public void moveTo(PointF location) {
        if (watchMovingObjectCallback != null) {
            watchMovingObjectCallback.onLocationChanged(location);
            watchMovingObjectCallback.onAnimationComplete(location);
        }
    }

    public interface MovingObjectCallback {
        void onLocationChanged(PointF location);

        void onAnimationComplete(PointF location);
    }
}

// Stand-in for the host SDK's MapLayer: a named layer of a map, holding shapes and moving objects.
package com.zentario.jmapandroidsdk.rendering_engine;

import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;

import java.util.ArrayList;

public class MapLayer {
    private final String name;
    private final ArrayList<JShapeDrawable> shapeDrawables = new ArrayList<>();
    private final ArrayList<MovingObject> movingObjects = new ArrayList<>();

    public MapLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<JShapeDrawable> getShapeDrawables() {
        return shapeDrawables;
    }

    public ArrayList<MovingObject> getMovingObjects() {
        return movingObjects;
    }
}

// Stand-in for the host SDK's MapDrawable: one map's layers, made on first use. The unit bitmap is
// a plain renderer stand-in that keeps the bounds it was last rendered for.
package com.zentario.jmapandroidsdk.rendering_engine.drawables;

import android.graphics.RectF;

import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;

import java.util.Collection;
import java.util.LinkedHashMap;

public class MapDrawable {
    private final Map map;
    private final LinkedHashMap<String, MapLayer> mapLayers = new LinkedHashMap<>();
    private RectF unitBitmapBounds;

    public MapDrawable(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

    public Collection<MapLayer> getAllMapLayers() {
        return mapLayers.values();
    }

    public MapLayer getMapLayer(String name) {
        return mapLayers.computeIfAbsent(name, MapLayer::new);
    }

    public void renderUnitBitmap(RectF bounds) {
        unitBitmapBounds = bounds;
    }

    public RectF getUnitBitmapBounds() {
        return unitBitmapBounds;
    }
}

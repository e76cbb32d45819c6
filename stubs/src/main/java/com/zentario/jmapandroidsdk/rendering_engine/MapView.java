// Stand-in for the host SDK's MapView: only the map drawable it shows.
package com.zentario.jmapandroidsdk.rendering_engine;

import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;

public class MapView {
    private final MapDrawable currentMapDrawable;

    public MapView(MapDrawable currentMapDrawable) {
        this.currentMapDrawable = currentMapDrawable;
    }

    public MapDrawable getCurrentMapDrawable() {
        return currentMapDrawable;
    }
}

// Stand-in for the host SDK's MapCollection: the maps of the venue.
package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Map;

import java.util.Arrays;

public class MapCollection implements BaseCollection {
    private Map[] items;

    public Map[] getAll() {
        return items;
    }

    public Map getById(int id) {
        return Arrays.stream(items).filter(map -> map.getId() == id).findFirst().orElse(null);
    }
}

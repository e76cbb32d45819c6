// Stand-in for the host SDK's WaypointCollection: the waypoints of one map.
package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Waypoint;

import java.util.Arrays;

public class WaypointCollection implements BaseCollection {
    private Waypoint[] items;

    public Waypoint[] getAll() {
        return items;
    }

    public Waypoint getById(int id) {
        return Arrays.stream(items).filter(waypoint -> waypoint.getId() == id).findFirst().orElse(null);
    }
}

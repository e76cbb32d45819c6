// Stand-in for the host SDK's Map: one floor of the venue with its waypoints.
package com.zentario.jmapandroidsdk.components;

import com.zentario.jmapandroidsdk.collections.WaypointCollection;

public class Map extends BaseModel {
    private WaypointCollection waypoints;

    public WaypointCollection getWaypoints() {
        return waypoints;
    }
}

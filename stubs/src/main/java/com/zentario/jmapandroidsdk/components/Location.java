// Stand-in for the host SDK's Location: the waypoints that something covers on one map.
package com.zentario.jmapandroidsdk.components;

public class Location {
    private int mapId;
    private Integer[] waypointIds;

    public int getMapId() {
        return mapId;
    }

    public Integer[] getWaypointIds() {
        return waypointIds;
    }
}

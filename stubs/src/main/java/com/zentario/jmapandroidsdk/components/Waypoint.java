// Stand-in for the host SDK's Waypoint: a point (x, y) on one map, with the ids of what it is
// associated with.
package com.zentario.jmapandroidsdk.components;

public class Waypoint extends BaseModel {
    private int mapId;
    private Float[] coordinates;
    private Integer[] associations;

    public int getMapId() {
        return mapId;
    }

    public Float[] getCoordinates() {
        return coordinates;
    }

    public Integer[] getAssociations() {
        return associations;
    }
}

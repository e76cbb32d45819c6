// Stand-in for the host SDK's PathPerFloor: the cost of a path's part on one floor.
package com.zentario.jmapandroidsdk.astar;

public class PathPerFloor {
    public float cost;
}

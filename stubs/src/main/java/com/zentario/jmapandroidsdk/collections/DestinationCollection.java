// Stand-in for the host SDK's DestinationCollection: the destinations of the venue.
package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Destination;
import com.zentario.jmapandroidsdk.components.Waypoint;

import java.util.Arrays;

public class DestinationCollection implements BaseCollection {
    private Destination[] items;

    /** The destinations that stand at the waypoint. */
    public Destination[] getByWaypoint(Waypoint waypoint) {
        return Arrays.stream(items).filter(destination -> Arrays.asList(destination.waypoints)
                .contains(waypoint.getId())).toArray(Destination[]::new);
    }
}

// Stand-in for the host SDK's AmenityCollection: the amenities of the venue.
package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Waypoint;

import java.util.Arrays;

public class AmenityCollection implements BaseCollection {
    private Amenity[] items;

    /** The amenities that stand at the waypoint. */
    public Amenity[] getByWaypoint(Waypoint waypoint) {
        return Arrays.stream(items).filter(amenity -> Arrays.asList(amenity.waypoints)
                .contains(waypoint.getId())).toArray(Amenity[]::new);
    }
}

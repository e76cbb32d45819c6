// Stand-in for the host SDK's ActiveVenue: the loaded venue, filled by Gson from the venue's JSON.
package com.zentario.jmapandroidsdk.components;

import android.graphics.PointF;

import com.zentario.jmapandroidsdk.collections.AmenityCollection;
import com.zentario.jmapandroidsdk.collections.DestinationCollection;
import com.zentario.jmapandroidsdk.collections.MapCollection;

public class ActiveVenue extends BaseModel {
    private MapCollection maps;
    private DestinationCollection destinations;
    private AmenityCollection amenities;

    public MapCollection getMaps() {
        return maps;
    }

    public DestinationCollection getDestinations() {
        return destinations;
    }

    public AmenityCollection getAmenities() {
        return amenities;
    }

    /** The waypoint of that map nearest to the coordinates; the first one on a tie. */
    public Waypoint getClosestWaypointToCoordinatesOnMap(PointF coordinates, Map map) {
        Waypoint closest = null;
        float shortest = Float.MAX_VALUE;
        for (Waypoint waypoint : map.getWaypoints().getAll()) {
            float distance = PointF.length(waypoint.getCoordinates()[0] - coordinates.x,
                    waypoint.getCoordinates()[1] - coordinates.y);
            if (distance < shortest) {
                closest = waypoint;
                shortest = distance;
            }
        }
        return closest;
    }
}

// Stand-in for the host SDK's Amenity: a facility in the venue, listing the waypoints it stands at.
package com.zentario.jmapandroidsdk.components;

public class Amenity extends BaseModel {
    public Integer[] waypoints;
}

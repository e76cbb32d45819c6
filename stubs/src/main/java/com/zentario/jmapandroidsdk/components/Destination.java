// Stand-in for the host SDK's Destination: a place in the venue, listing the waypoints it stands at.
package com.zentario.jmapandroidsdk.components;

public class Destination extends BaseModel {
    public Integer[] waypoints;
}

/*
 * Holds a zone's name, description, color and the locations whose map and waypoint ids place it,
 * exposed only through getters.
 */
package com.zentario.zonekit;

import com.zentario.jmapandroidsdk.components.BaseModel;
import com.zentario.jmapandroidsdk.components.Location;

public class Zone extends BaseModel {
    private Location[] locations;
    private String name;
    private String description;
    private String color;

    // region Getters
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        String BLACK_HEX_COLOR = "#000000";
        // A null or empty color yields "#000000", so callers never get null; any other string,
        // even a malformed one, is returned unchanged.
        return color != null && color.length() > 0 ? color : BLACK_HEX_COLOR  ;
    }

    public Location[] getLocations() {
        return locations;
    }
    // endregion
}

package com.zentario.zonekit;

import com.zentario.jmapandroidsdk.collections.BaseCollection;
import com.zentario.jmapandroidsdk.components.Location;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.Waypoint;

import java.util.ArrayList;

/**
 * @file ZoneCollection
 *
 * Do NOT try to construct an instance of this class directly. Instead, use getZones to retrieve
 * this object.
 *
 * The ZoneCollection class represents a collection of Zones. It is returned
 * by getZones, it can be used to retrieve a list of the current Venue's Zones, with filters.
 *
 */
public class ZoneCollection implements BaseCollection {
    /**
     * Filled by Gson from the "items" array of the zone response. It may be null; getAll turns
     * that into an empty array, and the filters read it through getAll.
     */
    private Zone [] items;

    public ZoneCollection(Zone []items){
        this.items = items;
    }

    // region Get Items

    /**
     * Returns the total number of Zones in this venue.
     *
     * @return  Total number of Zones in this venue.
     */
    public int getCount() {
        return getAll().length;
    }

    /**
     * Returns all the Zones in this Venue.
     *
     * @return  All the Zones in this Venue.
     */
    public Zone[] getAll() {
        // Returns the backing array itself, so changes a caller makes to its elements show up in
        // this collection.
        if (this.items != null){
            return this.items;
        }else{
            return new Zone[] {};
        }
    }

    /**
     * Returns all Zones with matching external IDs.
     *
     * @param externalId    External ID of a Zone to search for.
     * @return              Returns all Zones from this collection with matching external IDs.
     */
    public Zone[] getByExternalId(String externalId) {
        // A null or empty query matches nothing rather than every zone. Matching ignores case, and
        // zones without an external ID are skipped.
        if (externalId == null || externalId.isEmpty())
            return new Zone[] {};

        ArrayList<Zone> list = new ArrayList<>();
        for (Zone zone : getAll()) {
            if (zone.getExternalId() != null && zone.getExternalId().equalsIgnoreCase(externalId)) {
                list.add(zone);
            }
        }
        return list.toArray(new Zone[list.size()]);
    }

    /**
     * Returns a Zone with a matching Internal ID.
     *
     * @param id    Internal ID of a Zone to search for.
     * @return      Returns the matching Zone with a matching Internal ID.
     */
    public Zone getById(int id) {
        // The first zone with that id wins; null when no zone matches.
        for (Zone zone : getAll()) {
            if (zone.getId() == id) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Returns all the Zones with matching names.
     *
     * @param name  The name of Zones to search for.
     * @return      Returns all the Zones with matching names.
     */
    public Zone[] getByName(String name) {
        // A null or empty name matches nothing. Matching ignores case, so "Lobby" and "LOBBY" find
        // the same zones.
        if (name == null || name.isEmpty())
            return new Zone[] {};

        ArrayList<Zone> list = new ArrayList<>();
        for (Zone zone : getAll()) {
            if (zone.getName().equalsIgnoreCase(name)) {
                list.add(zone);
            }
        }
        return list.toArray(new Zone[list.size()]);
    }

    /**
     * Returns the Zones which contain a given Waypoint.
     *
     * @param waypoint  The Waypoint to be contained by the Zones to search for.
     * @return          Returns the Zones which contain a given Waypoint.
     */
    public Zone[] getByWaypoint(Waypoint waypoint) {
        // A waypoint without associations yields no zones, even though matching below compares
        // only the waypoint's id against each location's waypoint ids.
        if (waypoint == null || waypoint.getAssociations() == null)
            return new Zone[] {};

        ArrayList<Zone> list = new ArrayList<>();

        for (Zone zone : getAll()) {
            for (Location location : zone.getLocations()) {
                Integer[] waypointIds = location.getWaypointIds();
                for (int id : waypointIds) {
                    // A zone is listed once, however many of its locations hold the waypoint.
                    if (waypoint.getId() == id && !list.contains(zone)) {
                        list.add(zone);
                    }
                }
            }
        }

        return list.toArray(new Zone[list.size()]);
    }

    /**
     * Returns the Zones which contain Locations on a given Map.
     *
     * @param map   The Map in which the Zones are on.
     * @return      Returns the Zones which contain Locations on a given Map.
     */
    public Zone[] getByMap(Map map) {
        // Unlike the other filters, a null map yields null rather than an empty array.
        if (map == null)
            return null;

        ArrayList<Zone> list = new ArrayList<>();

        for (Zone zone : getAll()) {
            for (Location location : zone.getLocations()) {
                // A zone belongs to a map when any one of its locations carries that map's id. It
                // is listed once, however many of its locations are on that map.
                if (map.getId() == location.getMapId() && !list.contains(zone)) {
                    list.add(zone);
                }
            }
        }
        return list.toArray(new Zone[list.size()]);
    }

    // endregion
}

package com.zentario.zonekit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentario.jmapandroidsdk.astar.PathPerFloor;
import com.zentario.jmapandroidsdk.components.ActiveVenue;
import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.Destination;
import com.zentario.jmapandroidsdk.components.Location;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.Waypoint;
import com.zentario.jmapandroidsdk.http.HttpClient;
import com.zentario.jmapandroidsdk.jcontroller.JController;
import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.main.PointD;
import com.zentario.jmapandroidsdk.main.Polygon;
import com.zentario.jmapandroidsdk.main.Utilities;
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;
import com.zentario.jmapandroidsdk.rendering_engine.MapView;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @file ZoneKit
 *
 * The ZoneKit class extends Zone functionality from a JController by introducing helper functions.
 *
 */
@SuppressWarnings("unused")
public class ZoneKit implements Observer {
    /**
     * Name of the map layer that zone polygons are drawn on.
     */
    private static final String LAYER_ZONES = "Geofences";

    /**
     * Used to set the search type or mode.
     *
     * @param SEARCH_TYPE_PROXIMITY  Searches for closest Waypoint using Waypoint Coordinates as a
     *                               reference.
     * @param SEARCH_TYPE_GRID       Searches for closest Waypoint using A* pathfinding.
     */
    public static int SEARCH_TYPE_PROXIMITY = 0;
    /**
     * Compared against searchType in getClosestWaypointInZoneToPoint; any other value makes that
     * method return null.
     */
    public static int SEARCH_TYPE_GRID = 1;

    private JCore core;
    private ActiveVenue activeVenue;
    private JController controller;
    private Context context;

    private ZoneCollection zoneCollection;
    /**
     * Zones each watched moving object is currently inside. Entries grow on enter and shrink on
     * exit.
     */
    private HashMap<MovingObject, ArrayList<Zone>> watchedMovingObjects;
    private OnMovingObjectListener onMovingObjectListener;

    /**
     * Per-map cache of zone polygons. Null results are stored as well, so a zone without a usable
     * shape on a map is only computed once. Entries are never evicted.
     */
    private HashMap<Map, HashMap<Zone, Polygon>> zonePolygonsInMap;

    /**
     * Returns an interface to interact with the ZoneKit.
     *
     * @param context       Context of the Application.
     * @param core          JCore instance.
     * @param controller    A Controller instance that has loaded a Venue.
     */
    public ZoneKit(@NonNull Context context, @NonNull JCore core, @NonNull JController controller) {
        this.controller = controller;
        this.core = core;
        // Captured once here, while other methods read the controller's active venue on each call.
        this.activeVenue = controller.getActiveVenue();
        this.context = context;

        this.watchedMovingObjects = new HashMap<>();
        this.zonePolygonsInMap = new HashMap<>();

        // Registers for update(), which attaches a watcher to each MovingObject the controller
        // reports later.
        controller.addObserver(this);
    }

    /**
     * Used to retrieve a ZoneCollection object.
     * <br/>
     * <br/>Can be used to retrieve a list of Zones, with filters.
     * <br/><b>Note:</b> This is an asynchronous call.
     *
     * @param onZonesReadyCallback Callback object to receive the asynchronous response (onSuccess or onError).
     */
    public void getZones(@NonNull final OnZonesReadyCallback onZonesReadyCallback) {
        // Checked at runtime despite @NonNull; a null callback is logged and the request is not
        // sent.
        if (onZonesReadyCallback == null) {
            Log.e("JCore", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        String url = getZoneFullCallUrl(core.getHostUrl(), core.getCustomerId(), controller.getActiveVenue().getId());

        core.getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // This code will get rid of all the other text in the json response.
                String regex = "\\{\"items\":.*]\\}";
                // The greedy ".*" spans from the first {"items": to the last "]}" in the response.
                // Without DOTALL, "." stops at line breaks, so the span must sit on one line.
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(response);
                if (!matcher.find()) {
                    onZonesReadyCallback.onError("No zone items in the response");
                    return;
                }
                String zonesResponse = matcher.group(0);
                // Also kept in zoneCollection, which the moving-object callback reads to find
                // candidate zones. getZones must succeed before enter checks can run.
                zoneCollection = gson.fromJson(zonesResponse, ZoneCollection.class);
                onZonesReadyCallback.onSuccess(zoneCollection);
            }

            @Override
            public void onError(String message) {
                onZonesReadyCallback.onError(message);
            }
        });
    }

    /**
     * Returns a list of Waypoints that exist inside of a Zone.
     *
     * @param zone  Zone to get Waypoints from.
     * @return      List of Waypoints that exist inside of a Zone.
     */
    public Waypoint[] getWaypointsInZone(@NonNull Zone zone) {
        // Null returns an empty array despite @NonNull.
        if (zone == null)
            return new Waypoint[0];

        ArrayList<Waypoint> waypoints = new ArrayList<>();
        
        if (zone != null) {
            for (Location location : zone.getLocations()) {
                // Each location's map comes from the controller's current venue. Waypoint ids are
                // resolved only within that map, and unknown ids are skipped.
                Map map = controller.getActiveVenue().getMaps().getById(location.getMapId());

                for (int id : location.getWaypointIds()) {
                    Waypoint waypoint = map.getWaypoints().getById(id);

                    if (waypoint != null)
                        waypoints.add(waypoint);
                }
            }
        }
        
        return waypoints.toArray(new Waypoint[waypoints.size()]);
    }

    /**
     * Returns a list of Destinations that exist inside of a Zone.
     *
     * @param zone  Zone to get Destination from.
     * @return      List of Destinations that exist inside of a Zone.
     */
    public Destination[] getDestinationsInZone(@NonNull Zone zone) {
        if (zone == null)
            return new Destination[0];

        ArrayList<Destination> destinationArrayList = new ArrayList<>();
        for (Waypoint waypoint : getWaypointsInZone(zone)) {
            Destination [] destinations = activeVenue.getDestinations().getByWaypoint(waypoint);
            destinationArrayList.addAll(Arrays.asList(destinations));
        }

        return destinationArrayList.toArray(new Destination[destinationArrayList.size()]);
    }

    /**
     * Returns a list of Amenities that exist inside of a Zone.
     *
     * @param zone  Zone to get Amenities from.
     * @return      List of Amenities that exist inside of a Zone.
     */
    public Amenity[] getAmenitiesInZone(@NonNull Zone zone) {
        if (zone == null)
            return new Amenity[0];

        ArrayList<Amenity> amenityList = new ArrayList<>();
        for (Waypoint waypoint: getWaypointsInZone(zone)) {
            Amenity [] amenities = activeVenue.getAmenities().getByWaypoint(waypoint);
            amenityList.addAll(Arrays.asList(amenities));
        }

        return amenityList.toArray(new Amenity[amenityList.size()]);
    }

    /**
     * Returns the position and size of a Zone inside of a Map, or an empty bounds if no matching
     * Map is found.
     *
     * @param zone  Zone to use to get the bounds.
     * @param map   Map that the Zone is in.
     *
     * @return      RectF containing the bounds of the Zone in the given Map.
     */
    public RectF getBoundsOfZoneOnMap(@NonNull Zone zone, @NonNull Map map) {
        // Null arguments, or a zone with no polygon on this map, give an all-zero RectF.
        if (zone == null || map == null)
            return new RectF();

        RectF bounds = new RectF();

        Polygon zonePolygon = getPolygonOfZoneOnMap(zone, map);
        if (zonePolygon != null)
            zonePolygon.getPolygonPath().computeBounds(bounds, true);

        return bounds;
    }

    /**
     * Returns the Polygon of a given Zone making up the Zone's external boundary.
     *
     * @param zone  Zone to be used for the boundary.
     * @param map   Map that the Boundary's Zone is on.
     *
     * @return      Polygon representing the outer boundary of a Zone.
     */
    public Polygon getPolygonOfZoneOnMap(@NonNull Zone zone, @NonNull Map map) {
        if (zone == null || map == null)
            return null;

        // Cache lookup; a miss builds the polygon and stores it even when it is null.
        if (zonePolygonsInMap.containsKey(map)) {
            HashMap<Zone, Polygon> zonePolygonHashMap = zonePolygonsInMap.get(map);
            if (zonePolygonHashMap.containsKey(zone)) {
                return zonePolygonHashMap.get(zone);
            } else {
                Polygon polygon = createPolygonOfZoneOnMap(zone, map);
                zonePolygonHashMap.put(zone, polygon);
                return polygon;
            }
        } else {
            Polygon polygon = createPolygonOfZoneOnMap(zone, map);
            HashMap<Zone, Polygon> zonePolygonHashMap = new HashMap<>();
            zonePolygonHashMap.put(zone, polygon);
            zonePolygonsInMap.put(map, zonePolygonHashMap);

            return polygon;
        }
    }

    private Polygon createPolygonOfZoneOnMap(Zone zone, Map map) {
        Polygon polygon = null;

        ArrayList<PointD> vertices = new ArrayList<>();

        for (Waypoint waypoint : getWaypointsInZone(zone)) {
            // Only waypoints on this map become vertices, since a zone's locations can span
            // several maps.
            if (waypoint.getMapId() == map.getId()) {
                vertices.add(new PointD(waypoint.getCoordinates()[0].floatValue(),
                        waypoint.getCoordinates()[1].floatValue()));
            }
        }

        // A polygon needs at least 3 waypoints
        if (vertices.size() >= 3) {
            // The boundary is the convex hull of the waypoints. Four corner waypoints plus one in
            // the middle give a four-vertex polygon, and concave zone outlines are filled in.
            PointD[] points = Utilities.createConvexHull(vertices.toArray(new PointD[vertices.size()]));

            // A null hull leaves the result null, as does having fewer than three vertices.
            if (points != null)
                polygon = Utilities.getPolygonFromPoints(points);
        }

        return polygon;
    }

    /**
     * Draws a polygon that represents a Zone's boundary.
     * <br/><b>Note:</b> You may need to call renderAll if you are not currently on the same Map as the
     * Zone.
     *
     * @param zone  Zone to be used for the boundary to draw.
     * @param map   Optional Map that the Boundary's Zone is on. Leave null if you want to draw the
     *              Zone on all maps.
     * @param style Optional JStyle to use to draw the polygon. Leave null to use the Zone's color,
     *              or black if that color cannot be parsed.
     */
    public void drawPolygonOfZoneOnMap(@NonNull Zone zone, @Nullable Map map,
                                              @Nullable JStyle style) {
        if (zone == null)
            return;

        // Get Style
        JStyle drawingStyle;
        // Without a given style, the zone's color is parsed. An unparseable string throws
        // IllegalArgumentException and falls back to black.
        if (style == null) {
            drawingStyle = new JStyle();

            try {
                drawingStyle.setColor(zone.getColor() != null ? Color.parseColor(zone.getColor()) : Color.BLACK);
            } catch (IllegalArgumentException iae) {
                drawingStyle.setColor(Color.BLACK);
            }
        } else {
            drawingStyle = style;
        }

        // A null map draws the zone on every map its locations reference; locations whose map id
        // is not found are skipped.
        if (map != null) {
            drawZone(zone, map, drawingStyle);
        } else {
            for (Location location : zone.getLocations()) {
                Map zonesMap = controller.getActiveVenue().getMaps().getById(location.getMapId());
                if (zonesMap != null)
                    drawZone(zone, zonesMap, drawingStyle);
            }
        }
    }

    private void drawZone(Zone zone, Map map, JStyle style) {
        Polygon zonePolygon = getPolygonOfZoneOnMap(zone, map);
        // Zones without a polygon on this map draw nothing.
        if (zonePolygon == null)
            return;

        // Draw the polygon on the Zones layer
        controller.drawShapeOnMap(zonePolygon.getPolygonPath(), map, style, zone.id, "zones", LAYER_ZONES);
    }

    /**
     * Returns a point which indicates the center point of a Zone's boundary on a given Map.
     *
     * @param zone  Zone to be used for the boundary.
     * @param map   Map that the Boundary's Zone is on.
     *
     * @return      Point representing the center point of a Zone's boundary on a given Map.
     */
    public PointD getCentroidOfZoneOnMap(@NonNull Zone zone, @NonNull Map map) {
        if (zone == null || map == null)
            return null;

        Polygon polygon = getPolygonOfZoneOnMap(zone, map);
        return Utilities.getCentroidOfPolygon(polygon);
    }

    /**
     * Returns the closest Waypoint in a Zone to a given point on a given Map.
     *
     * @param zone          Zone to be used to filter Waypoints.
     * @param coordinate    Point used to pull the closest Waypoint to.
     * @param map           Map that both the Zone and Point are on.
     * @param searchType    Search type to use to get the Waypoint.
     * @return              Closest Waypoint in a Zone to a given point on a given Map.
     */
    public Waypoint getClosestWaypointInZoneToPoint(@NonNull Zone zone, @NonNull PointF coordinate,
                                                    @NonNull Map map, int searchType) {
        if (zone == null || coordinate == null || map == null)
            return null;

        Waypoint waypointClosestToPoint = null;
        Waypoint [] waypointsInZone = getWaypointsInZone(zone);

        // Proximity mode compares straight-line distance from the coordinate to each zone
        // waypoint. Ties keep the first waypoint, and an empty zone gives null.
        if (searchType == ZoneKit.SEARCH_TYPE_PROXIMITY) {
            // The starting 0 is never compared: the first waypoint is always taken through the
            // null check.
            float shortestDistance = 0;
            for (Waypoint waypoint : waypointsInZone) {
                // Waypoints on other maps are not compared with a coordinate on this one.
                if (waypoint.getMapId() != map.getId())
                    continue;

                float distance = Utilities.distanceBetweenPoints(coordinate,
                        new PointF(waypoint.getCoordinates()[0], waypoint.getCoordinates()[1]));

                if (waypointClosestToPoint == null || distance < shortestDistance) {
                    waypointClosestToPoint = waypoint;
                    shortestDistance = distance;
                }
            }
        } else if (searchType == ZoneKit.SEARCH_TYPE_GRID) {
            // Grid mode truncates the coordinate to whole numbers, snaps it to the nearest
            // waypoint on the map, then runs a full wayfind to every zone waypoint. Costs are
            // summed across floors, e.g. 10 on one floor plus 4 on another gives 14. The lowest
            // total wins.
            Waypoint closestWaypointToCoordinatesOnMap =
                    activeVenue.getClosestWaypointToCoordinatesOnMap(
                            new PointF((int) coordinate.x, (int) coordinate.y), map);
            float shortestTotalCost = 0;
            for (Waypoint waypoint : waypointsInZone) {
                PathPerFloor [] pathPerFloors =
                        controller.wayfindBetweenWaypoints(closestWaypointToCoordinatesOnMap, waypoint);

                float totalCost = 0;
                for (PathPerFloor pathPerFloor : pathPerFloors) {
                    totalCost += pathPerFloor.cost;
                }

                if (waypointClosestToPoint == null || totalCost < shortestTotalCost) {
                    waypointClosestToPoint = waypoint;
                    shortestTotalCost = totalCost;
                }
            }
        }

        return waypointClosestToPoint;
    }

    /**
     * Does two things:
     * <br/>
     * <br/>1. Retroactively adds a watch on all the existing MovingObjects.
     * <br/>
     * <br/>2. Subscribes to any future MovingObjects and notifies you when they enter or exit Zones.
     *
     * @param onMovingObjectListener    Used to receive which Zones a given MovingObject has entered
     *                                  and exited.
     */
    public void watchMovingObjects(@NonNull OnMovingObjectListener onMovingObjectListener) {
        // Kept for update(), so moving objects added later report to this listener. Calling again
        // replaces the previous listener.
        this.onMovingObjectListener = onMovingObjectListener;

        for (MapDrawable mapDrawable : controller.getMapDrawables()) {
            for (MapLayer mapLayer : mapDrawable.getAllMapLayers()) {
                for (MovingObject movingObject : mapLayer.getMovingObjects()) {
                    watchMovingObject(movingObject, onMovingObjectListener);
                }
            }
        }
    }

    private void watchMovingObject(@NonNull final MovingObject movingObject,
                                   @NonNull final OnMovingObjectListener onMovingObjectListener) {
        if (movingObject == null || onMovingObjectListener == null)
            return;

        // Setting this callback replaces any earlier watch callback on the object.
        movingObject.setWatchMovingObjectCallback(new MovingObject.MovingObjectCallback() {
            @Override
            public void onLocationChanged(PointF location) {
                // Left blank on purpose, not doing anything onLocationChanged just yet
            }

            // Zones are re-evaluated only when an animation finishes. Exits are reported before
            // entries.
            @Override
            public void onAnimationComplete(PointF location) {
                // Check if it has exited any Zones or not first
                Map movingObjectMap = controller.getActiveVenue().getMaps().getById(movingObject.getMapId());
                ArrayList<Zone> zonesExited = new ArrayList<>();
                ArrayList<Zone> zonesWithMovingObject = watchedMovingObjects.get(movingObject);

                // TODO Make this sync so if an update occurs whilst this is processing it does not
                // cause issues

                if (zonesWithMovingObject != null) {
                    Iterator<Zone> zoneIterator = zonesWithMovingObject.iterator();
                    while (zoneIterator.hasNext()) {
                        Zone zone = zoneIterator.next();
                        Polygon zonePolygon = getPolygonOfZoneOnMap(zone, movingObjectMap);
                        // The location is rounded to whole units before the containment test, e.g.
                        // 3.5 becomes 4. A zone with no polygon on the current map is never exited
                        // here.
                        if (zonePolygon != null && !zonePolygon.contains(Math.round(location.x),
                                        Math.round(location.y))) {
                            zonesExited.add(zone);
                            // Removing through the iterator trims the stored list in place without
                            // a ConcurrentModificationException.
                            zoneIterator.remove();
                        }
                    }
                }
                watchedMovingObjects.put(movingObject, zonesWithMovingObject);
                if (zonesExited.size() != 0) {
                    onMovingObjectListener.onExitedZone(movingObject,
                            zonesExited.toArray(new Zone[zonesExited.size()]));
                }

                // Check if it has entered a new Zone, once getZones has succeeded
                if (zoneCollection == null)
                    return;

                ArrayList<Zone> zonesEntered = new ArrayList<>();
                // Candidates are the zones with a location on the object's current map, minus
                // those it is already in. A zone therefore fires enter only once until it is
                // exited.
                ArrayList<Zone> zonesToCheck =
                        new ArrayList<>(Arrays.asList(zoneCollection.getByMap(movingObjectMap)));
                if (zonesWithMovingObject != null)
                    zonesToCheck.removeAll(zonesWithMovingObject);

                for (Zone zoneToCheck : zonesToCheck) {
                    Polygon zonePolygon = getPolygonOfZoneOnMap(zoneToCheck, movingObjectMap);
                    if (zonePolygon != null && zonePolygon.contains(Math.round(location.x),
                            Math.round(location.y))) {
                        zonesEntered.add(zoneToCheck);
                    }
                }
                if (zonesEntered.size() != 0) {
                    // Keep the Zones the MovingObject is still in
                    if (zonesWithMovingObject != null) {
                        zonesWithMovingObject.addAll(zonesEntered);
                    } else {
                        watchedMovingObjects.put(movingObject, zonesEntered);
                    }
                    onMovingObjectListener.onEnteredZone(movingObject,
                            zonesEntered.toArray(new Zone[zonesEntered.size()]));
                }
            }
        });
    }

    /**
     * Unsubscribes from all the MovingObjects in the current JMap.
     */
    public void unwatchMovingObjects() {
        // Clears tracking only for objects currently on map layers. The listener is dropped, so
        // update() attaches no watcher to moving objects reported later.
        onMovingObjectListener = null;

        for (MapDrawable mapDrawable : controller.getMapDrawables()) {
            for (MapLayer mapLayer : mapDrawable.getAllMapLayers()) {
                for (MovingObject movingObject : mapLayer.getMovingObjects()) {
                    watchedMovingObjects.remove(movingObject);

                    movingObject.setWatchMovingObjectCallback(null);
                }
            }
        }
    }

    public void highlightUnitsInZone(@NonNull Zone zone, @NonNull JStyle style) {
        if (zone == null || style == null)
            return;

        // Waypoints without a unit are skipped while restyling below.
        Waypoint[] waypoints = getWaypointsInZone(zone);
        // Do nothing if given no valid waypoints.
        if (waypoints.length == 0)
            return;

        MapView mapView = controller.getMapView();
        MapDrawable mapDrawable = mapView.getCurrentMapDrawable();

        for(Waypoint waypoint : waypoints) {
            JShapeDrawable unit = controller.getUnitFromWaypoint(waypoint);

            if (unit != null)
                unit.setStyle(style);
        }
        // The bounds cover every shape on the "Units" layer, so the whole unit bitmap of the
        // current map is re-rendered, not just the restyled units.
        RectF mapBounds = controller.getBoundsFromShapes(
                mapDrawable.getMapLayer("Units").getShapeDrawables());
        mapDrawable.renderUnitBitmap(mapBounds);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Other notification arguments are ignored. Before a listener is set, watchMovingObject
        // returns early, and watchMovingObjects later picks up the existing objects.
        if (arg instanceof MovingObject) {
            watchMovingObject((MovingObject) arg, onMovingObjectListener);
        }
    }

    // region Helpers

    /**
     * Get URL for the Zones endpoint.
     */
    private String getZoneFullCallUrl(@NonNull String url, int customerId, int venueId) {
        // Appends the zone path to the host URL, e.g. host "H", customer 5, venue 9 gives
        // "H/JACS/api/customer/5/venue/9/zone/full".
        url += "/JACS/api/customer/" + customerId + "/venue/" + venueId + "/zone/full";
        return url;
    }

    // endregion

    // region Interfaces

    /**
     * Callback interface to watch for when a MovingObject enters and exits a Zone.
     *
     * @param onEnteredZone Called with the MovingObject and List of Zones it entered
     * @param onExitedZone  Called with the MovingObject and List of Zones it exited
     *
     */
    public interface OnMovingObjectListener {
        /**
         * Within one update, onExitedZone is called before onEnteredZone, each with a non-empty
         * array.
         */
        void onEnteredZone(MovingObject movingObject, Zone[] zonesEntered);
        void onExitedZone(MovingObject movingObject, Zone[] zonesExited);
    }

    /**
     * Callback interface to notify when a ZoneCollection is ready.
     *
     * @param onSuccess Called after the ZoneCollection is successfully retrieved
     * @param onError   Called if the ZoneCollection is not successfully retrieved
     *
     */
    public interface OnZonesReadyCallback {
        void onSuccess(ZoneCollection zoneCollection);
        void onError(String message);
    }

    // endregion
}

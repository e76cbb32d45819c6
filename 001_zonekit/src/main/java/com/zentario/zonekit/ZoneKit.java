/*
 * Groups venue waypoints into zones fetched from a server and answers geometric questions about
 * them. getZones downloads the zone list and parses it into zoneCollection. The queries resolve a
 * zone to waypoints through the active venue. A zone's waypoints on one map become a convex-hull
 * Polygon, cached per map and zone, and the drawing, bounds, centroid and membership checks all
 * read that cache. Moving objects get a callback that, after each animation, tests the object's
 * position against the cached polygons and reports the zones it exited and entered; the Observer
 * hook attaches the same callback to objects the controller announces later.
 */
package com.zentario.zonekit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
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
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;
import com.zentario.jmapandroidsdk.rendering_engine.MapView;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZoneKit implements Observer {
    private JController controller;
    private JCore core;
    private Context context;
    private ZoneCollection zoneCollection;
    private ActiveVenue activeVenue;
    private OnMovingObjectListener onMovingObjectListener;

    /**
     * Compared by value in getClosestWaypointInZoneToPoint; a number matching neither constant
     * skips both branches, and that method then returns null.
     */
    public static int SEARCH_TYPE_PROXIMITY = 0;
    public static int SEARCH_TYPE_GRID = 1;

    /**
     * Zones each watched object is currently inside. The entry is created on the first entry into
     * a zone, shrunk as zones are exited, and removed by unwatchMovingObjects.
     */
    private HashMap<MovingObject, ArrayList<Zone>> watchedMovingObjects;
    /**
     * Keyed by map, then by zone. A null Polygon is stored like any other, so a zone with fewer
     * than three waypoints on a map is not rebuilt on later lookups.
     */
    private HashMap<Map, HashMap<Zone, Polygon>> zonePolygonsInMap;

    public ZoneKit(Context context, JCore core, JController controller) {
        this.controller = controller;
        this.core = core;
        // Captured once here; the destination, amenity and grid-search lookups use this copy,
        // while other methods call controller.getActiveVenue() each time.
        this.activeVenue = controller.getActiveVenue();
        this.context = context;


        watchedMovingObjects = new HashMap<>();
        zonePolygonsInMap = new HashMap<>();
        // Lets update() attach the zone callback to moving objects that are added after
        // watchMovingObjects has been called.
        controller.addObserver(this);
    }

    /**
     * A failed request, or a response without the items array, is reported to onError.
     */
    public void getZones(@NonNull final OnZonesReadyCallback onZonesReadyCallback) {
        if (onZonesReadyCallback == null) {
            Log.e("JCore", "Callback cannot be null. Please pass a valid callback object and try again.");
            return;
        }

        // For customer 4 and venue 12 the URL is the host URL followed by
        // /JACS/api/customer/4/venue/12/zone/full.
        String url = getZoneFullCallUrl(core.getHostUrl(), core.getCustomerId(), controller.getActiveVenue().getId());

        core.getRequest(url, new HttpClient.DownloadCallbacks() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder().serializeNulls().create();

                // Greedy match, from the first {"items": to the last ]}.
                String regex = "\\{\"items\":.*]\\}";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(response);
                if (!matcher.find()) {
                    onZonesReadyCallback.onError("No zone items in the response");
                    return;
                }
                // group(0) is the whole match, so any text outside it, such as a wrapper object
                // around the items, is dropped before Gson reads it.
                String zonesResponse = matcher.group(0);

                // watchMovingObject reads zoneCollection, so no zone is entered before this has
                // completed.
                zoneCollection = gson.fromJson(zonesResponse, ZoneCollection.class);
                onZonesReadyCallback.onSuccess(zoneCollection);
            }

            @Override
            public void onError(String error) {
                onZonesReadyCallback.onError(error);
            }
        });
    }

    /**
     * Each location names a map and the waypoint ids on it; ids not found on that map are skipped.
     * A null zone yields an empty array, which the amenity query relies on.
     */
    public Waypoint[] getWaypointsInZone(Zone zone) {
        ArrayList<Waypoint> waypoints = new ArrayList<>();

        if (zone != null) {
            for (Location location : zone.getLocations()) {
                Map map = controller.getActiveVenue().getMaps().getById(location.getMapId());

                for (int waypointId : location.getWaypointIds()) {

                    Waypoint waypoint = map.getWaypoints().getById(waypointId);

                    if (waypoint != null) {
                        waypoints.add(waypoint);
                    }
                }
            }
        }

        return waypoints.toArray(new Waypoint[waypoints.size()]);
    }

    public Destination[] getDestinationsInZone(Zone zone) {
        if (zone == null) {
            return new Destination[0];
        }

        ArrayList<Destination> destinationArrayList = new ArrayList<>();

        // Results are appended without removing duplicates, so a destination attached to two of
        // the zone's waypoints appears twice.
        for (Waypoint waypoint : getWaypointsInZone(zone)) {
            Destination[] destinations = activeVenue.getDestinations().getByWaypoint(waypoint);

            destinationArrayList.addAll(Arrays.asList(destinations));
        }

        return destinationArrayList.toArray(new Destination[destinationArrayList.size()]);
    }

    public Amenity[] getAmenitiesInZone(Zone zone) {
        ArrayList<Amenity> amenityList = new ArrayList<>();

        for (Waypoint waypoint : getWaypointsInZone(zone)) {
            Amenity[] amenities = activeVenue.getAmenities().getByWaypoint(waypoint);

            amenityList.addAll(Arrays.asList(amenities));
        }

        return amenityList.toArray(new Amenity[amenityList.size()]);
    }

    /**
     * Returns an all-zero RectF when either argument is null or the zone has no polygon on this
     * map.
     */
    public RectF getBoundsOfZoneOnMap(Zone zone, Map map) {
        if (zone == null || map == null) {
            return new RectF();
        }

        RectF bounds = new RectF();
        Polygon zonePolygon = getPolygonOfZoneOnMap(zone, map);

        if (zonePolygon != null) {
            zonePolygon.getPolygonPath().computeBounds(bounds, true);
        }

        return bounds;
    }

    /**
     * Builds the polygon on first request and caches it, so later calls return the same Polygon
     * instance, including its Path.
     */
    public Polygon getPolygonOfZoneOnMap(Zone zone, Map map) {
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

    /**
     * Only waypoints on the given map count, with coordinates[0] as x and coordinates[1] as y.
     * Fewer than three vertices cannot enclose an area, so null is returned. The hull discards
     * interior waypoints and orders the rest, so waypoint order in the zone does not matter.
     */
    private Polygon createPolygonOfZoneOnMap(Zone zone, Map map) {
        ArrayList<PointF> vertices = new ArrayList<>();

        for (Waypoint waypoint : getWaypointsInZone(zone)) {
            if (waypoint.getMapId() == map.getId()) {
                vertices.add(new PointF(waypoint.getCoordinates()[0].floatValue(), waypoint.getCoordinates()[1].floatValue()));
            }
        }

        if (vertices.size() >= 3) {
            return new Polygon(createConvexHull(vertices.toArray(new PointF[vertices.size()])));
        } else {
            return null;
        }
    }

    public void drawPolygonOfZoneOnMap(@NonNull Zone zone, @NonNull Map map, @Nullable JStyle jStyle) {
        // Without a style, the zone's own color string is used; a value Color.parseColor rejects
        // falls back to black.
        if (jStyle == null) {
            jStyle = new JStyle();

            //set default color if null
            try {
                jStyle.setColor(Color.parseColor(zone.getColor()));
            } catch (IllegalArgumentException iae) {
                jStyle.setColor(Color.BLACK);
            }
        }

        Polygon zonePolygon = getPolygonOfZoneOnMap(zone, map);

        if (zonePolygon == null) {
            return;
        }

        Path polygonPath = zonePolygon.getPolygonPath();

        JShapeDrawable zoneShape = new JShapeDrawable(polygonPath);

        // The path's bounds, truncated to whole pixels, become the clip Region, so setPath yields
        // the pixels covered by the polygon; that Region's bounds are then used as the drawable's
        // bounds.
        RectF tempRect = new RectF();
        polygonPath.computeBounds(tempRect, true);

        zoneShape.setClassName("Zone");

        zoneShape.getPathRegion().setPath(getPolygonOfZoneOnMap(zone, map).getPolygonPath(),
                new Region((int) tempRect.left, (int) tempRect.top, (int) tempRect.right, (int) tempRect.bottom));

        zoneShape.setBounds(new RectF(zoneShape.getPathRegion().getBounds()));
        zoneShape.setClipped(false);

        zoneShape.setStyle(jStyle);

        // Placed at the origin because the path is already in map coordinates.
        controller.addComponent(zoneShape, map, new PointF(0, 0));
    }

    /**
     * Standard polygon centroid formula. For the square (0,0),(2,0),(2,2),(0,2): the cross
     * products are 0, 4, 4, 0; cx = 4*4 + 2*4 = 24 and cy = 2*4 + 4*4 = 24; the area is 4, so the
     * scale is 1/24 and the result is (1,1).
     */
    public PointF getCentroidOfZoneOnMap(Zone zone, Map map) {
        if (zone == null || map == null) {
            return null;
        }

        Polygon polygon = getPolygonOfZoneOnMap(zone, map);

        if (polygon == null) {
            return new PointF();
        }

        PointF[] polyPoints = polygon.getVertices();

        double cx = 0;
        double cy = 0;

        // The area is made non-negative, so the sign of cx and cy follows the vertex order; the
        // abs on the result below makes the returned point non-negative either way.
        double A = PolygonArea(polyPoints, polyPoints.length);

        for (int i = 0; i < polyPoints.length; i++) {
            int j = (i + 1) % polyPoints.length;

            double crossProduct = polyPoints[i].x * polyPoints[j].y - polyPoints[j].x * polyPoints[i].y;
            cx += (polyPoints[i].x + polyPoints[j].x) * crossProduct;
            cy += (polyPoints[i].y + polyPoints[j].y) * crossProduct;
        }

        double scale = 1.0 / (6 * A);
        cx *= scale;
        cy *= scale;

        // Coordinates are rounded to whole numbers before being stored in the float PointF.
        return new PointF((int) Math.abs(Math.round(cx)), (int) Math.abs(Math.round(cy)));
    }

    /**
     * Shoelace formula. For the square above, the terms are 0, 4, 4, 0, giving 8, which is halved
     * to an area of 4.
     */
    private double PolygonArea(PointF[] polyPoints, int pointCount) {
        double area = 0;

        for (int i = 0; i < pointCount; i++) {
            int j = (i + 1) % pointCount;

            area += polyPoints[i].x * polyPoints[j].y;
            area -= polyPoints[i].y * polyPoints[j].x;
        }

        area /= 2.0;
        return Math.abs(area);
    }

    /**
     * Returns null when any argument is null, when no waypoint qualifies, or when searchType
     * matches neither constant.
     */
    public Waypoint getClosestWaypointInZoneToPoint(Zone zone, PointF point, Map map, int searchType) {
        if (zone == null || point == null || map == null) {
            return null;
        }

        Waypoint[] waypoints = getWaypointsInZone(zone);

        Waypoint waypointClosestToPoint = null;
        float shortestDistance = 0;

        // Proximity uses straight-line distance on the given map only.
        if (searchType == SEARCH_TYPE_PROXIMITY) {
            for (Waypoint waypoint : waypoints) {
                // Waypoints on other maps are not compared with a point on this one.
                if (waypoint.getMapId() != map.getId()) {
                    continue;
                }

                float distance = getDistanceBetweenTwoPoints(point, new PointF(waypoint.getCoordinates()[0].floatValue(), waypoint.getCoordinates()[1].floatValue()));

                if (waypointClosestToPoint == null || distance < shortestDistance) {
                    waypointClosestToPoint = waypoint;
                    shortestDistance = distance;
                }
            }
        } else if (searchType == SEARCH_TYPE_GRID) {
            // Grid snaps the point to the venue's nearest waypoint on the map, then wayfinds to
            // every zone waypoint, including those on other maps. The route cost is summed over
            // all floors, and the cheapest route wins.
            Waypoint closestWaypoint = activeVenue.getClosestWaypointToCoordinatesOnMap(new PointF((int) point.x, (int) point.y), map);

            for (Waypoint waypoint : waypoints) {
                PathPerFloor[] path = controller.wayfindBetweenWaypoints(closestWaypoint, waypoint);

                float totalLength = 0;

                for (PathPerFloor pathPerFloor : path) {
                    totalLength += pathPerFloor.cost;
                }

                if (waypointClosestToPoint == null || totalLength < shortestDistance) {
                    waypointClosestToPoint = waypoint;
                    shortestDistance = totalLength;
                }
            }
        }

        return waypointClosestToPoint;
    }

    private String getZoneFullCallUrl(String baseUrl, int customerId, int venueId) {
        return baseUrl +
                "/JACS/api/customer/" + customerId + "/venue/" + venueId +
                "/zone/full";
    }

    /**
     * Replaces the callback on every moving object currently in the map layers, so the callbacks
     * attached there carry this listener from now on.
     */
    public void watchMovingObjects(final OnMovingObjectListener onMovingObjectListener) {
        this.onMovingObjectListener = onMovingObjectListener;

        for (MapDrawable mapDrawable : controller.getMapDrawables()) {
            for (MapLayer mapLayer : mapDrawable.getAllMapLayers()) {
                for (MovingObject movingObject : mapLayer.getMovingObjects()) {
                    watchMovingObject(movingObject, onMovingObjectListener);
                }
            }
        }
    }

    /**
     * Any callback the object already has is overwritten, so one object reports to one listener at
     * a time.
     */
    private void watchMovingObject(final MovingObject movingObject, final OnMovingObjectListener onMovingObjectListener) {
        movingObject.setWatchMovingObjectCallback(new MovingObject.MovingObjectCallback() {
            public void onAnimationComplete(PointF currentLocation) {
                Map movingObjectMap = controller.getActiveVenue().getMaps().getById(movingObject.getMapId());
                ArrayList<Zone> zonesExited = new ArrayList<>();
                // Exits are evaluated before entries, so a single animation step can report both
                // for different zones.
                ArrayList<Zone> zonesWithMovingObject = watchedMovingObjects.get(movingObject);

                if (zonesWithMovingObject != null) {
                    // Iterate over a copy since exited zones are removed from the list
                    for (Zone zone : new ArrayList<>(zonesWithMovingObject)) {
                        Polygon zonePolygon = getPolygonOfZoneOnMap(zone, movingObjectMap);
                        // A zone whose polygon is null never registers an exit.
                        if (zonePolygon != null &&
                                !zonePolygon.contains(Math.round(currentLocation.x), Math.round(currentLocation.y))) {
                            zonesExited.add(zone);
                            zonesWithMovingObject.remove(zone);
                        }
                    }
                }

                // The trimmed list is stored back; it stays null if the object was in no zone.
                watchedMovingObjects.put(movingObject, zonesWithMovingObject);

                if (zonesExited.size() != 0) {
                    onMovingObjectListener.onExitedZone(movingObject, zonesExited.toArray(new Zone[zonesExited.size()]));
                }

                // Until getZones has succeeded there are no zones to enter.
                if (zoneCollection == null) {
                    return;
                }

                ArrayList<Zone> zonesEntered = new ArrayList<>();
                ArrayList<Zone> zonesToCheck = new ArrayList<>(Arrays.asList(zoneCollection.getByMap(movingObjectMap)));

                if (zonesWithMovingObject != null) {
                    // Zones the object is already inside are not checked again, so onEnteredZone
                    // fires once per entry rather than on every animation.
                    zonesToCheck.removeAll(zonesWithMovingObject);
                }

                for (Zone zone : zonesToCheck) {
                    Polygon zonePolygon = getPolygonOfZoneOnMap(zone, movingObjectMap);
                    if (zonePolygon != null &&
                            zonePolygon.contains(Math.round(currentLocation.x), Math.round(currentLocation.y))) {
                        zonesEntered.add(zone);
                    }
                }

                if (zonesEntered.size() != 0) {
                    // Keep the zones the object is still in
                    if (zonesWithMovingObject != null) {
                        // The list held in the map is updated in place, so the stored entry
                        // reflects the new zones without another put.
                        zonesWithMovingObject.addAll(zonesEntered);
                    } else {
                        watchedMovingObjects.put(movingObject, zonesEntered);
                    }
                    onMovingObjectListener.onEnteredZone(movingObject, zonesEntered.toArray(new Zone[zonesEntered.size()]));
                }
            }

            @Override
            public void onLocationChanged(PointF newLocation) {

            }
        });
    }

    /**
     * Only objects currently in the map layers are detached. Objects not found here keep their
     * callback. Objects added later are not watched until watchMovingObjects is called again.
     */
    public void unwatchMovingObjects() {
        // Clearing the listener also stops update() from attaching callbacks to newly announced
        // objects.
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

    public void highlightUnitsInZone(Zone zone, JStyle style) {
        Waypoint[] zoneWaypoints = getWaypointsInZone(zone);

        if (zoneWaypoints.length == 0) {
            return;
        }

        // Units of the zone are styled wherever they are, but only the current map's unit bitmap
        // is rendered again, so units on other maps show the new style only after their own bitmap
        // is redrawn.
        MapView mapView = controller.getMapView();
        MapDrawable currentMapDrawable = mapView.getCurrentMapDrawable();

        for (Waypoint waypoint : zoneWaypoints) {
            JShapeDrawable unitShape = controller.getUnitFromWaypoint(waypoint);
            if (unitShape != null) {
                unitShape.setStyle(style);
            }
        }

        // Fetch units from map's unit layer
        ArrayList<JShapeDrawable> unitsArray = currentMapDrawable.getMapLayer("Units").getShapeDrawables();

        // Re-draw units onto the unit bitmap and supply the collective bounds of units
        currentMapDrawable.renderUnitBitmap(controller.getBoundsFromShapes(unitsArray));
    }

    @Override
    public void update(Observable observable, Object o) {
        // Other notifications are ignored. New objects use the listener from the last
        // watchMovingObjects call, and are not watched while there is none.
        if (o instanceof MovingObject && onMovingObjectListener != null) {
            // Uses the listener stored by watchMovingObjects rather than one passed in.
            watchMovingObject((MovingObject) o, onMovingObjectListener);
        }
    }

    //////////////////////////////////////////////
    //                 Helpers                 //
    ////////////////////////////////////////////

    public interface OnZonesReadyCallback {
        void onSuccess(ZoneCollection zoneCollection);

        void onError(String error);
    }

    public interface OnMovingObjectListener {
        void onEnteredZone(MovingObject movingObject, Zone[] zone);

        void onExitedZone(MovingObject movingObject, Zone[] zone);
    }

    /**
     * Monotone chain hull, returned counterclockwise in math axes starting from the lowest-x
     * point. Example: (0,0),(2,0),(1,1),(2,2),(0,2) sort to (0,0),(0,2),(1,1),(2,0),(2,2); the
     * lower pass keeps (0,0),(2,0),(2,2); the upper pass adds (0,2),(0,0); trimming gives four
     * vertices, and the interior (1,1) is dropped.
     */
    private PointF[] createConvexHull(PointF[] points) {
        if (points.length > 1) {
            int n = points.length, k = 0;
            // Two passes push at most 2n points in total, so 2n slots are enough.
            PointF[] H = new PointF[2 * n];

            Arrays.sort(points, new Comparator<PointF>() {
                @Override
                public int compare(PointF o1, PointF o2) {
                    int xComp = Float.compare(o1.x, o2.x);
                    if (xComp == 0) {
                        return Float.compare(o1.y, o2.y);
                    } else {
                        return xComp;
                    }
                }
            });

            // Build lower hull
            for (int i = 0; i < n; ++i) {
                // A cross product of zero or less is a right turn or a straight line, so collinear
                // middle points are popped as well.
                while (k >= 2 && cross(H[k - 2], H[k - 1], points[i]) <= 0)
                    k--;
                H[k++] = points[i];
            }

            // Build upper hull
            for (int i = n - 2, t = k + 1; i >= 0; i--) {
                // t stops the upper pass from popping into the finished lower hull.
                while (k >= t && cross(H[k - 2], H[k - 1], points[i]) <= 0)
                    k--;
                H[k++] = points[i];
            }

            // The final point repeats the start, so it and the unused tail of H are cut off.
            if (k > 1) {
                H = Arrays.copyOfRange(H, 0, k - 1); // remove non-hull vertices after k; remove k - 1 which is a duplicate
            }

            return H;
        } else if (points.length <= 1) {
            return points;
        } else {
            return null;
        }
    }

    /**
     * Positive when O→A→B turns left, zero when the three points are collinear.
     */
    private float cross(PointF O, PointF A, PointF B) {
        return (A.x - O.x) * (B.y - O.y) - (A.y - O.y) * (B.x - O.x);
    }

    /**
     * Straight-line distance in map units.
     */
    private float getDistanceBetweenTwoPoints(PointF firstPoint, PointF secondPoint) {
        return (float) Math.sqrt(Math.pow((secondPoint.x - firstPoint.x), 2) + Math.pow((secondPoint.y - firstPoint.y), 2));
    }
}

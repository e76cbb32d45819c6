package com.zentario.zonekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.google.gson.Gson;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.http.HttpClient;
import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The jobs that both ZoneKit modules do alike, on the example venue and the zone server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZoneKitTest {
    private ExampleVenue host;
    private ZoneKit zoneKit;
    private ZoneCollection zones;
    private Zone lobby;
    private Zone cafe;
    private Zone gate;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        host = new ExampleVenue();
        zoneKit = new ZoneKit(RuntimeEnvironment.getApplication(), host.core, host.controller);
        zones = host.fetchZones(zoneKit);
        lobby = zones.getById(1);
        cafe = zones.getById(2);
        gate = zones.getById(3);
    }

    @Test
    public void getZonesDeliversTheServersZones() {
        assertEquals(List.of("Lobby", "Cafe", "Gate"), ExampleVenue.names(zones.getAll()));
        assertEquals("LOBBY-1", lobby.getExternalId());
        assertEquals(2, lobby.getLocations().length);
        assertArrayEquals(new Integer[] {22, 23, 25}, gate.getLocations()[1].getWaypointIds());
    }

    @Test
    public void zoneCollectionFindsZonesByEachKey() {
        assertEquals(3, zones.getCount());
        assertArrayEquals(new Zone[] {cafe}, zones.getByExternalId("cafe-2"));
        assertSame(gate, zones.getById(3));
        assertNull(zones.getById(99));
        // Name lookup ignores case, so "LOBBY" finds Lobby. Waypoint 5 lies in both Lobby and
        // Cafe, and Cafe has no location on map 2.
        assertArrayEquals(new Zone[] {lobby}, zones.getByName("LOBBY"));
        assertArrayEquals(new Zone[] {lobby, cafe}, zones.getByWaypoint(host.map1.getWaypoints().getById(5)));
        assertArrayEquals(new Zone[] {lobby, gate}, zones.getByMap(host.map2));
    }

    @Test
    public void zoneCollectionQueriesThatMatchNothing() {
        assertEquals(0, zones.getByExternalId(null).length);
        assertEquals(0, zones.getByExternalId("").length);
        assertEquals(0, zones.getByName(null).length);
        assertEquals(0, zones.getByName("").length);
        // waypoint 7 is one of Cafe's but has no associations
        assertEquals(0, zones.getByWaypoint(host.map1.getWaypoints().getById(7)).length);
        assertNull(zones.getByMap(null));
        // A collection built from null items must answer with empty arrays rather than throw.
        ZoneCollection withoutItems = new ZoneCollection(null);
        assertEquals(0, withoutItems.getByWaypoint(host.map1.getWaypoints().getById(5)).length);
        assertEquals(0, withoutItems.getByMap(host.map1).length);
    }

    @Test
    public void zoneWithSeveralLocationsOnAMapIsFoundOnce() {
        // Both locations are on map 1 and both hold waypoint 5, yet each lookup must list the zone
        // only once.
        Zone twice = new Gson().fromJson("{\"id\": 4, \"locations\": [{\"mapId\": 1, \"waypointIds\": [5]},"
                + " {\"mapId\": 1, \"waypointIds\": [5, 6]}]}", Zone.class);
        ZoneCollection collection = new ZoneCollection(new Zone[] {twice});
        assertArrayEquals(new Zone[] {twice}, collection.getByWaypoint(host.map1.getWaypoints().getById(5)));
        assertArrayEquals(new Zone[] {twice}, collection.getByMap(host.map1));
    }

    @Test
    public void waypointsDestinationsAndAmenitiesInZone() {
        // Lobby's waypoints span both maps. Destination 1 stands at waypoint 3, and amenities 3
        // and 4 stand at waypoints 5 and 22. Destination 2, at waypoint 6, is outside Lobby.
        assertEquals(List.of(1, 2, 3, 4, 5, 21, 22, 23, 24), ExampleVenue.ids(zoneKit.getWaypointsInZone(lobby)));
        assertEquals(List.of(1), ExampleVenue.ids(zoneKit.getDestinationsInZone(lobby)));
        assertEquals(List.of(3, 4), ExampleVenue.ids(zoneKit.getAmenitiesInZone(lobby)));
    }

    @Test
    public void polygonBoundsAndCentroidOfZone() {
        var polygon = zoneKit.getPolygonOfZoneOnMap(lobby, host.map1);
        // the hull drops waypoint 5, inside the square of the other four
        assertEquals(4, polygon.getVertices().length);
        assertTrue(polygon.contains(2, 8));
        assertFalse(polygon.contains(12, 8));
        assertEquals(new RectF(0, 0, 10, 10), zoneKit.getBoundsOfZoneOnMap(lobby, host.map1));
        // Cafe's hull on map 1 is the square with corners (5,5) and (15,15), whose centroid is
        // (10,10).
        var centroid = zoneKit.getCentroidOfZoneOnMap(cafe, host.map1);
        assertEquals(10, centroid.x, 1e-6);
        assertEquals(10, centroid.y, 1e-6);
    }

    @Test
    public void zoneWithFewerThanThreeWaypointsOnMapHasNoPolygon() {
        assertNull(zoneKit.getPolygonOfZoneOnMap(gate, host.map1));
        // An all-zero RectF stands for no bounds, and no shape may appear on any of map 1's layers
        // apart from "Units".
        assertEquals(new RectF(), zoneKit.getBoundsOfZoneOnMap(gate, host.map1));
        zoneKit.drawPolygonOfZoneOnMap(gate, host.map1, null);
        assertEquals(0, drawnZones(host.map1).size());
    }

    @Test
    public void closestWaypointInZoneByProximityAndByGrid() {
        // Waypoint 5 at (5,5) is 4.5 from the point and waypoint 6 at (15,5) is 5.5 away, so
        // proximity gives 5. From waypoint 9, which is 1.5 from the point, waypoint 6 is 4 away
        // and waypoint 5 is 6 away, so the grid search gives 6.
        PointF point = new PointF(9.5f, 5);
        assertEquals(5, zoneKit.getClosestWaypointInZoneToPoint(cafe, point, host.map1, ZoneKit.SEARCH_TYPE_PROXIMITY).getId());
        // the grid search starts from the venue's waypoint nearest the point, waypoint 9 at (11, 5)
        assertEquals(6, zoneKit.getClosestWaypointInZoneToPoint(cafe, point, host.map1, ZoneKit.SEARCH_TYPE_GRID).getId());
        // Lobby's waypoint 23 on map 2 is at (8, 8) too, but on the other map
        assertEquals(3, zoneKit.getClosestWaypointInZoneToPoint(lobby, new PointF(8, 8), host.map1, ZoneKit.SEARCH_TYPE_PROXIMITY).getId());
    }

    @Test
    public void drawingWithoutStyleUsesZoneColourOrBlack() {
        zoneKit.drawPolygonOfZoneOnMap(lobby, host.map1, null);
        // Gate is drawn on map 2, where its location lists waypoints 22, 23 and 25, enough for a
        // polygon.
        zoneKit.drawPolygonOfZoneOnMap(gate, host.map2, null);
        JShapeDrawable lobbyShape = drawnZones(host.map1).get(0);
        assertEquals(Color.parseColor("#3366FF"), lobbyShape.getStyle().getColor());
        assertEquals(new RectF(0, 0, 10, 10), lobbyShape.getBounds());
        // "sky blue" does not parse
        assertEquals(Color.BLACK, drawnZones(host.map2).get(0).getStyle().getColor());
    }

    @Test
    public void watchMovingObjectsReportsExitsBeforeEntriesUntilUnwatched() {
        zoneKit.watchMovingObjects(listener());
        MovingObject visitor = new MovingObject(1);
        host.controller.addMovingObject(visitor, "People");

        // Lobby is (0,0)-(10,10) and Cafe is (5,5)-(15,15). The point (2,2) is in Lobby only,
        // (12,12) is in Cafe only and (7,7) is in both. The move to (12,12) must report the exit
        // before the entry.
        host.walker.moveTo(new PointF(2, 2));
        host.walker.moveTo(new PointF(12, 12));
        visitor.moveTo(new PointF(7, 7));
        zoneKit.unwatchMovingObjects();
        // After unwatchMovingObjects these moves, one of which leaves every zone, must add nothing
        // to events.
        host.walker.moveTo(new PointF(2, 2));
        visitor.moveTo(new PointF(30, 2));

        assertEquals(List.of("walker entered [Lobby]", "walker exited [Lobby]",
                "walker entered [Cafe]", "visitor entered [Lobby, Cafe]"), events);
    }

    @Test
    public void zoneIsEnteredOnceUntilExitedWhileInOverlappingZones() {
        zoneKit.watchMovingObjects(listener());

        // The trace runs as follows. (2,2) enters Lobby. (7,7) adds Cafe only, because Lobby is
        // already held. (8,8) changes nothing and reports nothing. (12,12) leaves Lobby. (7,7)
        // enters Lobby again. (30,2) leaves both zones in one report, with Cafe listed first.
        host.walker.moveTo(new PointF(2, 2));
        host.walker.moveTo(new PointF(7, 7));
        host.walker.moveTo(new PointF(8, 8));
        host.walker.moveTo(new PointF(12, 12));
        host.walker.moveTo(new PointF(7, 7));
        host.walker.moveTo(new PointF(30, 2));

        assertEquals(List.of("walker entered [Lobby]", "walker entered [Cafe]", "walker exited [Lobby]",
                "walker entered [Lobby]", "walker exited [Cafe, Lobby]"), events);
    }

    @Test
    public void movesBeforeWatchingOrBeforeZonesArriveAreNotReported() {
        MovingObject visitor = new MovingObject(1);
        host.controller.addMovingObject(visitor, "People");
        // This move happens before watching starts and goes unreported. The later move to (3,3)
        // then reports Lobby as entered, although the visitor was already inside.
        visitor.moveTo(new PointF(2, 2));
        zoneKit.watchMovingObjects(listener());
        visitor.moveTo(new PointF(3, 3));

        // A second ZoneKit starts watching before its zones are fetched, and the walker's move to
        // (2,2) is not expected to add a second walker entry. After fetchZones, the next move
        // inside Lobby reports one. The expected list holds exactly these two events.
        ZoneKit withoutZones = new ZoneKit(RuntimeEnvironment.getApplication(), host.core, host.controller);
        withoutZones.watchMovingObjects(listener());
        host.walker.moveTo(new PointF(2, 2));
        host.fetchZones(withoutZones);
        host.walker.moveTo(new PointF(3, 3));

        assertEquals(List.of("visitor entered [Lobby]", "walker entered [Lobby]"), events);
    }

    @Test
    public void failedRequestOrResponseWithoutItemsReachesOnError() {
        JCore missing = new JCore(host.core.getHostUrl() + "/missing", 12);
        assertNull(host.fetchZones(new ZoneKit(RuntimeEnvironment.getApplication(), missing, host.controller)));
        // This core answers every request at once with an items array that holds only a line
        // break. That response must also end in onError rather than onSuccess.
        JCore multiLine = new JCore(host.core.getHostUrl(), 12) {
            @Override
            public void getRequest(String url, HttpClient.DownloadCallbacks callbacks) {
                callbacks.onSuccess("{\"items\":[\n]}");
            }
        };
        assertNull(host.fetchZones(new ZoneKit(RuntimeEnvironment.getApplication(), multiLine, host.controller)));
        assertEquals(2, host.zoneErrors.size());
        assertTrue(host.zoneErrors.get(0).contains("FileNotFoundException"));
    }

    @Test
    public void highlightUnitsInZoneRestylesItsUnitsAndRerendersThem() {
        JStyle highlight = new JStyle();
        // Lobby's waypoint 3 at (10,10) lies in the first unit, so that unit takes the highlight
        // style. The second unit holds waypoint 6, which belongs to Cafe rather than Lobby, and
        // keeps its own style. (9,4,16,12) is the union of both units' bounds.
        zoneKit.highlightUnitsInZone(lobby, highlight);

        ArrayList<JShapeDrawable> units = mapDrawable(host.map1).getMapLayer("Units").getShapeDrawables();
        assertSame(highlight, units.get(0).getStyle());
        assertNotSame(highlight, units.get(1).getStyle());
        assertEquals(new RectF(9, 4, 16, 12), mapDrawable(host.map1).getUnitBitmapBounds());
    }

    @Test
    public void nullCallbackIsLoggedAndSendsNoRequest() {
        // Because this core's getRequest fails the test, getZones(null) must return before sending
        // any request. The error is expected as the first log under the tag "JCore".
        JCore core = new JCore(host.core.getHostUrl(), 12) {
            @Override
            public void getRequest(String url, HttpClient.DownloadCallbacks callbacks) {
                fail("no request is sent");
            }
        };
        new ZoneKit(RuntimeEnvironment.getApplication(), core, host.controller).getZones(null);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("JCore").get(0).type);
    }

    private ZoneKit.OnMovingObjectListener listener() {
        return new ZoneKit.OnMovingObjectListener() {
            @Override
            public void onEnteredZone(MovingObject movingObject, Zone[] zonesEntered) {
                record(movingObject, "entered", zonesEntered);
            }

            @Override
            public void onExitedZone(MovingObject movingObject, Zone[] zonesExited) {
                record(movingObject, "exited", zonesExited);
            }
        };
    }

    private void record(MovingObject movingObject, String what, Zone[] zonesOfEvent) {
        // Any object other than the walker is recorded as the visitor, so a test can tell apart at
        // most one other moving object.
        events.add((movingObject == host.walker ? "walker " : "visitor ") + what + " "
                + ExampleVenue.names(zonesOfEvent));
    }

    private MapDrawable mapDrawable(Map map) {
        return host.controller.getMapDrawables().stream().filter(d -> d.getMap() == map).findFirst().get();
    }

    /** The shapes drawn on the map's layers, units aside. */
    private List<JShapeDrawable> drawnZones(Map map) {
        List<JShapeDrawable> shapes = new ArrayList<>();
        for (MapLayer layer : mapDrawable(map).getAllMapLayers()) {
            // Skipping "Units" keeps the units drawn by ExampleVenue out of the result; every
            // other layer counts.
            if (!layer.getName().equals("Units")) {
                shapes.addAll(layer.getShapeDrawables());
            }
        }
        return shapes;
    }
}

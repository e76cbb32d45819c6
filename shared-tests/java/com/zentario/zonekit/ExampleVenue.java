/*
 * Builds the host side that the tests and the example share. Gson turns the venue JSON into an
 * ActiveVenue, and JController makes one map drawable per map. The constructor draws two units and
 * adds the walker. fetchZones runs ZoneKit.getZones with a callback that keeps either the
 * collection or the error message. Drawn shapes, moving objects and zoneErrors pile up on an
 * instance, so each test needs a fresh one.
 */
package com.zentario.zonekit;

import android.graphics.Path;

import com.google.gson.Gson;
import com.zentario.jmapandroidsdk.components.ActiveVenue;
import com.zentario.jmapandroidsdk.components.BaseModel;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.jcontroller.JController;
import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host app's part, for the example and the tests: a small venue of two maps loaded into the
 * host SDK's stand-in, two units on map 1, one moving object on map 1, and JCore pointed at the
 * zone server's stand-in by the zonekit.hostUrl setting (customer 12, venue 34).
 */
public class ExampleVenue {
    /**
     * Coordinates are [x, y]. The associations match the lists at the end: waypoint 3 is
     * destination 1, waypoint 6 is destination 2, waypoint 5 is amenity 3 and waypoint 22 is
     * amenity 4.
     */
    private static final String VENUE_JSON = """
            {"id": 34,
             "maps": {"items": [
               {"id": 1, "waypoints": {"items": [
                 {"id": 1, "mapId": 1, "coordinates": [0, 0]},
                 {"id": 2, "mapId": 1, "coordinates": [10, 0]},
                 {"id": 3, "mapId": 1, "coordinates": [10, 10], "associations": [1]},
                 {"id": 4, "mapId": 1, "coordinates": [0, 10]},
                 {"id": 5, "mapId": 1, "coordinates": [5, 5], "associations": [3]},
                 {"id": 6, "mapId": 1, "coordinates": [15, 5], "associations": [2]},
                 {"id": 7, "mapId": 1, "coordinates": [15, 15]},
                 {"id": 8, "mapId": 1, "coordinates": [5, 15]},
                 {"id": 9, "mapId": 1, "coordinates": [11, 5]}]}},
               {"id": 2, "waypoints": {"items": [
                 {"id": 21, "mapId": 2, "coordinates": [0, 0]},
                 {"id": 22, "mapId": 2, "coordinates": [8, 0], "associations": [4]},
                 {"id": 23, "mapId": 2, "coordinates": [8, 8]},
                 {"id": 24, "mapId": 2, "coordinates": [0, 8]},
                 {"id": 25, "mapId": 2, "coordinates": [30, 30]}]}}]},
             "destinations": {"items": [{"id": 1, "waypoints": [3]}, {"id": 2, "waypoints": [6]}]},
             "amenities": {"items": [{"id": 3, "waypoints": [5]}, {"id": 4, "waypoints": [22]}]}}
            """;

    /**
     * System.getProperty gives null when zonekit.hostUrl is not set, so the build has to supply
     * it.
     */
    public final JCore core = new JCore(System.getProperty("zonekit.hostUrl"), 12);
    public final JController controller = new JController(new Gson().fromJson(VENUE_JSON, ActiveVenue.class));
    public final Map map1 = controller.getActiveVenue().getMaps().getById(1);
    public final Map map2 = controller.getActiveVenue().getMaps().getById(2);
    public final MovingObject walker = new MovingObject(1);
    /** The messages of getZones' onError calls in fetchZones. */
    public final List<String> zoneErrors = new ArrayList<>();

    public ExampleVenue() {
        // The first unit, (9,9)-(12,12), holds waypoint 3 at (10,10). The second, (14,4)-(16,6),
        // holds waypoint 6 at (15,5). Waypoints 5 at (5,5) and 9 at (11,5) lie in neither unit.
        drawUnit(9, 9, 12, 12);
        drawUnit(14, 4, 16, 6);
        controller.addMovingObject(walker, "People");
    }

    private void drawUnit(float left, float top, float right, float bottom) {
        Path unit = new Path();
        unit.addRect(left, top, right, bottom, Path.Direction.CW);
        controller.drawShapeOnMap(unit, map1, new JStyle(), 0, "units", "Units");
    }

    /** The zones that getZones delivers; null when it does not call onSuccess. */
    public ZoneCollection fetchZones(ZoneKit zoneKit) {
        // A one-element array lets the anonymous callback store the result, because it may only
        // capture effectively final locals. The value is read as soon as getZones returns, so only
        // an onSuccess that runs before then is seen.
        ZoneCollection[] fetched = new ZoneCollection[1];
        zoneKit.getZones(new ZoneKit.OnZonesReadyCallback() {
            @Override
            public void onSuccess(ZoneCollection zoneCollection) {
                fetched[0] = zoneCollection;
            }

            @Override
            public void onError(String message) {
                zoneErrors.add(message);
            }
        });
        return fetched[0];
    }

    public static List<Integer> ids(BaseModel[] models) {
        return Arrays.stream(models).map(BaseModel::getId).toList();
    }

    public static List<String> names(Zone[] zones) {
        return Arrays.stream(zones).map(Zone::getName).toList();
    }
}

/*
 * Calls each public method of ZoneKit once on a fresh ExampleVenue and prints the results without
 * asserting anything. Zones are fetched first, because every later query, drawing and zone report
 * depends on them. Next come the queries on Lobby and Cafe, then drawing every zone on both maps
 * and highlighting Lobby's units. Last come the zone reports for the walker and a second moving
 * object, before and after unwatchMovingObjects.
 */
package com.zentario.zonekit;

import android.graphics.Color;
import android.graphics.PointF;

import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.rendering_engine.MapLayer;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The example: each public call of ZoneKit once, on the example venue, printing what comes back.
 * Run it as the README says; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneKitExample {
    @Test
    public void run() {
        // Prints where the ZoneKit class was loaded from, which shows whether the older or the
        // newer module is on the classpath; that choice decides the drawing layers printed below.
        print("ZoneKit from", ZoneKit.class.getResource("ZoneKit.class"));
        ExampleVenue host = new ExampleVenue();
        ZoneKit zoneKit = new ZoneKit(RuntimeEnvironment.getApplication(), host.core, host.controller);
        Map map = host.map1;

        ZoneCollection zones = host.fetchZones(zoneKit);
        print("zones", zones.getCount() + " " + ExampleVenue.names(zones.getAll()));
        Zone lobby = zones.getByName("Lobby")[0];
        print("waypoints in Lobby", ExampleVenue.ids(zoneKit.getWaypointsInZone(lobby)));
        print("destinations in Lobby", ExampleVenue.ids(zoneKit.getDestinationsInZone(lobby)));
        print("amenities in Lobby", ExampleVenue.ids(zoneKit.getAmenitiesInZone(lobby)));
        print("Lobby's polygon on map 1", Arrays.toString(zoneKit.getPolygonOfZoneOnMap(lobby, map).getVertices()));
        print("Lobby's bounds on map 1", zoneKit.getBoundsOfZoneOnMap(lobby, map));
        print("Lobby's centroid on map 1", zoneKit.getCentroidOfZoneOnMap(lobby, map));

        Zone cafe = zones.getById(2);
        // Waypoint 5 at (5,5) is 4.5 from the point and waypoint 6 at (15,5) is 5.5 away, so
        // proximity gives 5. Measured from waypoint 9 at (11,5), 1.5 from the point, waypoint 6 is
        // 4 away and waypoint 5 is 6 away, so the grid search gives 6.
        PointF point = new PointF(9.5f, 5);
        print("Cafe's waypoint closest to (9.5, 5), proximity", zoneKit.getClosestWaypointInZoneToPoint(cafe, point, map, ZoneKit.SEARCH_TYPE_PROXIMITY).getId());
        print("Cafe's waypoint closest to (9.5, 5), grid", zoneKit.getClosestWaypointInZoneToPoint(cafe, point, map, ZoneKit.SEARCH_TYPE_GRID).getId());

        for (Zone zone : zones.getAll()) {
            // Gate has fewer than three waypoints on map 1 and adds no shape there. With a null
            // style, each zone is drawn in its own colour, or in black when that colour does not
            // parse.
            zoneKit.drawPolygonOfZoneOnMap(zone, map, null);
            zoneKit.drawPolygonOfZoneOnMap(zone, host.map2, null);
        }
        JStyle highlight = new JStyle();
        highlight.setColor(Color.YELLOW);
        zoneKit.highlightUnitsInZone(lobby, highlight);
        for (MapDrawable mapDrawable : host.controller.getMapDrawables()) {
            for (MapLayer layer : mapDrawable.getAllMapLayers()) {
                for (JShapeDrawable shape : layer.getShapeDrawables()) {
                    // The colour prints as eight hex digits with alpha first, so Lobby's #3366FF
                    // shows as FF3366FF and the yellow highlight as FFFFFF00.
                    print("map " + mapDrawable.getMap().getId() + ", layer " + layer.getName(), shape.getClassName()
                            + " " + shape.getBounds() + String.format(" #%08X", shape.getStyle().getColor()));
                }
            }
        }
        print("unit bitmap rendered for", host.controller.getMapView().getCurrentMapDrawable().getUnitBitmapBounds());

        zoneKit.watchMovingObjects(new ZoneKit.OnMovingObjectListener() {
            @Override
            public void onEnteredZone(MovingObject movingObject, Zone[] zonesEntered) {
                print(name(movingObject, host) + " entered", ExampleVenue.names(zonesEntered));
            }

            @Override
            public void onExitedZone(MovingObject movingObject, Zone[] zonesExited) {
                print(name(movingObject, host) + " exited", ExampleVenue.names(zonesExited));
            }
        });
        // On map 1, Lobby covers (0,0)-(10,10) and Cafe covers (5,5)-(15,15). The walker's moves
        // go into Lobby, then into Cafe as well, out of Lobby, and finally out of Cafe. The
        // visitor's move to (7,7) lands in both zones.
        MovingObject visitor = new MovingObject(1);
        host.controller.addMovingObject(visitor, "People");
        host.walker.moveTo(new PointF(2, 2));
        host.walker.moveTo(new PointF(7, 7));
        host.walker.moveTo(new PointF(12, 12));
        host.walker.moveTo(new PointF(30, 2));
        visitor.moveTo(new PointF(7, 7));
        zoneKit.unwatchMovingObjects();
        visitor.moveTo(new PointF(30, 2));
        print("after unwatchMovingObjects, visitor moved out", "no report");
    }

    private static String name(MovingObject movingObject, ExampleVenue host) {
        return movingObject == host.walker ? "walker" : "visitor";
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}

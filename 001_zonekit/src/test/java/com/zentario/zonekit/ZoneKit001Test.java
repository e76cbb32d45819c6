/*
 * Checks two behaviours of the older ZoneKit module on the example venue. Drawing a zone's polygon
 * is expected to put one shape, with class name "Zone", on the map's "Components" layer.
 * Polygon.contains is tested directly, first on a square and then on a triangle. The field
 * initialisers build a fresh ExampleVenue and ZoneKit for each test, so no drawn shapes carry
 * over.
 */
package com.zentario.zonekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the older ZoneKit does its own way: its Polygon and components. */
@RunWith(RobolectricTestRunner.class)
public class ZoneKit001Test {
    private final ExampleVenue host = new ExampleVenue();
    private final ZoneKit zoneKit = new ZoneKit(RuntimeEnvironment.getApplication(), host.core, host.controller);

    @Test
    public void drawPolygonHandsAZoneShapeToTheController() {
        Zone lobby = host.fetchZones(zoneKit).getById(1);
        JStyle style = new JStyle();
        zoneKit.drawPolygonOfZoneOnMap(lobby, host.map1, style);

        // Map drawable 0 belongs to map 1, because JController adds one drawable per map in the
        // venue's order. The bounds (0,0,10,10) are those of Lobby's waypoints 1 to 4.
        List<JShapeDrawable> components = host.controller.getMapDrawables().get(0).getMapLayer("Components").getShapeDrawables();
        assertEquals(1, components.size());
        assertEquals("Zone", components.get(0).getClassName());
        assertSame(style, components.get(0).getStyle());
        assertEquals(new RectF(0, 0, 10, 10), components.get(0).getBounds());
    }

    @Test
    public void polygonContainsInsideNotOutsideNorBeyondAnEdge() {
        Polygon square = new Polygon(new PointF[] {new PointF(0, 0), new PointF(10, 0), new PointF(10, 10), new PointF(0, 10)});
        assertTrue(square.contains(3, 5));
        assertFalse(square.contains(15, 5));
        // the far side of the edge (0,0)-(0,10)
        assertFalse(square.contains(-3, 5));
        // The triangle's long edge runs from (10,0) to (0,10), where x + y = 10. The point (8,8)
        // has a sum of 16 and lies outside, while (3,3) has a sum of 6 and lies inside.
        square.setVertices(new PointF[] {new PointF(0, 0), new PointF(10, 0), new PointF(0, 10)});
        assertFalse(square.contains(8, 8));
        assertTrue(square.contains(3, 3));
    }
}

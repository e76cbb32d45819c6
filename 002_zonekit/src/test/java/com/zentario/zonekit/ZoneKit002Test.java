/*
 * Checks the newer ZoneKit module's drawing: with a null map, drawPolygonOfZoneOnMap must put
 * exactly one shape of class "zones", carrying the given style, on the "Geofences" layer of every
 * map the zone covers.
 */
package com.zentario.zonekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the newer ZoneKit does its own way: the "Geofences" layer. */
@RunWith(RobolectricTestRunner.class)
public class ZoneKit002Test {
    private final ExampleVenue host = new ExampleVenue();
    private final ZoneKit zoneKit = new ZoneKit(RuntimeEnvironment.getApplication(), host.core, host.controller);

    @Test
    public void drawPolygonWithoutMapDrawsOnEveryMapOfTheZone() {
        Zone lobby = host.fetchZones(zoneKit).getById(1);
        JStyle style = new JStyle();
        zoneKit.drawPolygonOfZoneOnMap(lobby, null, style);

        // Lobby has a location on both maps, so each of the venue's two map drawables must carry
        // one shape.
        for (MapDrawable mapDrawable : host.controller.getMapDrawables()) {
            List<JShapeDrawable> geofences = mapDrawable.getMapLayer("Geofences").getShapeDrawables();
            assertEquals(1, geofences.size());
            assertEquals("zones", geofences.get(0).getClassName());
            assertSame(style, geofences.get(0).getStyle());
        }
    }
}

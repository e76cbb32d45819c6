package com.zentario.zonekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zentario.jmapandroidsdk.jcore.JCore;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.styles.JStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the newer ZoneKit does its own way: the "Geofences" layer, and onError. */
@RunWith(RobolectricTestRunner.class)
public class ZoneKit002Test {
    private final ExampleVenue host = new ExampleVenue();
    private final ZoneKit zoneKit = new ZoneKit(RuntimeEnvironment.getApplication(), host.core, host.controller);

    @Test
    public void drawPolygonWithoutMapDrawsOnEveryMapOfTheZone() {
        Zone lobby = host.fetchZones(zoneKit).getById(1);
        JStyle style = new JStyle();
        zoneKit.drawPolygonOfZoneOnMap(lobby, null, style);

        for (MapDrawable mapDrawable : host.controller.getMapDrawables()) {
            List<JShapeDrawable> geofences = mapDrawable.getMapLayer("Geofences").getShapeDrawables();
            assertEquals(1, geofences.size());
            assertEquals("zones", geofences.get(0).getClassName());
            assertSame(style, geofences.get(0).getStyle());
        }
    }

    @Test
    public void failedRequestReachesOnError() {
        JCore core = new JCore(host.core.getHostUrl() + "/missing", 12);
        assertNull(host.fetchZones(new ZoneKit(RuntimeEnvironment.getApplication(), core, host.controller)));
        assertEquals(1, host.zoneErrors.size());
        assertTrue(host.zoneErrors.get(0).contains("FileNotFoundException"));
    }
}

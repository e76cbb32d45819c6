// Stand-in for the host SDK's JController: the loaded venue, one MapDrawable a map, the map's
// layers and shapes, and the moving objects that it tells its observers of. Wayfinding is a plain
// stand-in for the path finder: one PathPerFloor whose cost is the straight-line distance.
package com.zentario.jmapandroidsdk.jcontroller;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zentario.jmapandroidsdk.astar.PathPerFloor;
import com.zentario.jmapandroidsdk.components.ActiveVenue;
import com.zentario.jmapandroidsdk.components.Map;
import com.zentario.jmapandroidsdk.components.Waypoint;
import com.zentario.jmapandroidsdk.rendering_engine.MapView;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.MapDrawable;
import com.zentario.jmapandroidsdk.rendering_engine.moving_objects.MovingObject;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class JController extends Observable {
    private final ActiveVenue activeVenue;
    private final List<MapDrawable> mapDrawables = new ArrayList<>();
    private final MapView mapView;

    /** Shows the venue, its first map current. */
    public JController(ActiveVenue activeVenue) {
        this.activeVenue = activeVenue;
        for (Map map : activeVenue.getMaps().getAll()) {
            mapDrawables.add(new MapDrawable(map));
        }
        mapView = new MapView(mapDrawables.get(0));
    }

    public ActiveVenue getActiveVenue() {
        return activeVenue;
    }

    public MapView getMapView() {
        return mapView;
    }

    public List<MapDrawable> getMapDrawables() {
        return mapDrawables;
    }

    private MapDrawable getMapDrawable(int mapId) {
        return mapDrawables.stream().filter(d -> d.getMap().getId() == mapId).findFirst().orElse(null);
    }

    /** The shape on the waypoint's map's "Units" layer whose bounds hold the waypoint, else null. */
    public JShapeDrawable getUnitFromWaypoint(Waypoint waypoint) {
        Float[] xy = waypoint.getCoordinates();
        for (JShapeDrawable unit : getMapDrawable(waypoint.getMapId()).getMapLayer("Units").getShapeDrawables()) {
            if (unit.getBounds().contains(xy[0], xy[1])) {
                return unit;
            }
        }
        return null;
    }

    public RectF getBoundsFromShapes(List<JShapeDrawable> shapes) {
        RectF bounds = new RectF();
        for (JShapeDrawable shape : shapes) {
            bounds.union(shape.getBounds());
        }
        return bounds;
    }

    /** Adds the shape, moved by the offset, to the map's "Components" layer. */
    public void addComponent(JShapeDrawable shape, Map map, PointF offset) {
        shape.getBounds().offset(offset.x, offset.y);
        getMapDrawable(map.getId()).getMapLayer("Components").getShapeDrawables().add(shape);
    }

    public void drawShapeOnMap(Path path, Map map, JStyle style, int id, String className, String layerName) {
        JShapeDrawable shape = new JShapeDrawable(path);
        shape.setClassName(className);
        shape.setStyle(style);
        getMapDrawable(map.getId()).getMapLayer(layerName).getShapeDrawables().add(shape);
    }

    public PathPerFloor[] wayfindBetweenWaypoints(Waypoint from, Waypoint to) {
        PathPerFloor path = new PathPerFloor();
        path.cost = PointF.length(to.getCoordinates()[0] - from.getCoordinates()[0],
                to.getCoordinates()[1] - from.getCoordinates()[1]);
        return new PathPerFloor[] {path};
    }

    /** The host's call: puts the moving object on that layer of its map and tells the observers. */
    public void addMovingObject(MovingObject movingObject, String layerName) {
        getMapDrawable(movingObject.getMapId()).getMapLayer(layerName).getMovingObjects().add(movingObject);
        setChanged();
        notifyObservers(movingObject);
    }
}

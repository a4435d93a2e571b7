/*
 * Stand-in for the maps add-on, a map renderer that no package registry serves and that cannot
 * run here: only the members that the locations map calls. No tiles are drawn.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoomLevel = zoomLevel;
        return zoomLevel;
    }

    /** Centres the map on the point. */
    public void animateTo(GeoPoint point) {
        mapView.center = point;
    }
}

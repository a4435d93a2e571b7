/*
 * Stand-in for the maps add-on, a map renderer that no package registry serves and that cannot
 * run here: only the members that the locations map calls. No tiles are drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The map: a centre, a zoom level and its overlays. */
public class MapView extends View {

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    GeoPoint center = new GeoPoint(0, 0);
    int zoomLevel = 1;

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    /** The live list: overlays added to it are on the map. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }
}

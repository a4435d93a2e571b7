/*
 * Stand-in for the maps add-on, a map renderer that no package registry serves and that cannot
 * run here: only the members that the locations map calls. No tiles are drawn.
 */
package com.google.android.maps;

/** A point on the globe in microdegrees. */
public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}

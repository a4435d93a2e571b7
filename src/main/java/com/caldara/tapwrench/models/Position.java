/*
 * Holds a point both as pixel coordinates on a locator map image and as latitude and longitude,
 * and converts the latter to a GeoPoint for the maps library. Fields not given to a constructor
 * stay zero.
 */
package com.caldara.tapwrench.models;

import com.google.android.maps.GeoPoint;

/**
 * A point on a locator map image (x, y) and on the globe (latitude, longitude).
 */
public class Position {

    private int x;
    private int y;
    private double latitude;
    private double longitude;

    public Position() {}

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Position(int x, int y, double latitude, double longitude) {
        // Chains to the latitude and longitude constructor, then adds the pixel coordinates.
        this(latitude, longitude);
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The same point in microdegrees, e.g. latitude 44.5 becomes 44500000.
     */
    public GeoPoint toGeoPoint() {
        // The cast truncates toward zero, so -93.2718004 becomes -93271800 and anything finer than
        // one microdegree is dropped.
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }
}

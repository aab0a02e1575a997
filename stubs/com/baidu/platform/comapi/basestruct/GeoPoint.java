/*
 * Stand-in for the Baidu map SDK's internal GeoPoint: a point in map (Mercator) coordinates,
 * given as (latitude-axis value, longitude-axis value).
 */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

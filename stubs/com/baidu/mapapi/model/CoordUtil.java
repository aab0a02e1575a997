/*
 * Stand-in for the Baidu map SDK's CoordUtil: converts between latitude/longitude and planar
 * (Mercator) map coordinates. The stand-in uses the spherical Web Mercator projection.
 */
package com.baidu.mapapi.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordUtil {

    private static final double HALF_EXTENT = 20037508.34;

    private CoordUtil() {
    }

    /** Latitude/longitude to map coordinates; the GeoPoint holds (y, x) in metres. */
    public static GeoPoint ll2mc(LatLng point) {
        double x = point.longitude * HALF_EXTENT / 180.0;
        double y = Math.log(Math.tan((90.0 + point.latitude) * Math.PI / 360.0)) / (Math.PI / 180.0);
        y = y * HALF_EXTENT / 180.0;
        return new GeoPoint(y, x);
    }

    public static LatLng mc2ll(GeoPoint point) {
        double longitude = point.getLongitude() / HALF_EXTENT * 180.0;
        double latitude = point.getLatitude() / HALF_EXTENT * 180.0;
        latitude = 180.0 / Math.PI * (2 * Math.atan(Math.exp(latitude * Math.PI / 180.0)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}

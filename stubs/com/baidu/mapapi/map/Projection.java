/*
 * Stand-in for the Baidu map SDK's Projection: converts between map points and the map view's
 * pixels for one map status, using the Web Mercator projection (256 dp tiles).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height, float density) {
        this.worldSize = 256.0 * density * Math.pow(2.0, status.zoom);
        this.centerX = worldX(status.target.longitude);
        this.centerY = worldY(status.target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /**
     * In this stub a null point throws NullPointerException, both here and in fromScreenLocation,
     * whereas the SDK's Projection returns null.
     */
    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(width / 2.0 + worldX(point.longitude) - centerX),
                (int) Math.round(height / 2.0 + worldY(point.latitude) - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}

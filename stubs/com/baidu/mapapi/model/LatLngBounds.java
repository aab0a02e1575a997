/*
 * Stand-in for the Baidu map SDK's LatLngBounds: only its Builder, which grows a box around the
 * points included.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

    public static class Builder {
        private double north = -90;
        private double south = 90;
        private double east = -180;
        private double west = 180;

        public Builder include(LatLng point) {
            if (point != null) {
                north = Math.max(north, point.latitude);
                south = Math.min(south, point.latitude);
                east = Math.max(east, point.longitude);
                west = Math.min(west, point.longitude);
            }
            return this;
        }
    }
}

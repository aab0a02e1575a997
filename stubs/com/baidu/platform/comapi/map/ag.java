/*
 * Stand-in for an internal class of the Baidu map SDK (a track geometry): its point style,
 * points, line style and whether the map follows the track.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class ag {

    final ap pointStyle;
    List<GeoPoint> points;
    ar lineStyle;
    /** Whether the map follows the moving end of the track. */
    public boolean c;

    public ag(ap pointStyle) {
        this.pointStyle = pointStyle;
    }

    /** Sets the points. */
    public void a(List<GeoPoint> points) {
        this.points = points;
    }

    /** Sets the line style. */
    public void a(ar lineStyle) {
        this.lineStyle = lineStyle;
    }
}

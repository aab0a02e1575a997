/*
 * Stand-in for the Baidu map SDK's TraceOverlay: a track line and how it is drawn, with the
 * getters the SDK's internal trace controller reads.
 */
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapsdkplatform.comapi.map.a.b;

import java.util.List;

public class TraceOverlay {

    /** The internal controller's listener for this overlay. */
    public b mListener;

    private List<LatLng> points;
    private int color;
    private int width;
    private boolean animate;
    private int animationTime;
    private int animationDuration;
    private int animationType;
    private boolean trackMove;

    TraceOverlay() {
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAnimate() {
        return animate;
    }

    public int getAnimationTime() {
        return animationTime;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getAnimationType() {
        return animationType;
    }

    public boolean isTrackMove() {
        return trackMove;
    }
}

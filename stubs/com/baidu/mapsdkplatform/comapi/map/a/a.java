/*
 * Stand-in for an internal class of the Baidu map SDK (the trace layer that the trace
 * controller c adds to a map surface): keeps the shown flag, the animation settings and the
 * track geometries. The stand-in draws nothing.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.platform.comapi.map.ag;

import java.util.ArrayList;
import java.util.List;

public class a {

    private boolean shown;
    private boolean animate;
    private int animationTime;
    private int animationDuration;
    private int animationType;
    private final List<ag> geometries = new ArrayList<ag>();

    public void SetOverlayShow(boolean show) {
        this.shown = show;
    }

    /** Removes every geometry. */
    public void clear() {
        geometries.clear();
    }

    /** Sets the animation of the next geometry. */
    public void a(boolean animate, int time, int duration, int type) {
        this.animate = animate;
        this.animationTime = time;
        this.animationDuration = duration;
        this.animationType = type;
    }

    /** Adds a geometry. */
    public void a(ag geometry) {
        geometries.add(geometry);
    }

    /** Asks for the layer to be drawn again; the stand-in draws nothing. */
    public void a() {
    }
}

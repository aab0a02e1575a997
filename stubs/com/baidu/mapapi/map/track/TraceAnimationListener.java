/*
 * Stand-in for the Baidu map SDK's TraceAnimationListener: told how a trace's drawing
 * animation advances.
 */
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;

public interface TraceAnimationListener {

    void onTraceAnimationUpdate(int percent);

    void onTraceUpdatePosition(LatLng position);

    void onTraceAnimationFinish();
}

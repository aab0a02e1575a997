/*
 * Stand-in for an internal class of the Baidu map SDK (the task that puts an updated trace back on
 * the trace layer, run on the SDK's executor).
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

class f implements Runnable {

    private final c controller;
    private final TraceOverlay overlay;

    f(c controller, TraceOverlay overlay) {
        this.controller = controller;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        controller.c(overlay);
    }
}

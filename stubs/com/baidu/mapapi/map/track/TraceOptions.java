/*
 * Stand-in for the Baidu map SDK's TraceOptions: what a TraceOverlay is made from. No option is
 * set by the app, so the overlay has its defaults.
 */
package com.baidu.mapapi.map.track;

public class TraceOptions {

    public TraceOverlay getOverlay() {
        return new TraceOverlay();
    }
}

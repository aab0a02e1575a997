/*
 * Stand-in for an internal class of the Baidu map SDK (the trace controller's overlay listener,
 * bound to its controller).
 */
package com.baidu.mapsdkplatform.comapi.map.a;

class d implements b {

    private final c controller;

    d(c controller) {
        this.controller = controller;
    }
}

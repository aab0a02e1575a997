/*
 * Stand-in for an internal class of the Baidu map SDK (point style of a track geometry):
 * colour and size, set by chained calls.
 */
package com.baidu.platform.comapi.map;

public class ap {

    int color;
    int size;

    /** Sets the colour. */
    public ap a(int color) {
        this.color = color;
        return this;
    }

    /** Sets the size. */
    public ap b(int size) {
        this.size = size;
        return this;
    }
}

/*
 * Stand-in for an internal class of the Baidu map SDK (line style of a track geometry):
 * kind, colour and width, set by chained calls.
 */
package com.baidu.platform.comapi.map;

public class ar {

    int kind;
    int color;
    int width;

    /** Sets the line kind. */
    public ar d(int kind) {
        this.kind = kind;
        return this;
    }

    /** Sets the colour. */
    public ar a(int color) {
        this.color = color;
        return this;
    }

    /** Sets the width. */
    public ar b(int width) {
        this.width = width;
        return this;
    }
}

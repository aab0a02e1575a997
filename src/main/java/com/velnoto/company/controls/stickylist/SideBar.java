/*
 * A letter bar built on CityLetterListView with a fixed list of A–Z and #. If the hosting Context
 * implements the nested listener, it is registered automatically; any other context must set a
 * listener itself.
 */
package com.velnoto.company.controls.stickylist;

import android.content.Context;
import android.util.AttributeSet;

import com.velnoto.company.controls.CityLetterListView;

/**
 * 通讯录右侧的字母条：竖向排列 A-Z 和 #，手指按下或滑过某个字母时通知所在页面。
 * 所在页面（Context）实现 OnTouchingLetterChangedListener 即可收到通知。
 */
public class SideBar extends CityLetterListView {

    /**
     * 触摸的字母改变时的监听
     */
    public interface OnTouchingLetterChangedListener extends CityLetterListView.OnTouchingLetterChangedListener {
    }

    /**
     * Letters passed to the parent view, in this order.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs, LETTERS);
        // Only an Activity or other Context implementing this interface is registered here.
        if (context instanceof OnTouchingLetterChangedListener) {
            setOnTouchingLetterChangedListener((OnTouchingLetterChangedListener) context);
        }
    }
}

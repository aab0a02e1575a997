/*
 * Base activity that records the display width and height in pixels in onCreate, so subclasses can
 * read mWidth and mHeight after calling super.onCreate.
 */
package com.velnoto.company;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {
	/** 屏幕宽度（像素） */
	protected int mWidth;
	/** 屏幕高度（像素） */
	protected int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕宽高，供子类布局计算使用
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}
}

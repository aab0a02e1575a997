package com.velnoto.company;

import android.app.Activity;

public class IMPickPictureBrowser extends Activity {

    public static IMPickPictureBrowser instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用
}

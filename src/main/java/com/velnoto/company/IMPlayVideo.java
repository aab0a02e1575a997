package com.velnoto.company;

import android.app.Activity;

public class IMPlayVideo extends Activity {

    public static IMPlayVideo instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用
}

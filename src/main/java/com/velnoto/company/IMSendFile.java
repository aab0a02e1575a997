package com.velnoto.company;

import android.app.Activity;

public class IMSendFile extends Activity {

    public static IMSendFile instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用
}

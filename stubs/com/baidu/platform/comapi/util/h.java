/*
 * Stand-in for an internal class of the Baidu map SDK (a Handler whose messages go to a(Message)).
 */
package com.baidu.platform.comapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class h extends Handler {

    public h(Looper looper) {
        super(looper);
    }

    /** Handles one message. */
    public abstract void a(Message msg);

    @Override
    public void handleMessage(Message msg) {
        a(msg);
    }
}

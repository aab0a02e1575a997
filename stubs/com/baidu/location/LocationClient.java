/*
 * Stand-in for the Baidu location SDK's LocationClient (it stands in for the device's location
 * service): when started, it reports one network fix at the point LocationSetting gives, with
 * that city and address, to its registered listeners on the main looper; stopped, it drops a
 * fix not yet reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static boolean agreePrivacy;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        final BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                LocationSetting.latitude(), LocationSetting.longitude(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()),
                LocationSetting.province(), LocationSetting.city(), LocationSetting.address());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** A fix not yet reported is dropped. */
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Stand-in for the Baidu map SDK's GeoCoder (it stands in for the geocoding server): a
 * reverse-geocode request for the point that LocationSetting gives is answered with that
 * setting's city and address; any other point gets a not-found result. The answer reaches the
 * listener on the main looper.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    /** How close, in degrees, a point must be to the set location to be that location. */
    private static final double SAME_POINT = 1e-6;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option != null ? option.location : null;
        final ReverseGeoCodeResult result;
        if (point != null
                && Math.abs(point.latitude - LocationSetting.latitude()) < SAME_POINT
                && Math.abs(point.longitude - LocationSetting.longitude()) < SAME_POINT) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                    LocationSetting.city(), LocationSetting.address());
        } else {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }
}

/*
 * Stand-in for the Baidu map SDK's internal MapTextureView: a map texture holding its base-map
 * handle and the trace layers added to it. No drawing is done.
 */
package com.baidu.platform.comapi.map;

import com.baidu.mapsdkplatform.comapi.map.d;

import java.util.ArrayList;
import java.util.List;

public class MapTextureView {

    private final d baseMap = new d();
    private final List<com.baidu.mapsdkplatform.comapi.map.a.a> overlays =
            new ArrayList<com.baidu.mapsdkplatform.comapi.map.a.a>();

    public d getBaseMap() {
        return baseMap;
    }

    public void addOverlay(com.baidu.mapsdkplatform.comapi.map.a.a overlay) {
        overlays.add(overlay);
    }

    public void removeOverlay(com.baidu.mapsdkplatform.comapi.map.a.a overlay) {
        overlays.remove(overlay);
    }
}

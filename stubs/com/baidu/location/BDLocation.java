/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix, with the getters and fix
 * type codes the app reads. The stand-in LocationClient fills it from LocationSetting.
 */
package com.baidu.location;

/**
 * hasRadius, getRadius, getDerect, getSpeed and getSatelliteNumber always give false or 0 here, as
 * no code sets them, while the SDK can fill them from the fix.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    private int locType;
    private double latitude;
    private double longitude;
    private String time;
    private boolean hasRadius;
    private float radius;
    private float direction;
    private float speed;
    private int satelliteNumber;
    private String addrStr;
    private String province;
    private String city;

    BDLocation(int locType, double latitude, double longitude, String time, String province,
               String city, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    public float getRadius() {
        return radius;
    }

    public float getDerect() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}

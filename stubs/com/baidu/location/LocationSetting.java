/*
 * Part of the stand-in for the Baidu location and geocoding SDKs (not a class of those SDKs):
 * the one setting that gives the device's location. It is read from the system properties
 * velnoto.location.lat, velnoto.location.lng, velnoto.location.city, velnoto.location.address
 * and velnoto.location.province, each falling back to a point in Hangzhou.
 */
package com.baidu.location;

public final class LocationSetting {

    private LocationSetting() {
    }

    public static double latitude() {
        return number("velnoto.location.lat", 30.2741);
    }

    public static double longitude() {
        return number("velnoto.location.lng", 120.1551);
    }

    public static String city() {
        return System.getProperty("velnoto.location.city", "杭州市");
    }

    public static String address() {
        return System.getProperty("velnoto.location.address", "浙江省杭州市西湖区");
    }

    public static String province() {
        return System.getProperty("velnoto.location.province", "浙江省");
    }

    private static double number(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

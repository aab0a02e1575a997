/*
 * Holds one row of the province, city and district hierarchy: ParentID points at the enclosing
 * region and RegionLevel gives the tier. Callers fill it through the setters and then turn it into
 * storage form, either as a positional array from toArray or as column-keyed values from
 * toContentValues. Both conversions read the same ten fields and change none of them.
 */
package com.velnoto.company.model;

import android.content.ContentValues;

/**
 * 省市区分层实体
 */
public class RegionProvinceModel {
    /**
     * 地区ID
     */
    private Integer RegionID;

    /**
     * 上级地区ID
     */
    private Integer ParentID;

    /**
     * 地区级别，1：省 2：市 3：区
     */
    private Integer RegionLevel;

    /**
     * 地区名称
     */
    private String RegionName;

    /**
     * 简拼
     */
    private String JianPin;

    /**
     * 全拼
     */
    private String PinYin;

    /**
     * 是否是省会
     * 0：不是
     */
    private Integer IsCapital;

    /**
     * 经度
     */
    private double Longitude;

    /**
     * 纬度
     */
    private double Latitude;

    /**
     * 在地区分级中的排序
     */
    private Integer ThisOrder;

    //region getters setters
    public Integer getRegionID() {
        return this.RegionID;
    }

    public void setRegionID(Integer value) {
        this.RegionID = value;
    }

    public Integer getParentID() {
        return this.ParentID;
    }

    public void setParentID(Integer value) {
        this.ParentID = value;
    }

    public Integer getRegionLevel() {
        return this.RegionLevel;
    }

    public void setRegionLevel(Integer value) {
        this.RegionLevel = value;
    }

    public String getRegionName() {
        return this.RegionName;
    }

    public void setRegionName(String value) {
        this.RegionName = value;
    }

    public String getJianPin() {
        return this.JianPin;
    }

    public void setJianPin(String value) {
        this.JianPin = value;
    }

    public String getPinYin() {
        return this.PinYin;
    }

    public void setPinYin(String value) {
        this.PinYin = value;
    }

    public Integer getIsCapital() {
        return this.IsCapital;
    }

    public void setIsCapital(Integer value) {
        this.IsCapital = value;
    }

    /**
     * Longitude and Latitude are primitives, so an unset coordinate reads as 0.0 rather than null,
     * unlike the Integer fields.
     */
    public double getLongitude() {
        return this.Longitude;
    }

    public void setLongitude(double value) {
        this.Longitude = value;
    }


    public double getLatitude() {
        return this.Latitude;
    }

    public void setLatitude(double value) {
        this.Latitude = value;
    }

    public Integer getThisOrder() {
        return this.ThisOrder;
    }

    public void setThisOrder(Integer value) {
        this.ThisOrder = value;
    }
    //endregion

    /**
     * 生成可用于sqlite存储的Object数组
     */
    public Object[] toArray() {
        // Element order follows the field declarations, RegionID first and ThisOrder last, so
        // anything binding these ten values by position depends on that order. The two doubles are
        // boxed to Double here, and unset Integer fields go in as null.
        final Object obj[] = {
                RegionID,
                ParentID,
                RegionLevel,
                RegionName,
                JianPin,
                PinYin,
                IsCapital,
                Longitude,
                Latitude,
                ThisOrder
        };
        return obj;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Each key repeats its field name exactly, so it must match the table's column name, and a
        // null Integer is put as a null column value.
        values.put("RegionID", RegionID);
        values.put("ParentID", ParentID);
        values.put("RegionLevel", RegionLevel);
        values.put("RegionName", RegionName);
        values.put("JianPin", JianPin);
        values.put("PinYin", PinYin);
        values.put("IsCapital", IsCapital);
        // Coordinates are always written, as 0.0 when they were never set.
        values.put("Longitude", Longitude);
        values.put("Latitude", Latitude);
        values.put("ThisOrder", ThisOrder);
        return values;
    }
}

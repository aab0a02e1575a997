/*
 * Holds one region row for the country list with the same ten fields as RegionCityModel: id,
 * parent id, level, name, JianPin and PinYin text, capital flag, coordinates and ordering value.
 * It exports them as a ten-value array in declaration order, or as ContentValues whose keys repeat
 * the field names. The two classes therefore produce identical shapes and can feed the same column
 * layout.
 */
package com.velnoto.company.model;

import android.content.ContentValues;

/**
 * 国家实体类
 * 
 */
public class RegionCountryModel
{
	private Integer RegionID;
	private Integer ParentID;
	private Integer RegionLevel;
	private String RegionName;
	private String JianPin;
	private String PinYin;
	/**
	 * Boxed Integer rather than boolean, so it may be null, and any integer value is accepted as
	 * given.
	 */
	private Integer IsCapital;
	private double Longitude;
	private double Latitude;
	/**
	 * Boxed, so an unset value goes into ContentValues as null; nothing here sorts by it.
	 */
	private Integer ThisOrder;
	
	public Integer getRegionID() {
		return RegionID;
	}
	public void setRegionID(Integer regionID) {
		RegionID = regionID;
	}
	
	public Integer getParentID() {
		return ParentID;
	}
	public void setParentID(Integer parentID) {
		ParentID = parentID;
	}
	
	public Integer getRegionLevel() {
		return RegionLevel;
	}
	public void setRegionLevel(Integer regionLevel) {
		RegionLevel = regionLevel;
	}
	
	public String getRegionName() {
		return RegionName;
	}
	public void setRegionName(String regionName) {
		RegionName = regionName;
	}
	
	public String getJianPin() {
		return JianPin;
	}
	public void setJianPin(String jianPin) {
		JianPin = jianPin;
	}
	
	public String getPinYin() {
		return PinYin;
	}
	public void setPinYin(String pinYin) {
		PinYin = pinYin;
	}
	
	public Integer getIsCapital() {
		return IsCapital;
	}
	public void setIsCapital(Integer isCapital) {
		IsCapital = isCapital;
	}
	
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	
	public Integer getThisOrder() {
		return ThisOrder;
	}
	public void setThisOrder(Integer thisOrder) {
		ThisOrder = thisOrder;
	}
	
	public Object[] toArray()
	{
		// The coordinates sit at zero-based positions 7 and 8 and are boxed to Double.
		return new Object[] { RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder };
	}
	
	public ContentValues toContentValues()
	{
		ContentValues result = new ContentValues();
		result.put("RegionID", RegionID);
		result.put("ParentID", ParentID);
		result.put("RegionLevel", RegionLevel);
		result.put("RegionName", RegionName);
		result.put("JianPin", JianPin);
		result.put("PinYin", PinYin);
		result.put("IsCapital", IsCapital);
		result.put("Longitude", Longitude);
		result.put("Latitude", Latitude);
		result.put("ThisOrder", ThisOrder);
		
		return result;
	}
}

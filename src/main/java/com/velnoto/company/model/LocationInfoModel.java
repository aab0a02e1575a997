/*
 * Snapshot of one location fix: a result code, time, coordinates, accuracy radius, direction,
 * speed and satellite count. It also holds address and point-of-interest text, plus province and
 * city both as names and as region ids with region names. It is only a holder: toArray flattens
 * all eighteen values in declaration order, and unlike several other models here there is no
 * ContentValues export.
 */
package com.velnoto.company.model;

/**
 * 位置信息Model
 * 
 */
public class LocationInfoModel
{
	/**
	 * Primitive int, so an unset model reports 0, which is not one of the codes listed on
	 * getLocType.
	 */
	private int LocType;
	private String LocTime;
	private double Longitude;
	private double Latitude;
	/**
	 * Flag and value are stored separately, so Radius keeps whatever was set even when HasRadius
	 * is false; read the flag before using the value. HasPoi and Poi work the same way.
	 */
	private boolean HasRadius;
	private float Radius;
	private float Direction;
	private float Speed;
	private int SatelliteNumber;
	private String AddrStr;
	private boolean HasPoi;
	private String Poi;
	/**
	 * Province and City are free text, while ProvinceRegionID and CityRegionID are separate ints.
	 * No code here keeps a name and its id consistent, and unset ids read as 0.
	 */
	private String Province;
	private String City;
	private int ProvinceRegionID;
	private String ProvinceRegionName;
	private int CityRegionID;
	private String CityRegionName;
	
	/**
	 * 获取位置提供代码
	 * 61:GPS定位结果
	 * 62:扫描整合定位依据失败。此时定位结果无效。
	 * 63:网络异常，没有成功向服务器发起请求。此时定位结果无效。
	 * 65:定位缓存的结果。
	 * 66:离线定位结果。通过requestOfflineLocation调用时对应的返回结果。
	 * 67:离线定位失败。通过requestOfflineLocation调用时对应的返回结果。
	 * 68:网络连接失败时，查找本地离线定位时对应的返回结果。
	 * 161:网络定位结果。
	 */
	public int getLocType() {
		return LocType;
	}
	public void setLocType(int locType) {
		LocType = locType;
	}
	
	public String getLocTime() {
		return LocTime;
	}
	public void setLocTime(String locTime) {
		LocTime = locTime;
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
	
	public boolean isHasRadius() {
		return HasRadius;
	}
	public void setHasRadius(boolean hasRadius) {
		HasRadius = hasRadius;
	}
	
	public float getRadius() {
		return Radius;
	}
	public void setRadius(float radius) {
		Radius = radius;
	}
	
	public float getDirection() {
		return Direction;
	}
	public void setDirection(float direction) {
		Direction = direction;
	}
	
	public float getSpeed() {
		return Speed;
	}
	public void setSpeed(float speed) {
		Speed = speed;
	}
	
	public int getSatelliteNumber() {
		return SatelliteNumber;
	}
	public void setSatelliteNumber(int satelliteNumber) {
		SatelliteNumber = satelliteNumber;
	}
	
	public String getAddrStr() {
		return AddrStr;
	}
	public void setAddrStr(String addrStr) {
		AddrStr = addrStr;
	}
	
	public boolean isHasPoi() {
		return HasPoi;
	}
	public void setHasPoi(boolean hasPoi) {
		HasPoi = hasPoi;
	}
	
	public String getPoi() {
		return Poi;
	}
	public void setPoi(String poi) {
		Poi = poi;
	}
	
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	
	public int getProvinceRegionID() {
		return ProvinceRegionID;
	}
	public void setProvinceRegionID(int provinceRegionID) {
		ProvinceRegionID = provinceRegionID;
	}
	
	public String getProvinceRegionName() {
		return ProvinceRegionName;
	}
	public void setProvinceRegionName(String provinceRegionName) {
		ProvinceRegionName = provinceRegionName;
	}
	
	public int getCityRegionID() {
		return CityRegionID;
	}
	public void setCityRegionID(int cityRegionID) {
		CityRegionID = cityRegionID;
	}
	
	public String getCityRegionName() {
		return CityRegionName;
	}
	public void setCityRegionName(String cityRegionName) {
		CityRegionName = cityRegionName;
	}
	
	public Object[] toArray()
	{
		// Eighteen entries with the primitives boxed, so HasRadius becomes a Boolean and Radius a
		// Float at zero-based positions 4 and 5.
		return new Object[] { LocType, LocTime, Longitude, Latitude, HasRadius, Radius, Direction, Speed, SatelliteNumber, AddrStr, HasPoi, Poi, Province, City, ProvinceRegionID, ProvinceRegionName, CityRegionID, CityRegionName };
	}
}

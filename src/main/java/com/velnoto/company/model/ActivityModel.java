/*
 * Holds one activity list row (id, boxed type code, name, title image, company id and name, child
 * id and a coordinate pair) and flattens it two ways: toArray gives nine values in declaration
 * order, and toContentValues puts the same nine under keys spelled like the fields. Both read the
 * fields at call time, so set them first. Unset references go out as null, while the two double
 * coordinates go out as 0.0.
 */
package com.velnoto.company.model;

import android.content.ContentValues;

/**
 * 公益活动列表Model
 * 
 */
public class ActivityModel
{
	private String ActivityID;
	/**
	 * Boxed, so it stays null until set, and ContentValues then carries a null under ActivityType.
	 */
	private Integer ActivityType;
	private String ActivityName;
	private String TitleImage;
	private String CompanyID;
	private String CompanyName;
	private String ChildID;
	private double Longitude;
	private double Latitude;
	
	public String getActivityID() {
		return ActivityID;
	}
	public void setActivityID(String activityID) {
		ActivityID = activityID;
	}
	
	public Integer getActivityType() {
		return ActivityType;
	}
	public void setActivityType(Integer activityType) {
		ActivityType = activityType;
	}
	
	public String getActivityName() {
		return ActivityName;
	}
	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}
	
	public String getTitleImage() {
		return TitleImage;
	}
	public void setTitleImage(String titleImage) {
		TitleImage = titleImage;
	}
	
	public String getCompanyID() {
		return CompanyID;
	}
	public void setCompanyID(String companyID) {
		CompanyID = companyID;
	}
	
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	
	public String getChildID() {
		return ChildID;
	}
	public void setChildID(String childID) {
		ChildID = childID;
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
	
	public Object[] toArray()
	{
		// Positional order is the contract here: ActivityID comes first and Latitude ninth, with
		// the doubles boxed to Double.
		return new Object[] { ActivityID, ActivityType, ActivityName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude };
	}
	
	public ContentValues toContentValues()
	{
		ContentValues result = new ContentValues();
		result.put("ActivityID", ActivityID);
		result.put("ActivityType", ActivityType);
		result.put("ActivityName", ActivityName);
		result.put("TitleImage", TitleImage);
		result.put("CompanyID", CompanyID);
		result.put("CompanyName", CompanyName);
		result.put("ChildID", ChildID);
		result.put("Longitude", Longitude);
		result.put("Latitude", Latitude);
		
		return result;
	}
}

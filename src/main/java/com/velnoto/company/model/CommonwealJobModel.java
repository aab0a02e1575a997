/*
 * Holds one job row (id, name, title image, company id and name, child id and coordinates) and
 * flattens it two ways: toArray gives eight values in field order, and toContentValues gives the
 * same eight under keys equal to the field names. Neither conversion does more than read the
 * current field references, and unlike the activity row there is no type field.
 */
package com.velnoto.company.model;

import android.content.ContentValues;

/**
 * 公益职位Model
 * 
 */
public class CommonwealJobModel
{
	private String JobID;
	private String JobName;
	private String TitleImage;
	private String CompanyID;
	private String CompanyName;
	private String ChildID;
	/**
	 * Primitive, so an unset coordinate reads and exports as 0.0 rather than null.
	 */
	private double Longitude;
	private double Latitude;
	
	public String getJobID() {
		return JobID;
	}
	public void setJobID(String jobID) {
		JobID = jobID;
	}
	
	public String getJobName() {
		return JobName;
	}
	public void setJobName(String jobName) {
		JobName = jobName;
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
		// Keep this order in step with toContentValues and with any positional consumer: JobID
		// comes first and Latitude eighth.
		return new Object[] { JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude };
	}
	
	public ContentValues toContentValues()
	{
		ContentValues result = new ContentValues();
		result.put("JobID", JobID);
		result.put("JobName", JobName);
		result.put("TitleImage", TitleImage);
		result.put("CompanyID", CompanyID);
		result.put("CompanyName", CompanyName);
		result.put("ChildID", ChildID);
		result.put("Longitude", Longitude);
		result.put("Latitude", Latitude);
		
		return result;
	}
}

/*
 * Holds one category node with its own id, a parent id, a level, a display name, an ordering value
 * and a selection flag. All six are boxed, so any of them can be null. It exports them as a
 * six-value array or as ContentValues under field-name keys.
 */
package com.velnoto.company.model;

import android.content.ContentValues;

/**
 * 职位类别Model
 *
 */
public class CommonwealJobTypeModel
{
	private Integer TypeID;
	/**
	 * Links this node to another TypeID by value only; nothing here checks that the parent exists
	 * or that the levels agree.
	 */
	private Integer ParentType;
	private Integer TypeLevel;
	private String TypeName;
	private Integer ThisOrder;
	private Integer IsSelected;
	
	public Integer getTypeID() {
		return TypeID;
	}
	public void setTypeID(Integer typeID) {
		TypeID = typeID;
	}
	
	public Integer getParentType() {
		return ParentType;
	}
	public void setParentType(Integer parentType) {
		ParentType = parentType;
	}
	
	public Integer getTypeLevel() {
		return TypeLevel;
	}
	public void setTypeLevel(Integer typeLevel) {
		TypeLevel = typeLevel;
	}
	
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	
	public Integer getThisOrder() {
		return ThisOrder;
	}
	public void setThisOrder(Integer thisOrder) {
		ThisOrder = thisOrder;
	}
	
	public Integer getIsSelected() {
		return IsSelected;
	}
	public void setIsSelected(Integer isSelected) {
		IsSelected = isSelected;
	}
	
	public Object[] toArray()
	{
		// Six values in declaration order, with IsSelected last.
		return new Object[] { TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected };
	}
	
	public ContentValues toContentValues()
	{
		ContentValues result = new ContentValues();
		result.put("TypeID", TypeID);
		result.put("ParentType", ParentType);
		result.put("TypeLevel", TypeLevel);
		result.put("TypeName", TypeName);
		result.put("ThisOrder", ThisOrder);
		result.put("IsSelected", IsSelected);
		
		return result;
	}
}

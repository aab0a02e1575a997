/*
 * Holds one recipient's id, login name, password, display name, company id and a boxed approval
 * value. It can be filled through the six-argument constructor or through the empty one plus
 * setters, and string constants name the key for each field.
 */
package com.velnoto.company.model;

/**
 * 接收者实体类
 * 
 */
public class RecipientInfoModel
{
	public static final String RECIPIENT_ID = "RecipientID";
	public static final String LOGIN_NAME = "LoginName";
	public static final String RECIPIENT_PASSWORD = "RecipientPassword";
	public static final String RECIPIENT_NAME = "RecipientName";
	/**
	 * Unlike the other five constants, this text is not the field name: the matching field is
	 * CompanyID, with getter getCompanyID.
	 */
	public static final String RECIPIENT_COMPANY_ID = "RecipientCompanyID";
	public static final String IS_APPROVAL = "IsApproval";
	
	private String RecipientID;
	private String LoginName;
	private String RecipientPassword;
	private String RecipientName;
	private String CompanyID;
	/**
	 * Boxed, so it is null after the empty constructor; check for null before unboxing.
	 */
	private Integer IsApproval;
	
	/**
	 * Parameters are assigned in declaration order, and four of them are adjacent Strings, so a
	 * swapped argument compiles unnoticed.
	 */
	public RecipientInfoModel(String recipientID, String loginName,
			String recipientPassword, String recipientName, String companyID,
			Integer isApproval)
	{
		super();
		RecipientID = recipientID;
		LoginName = loginName;
		RecipientPassword = recipientPassword;
		RecipientName = recipientName;
		CompanyID = companyID;
		IsApproval = isApproval;
		
	}
	
	public RecipientInfoModel()
	{
		
	}

	public String getRecipientID() {
		return RecipientID;
	}

	public void setRecipientID(String recipientID) {
		RecipientID = recipientID;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getRecipientPassword() {
		return RecipientPassword;
	}

	public void setRecipientPassword(String recipientPassword) {
		RecipientPassword = recipientPassword;
	}

	public String getRecipientName() {
		return RecipientName;
	}

	public void setRecipientName(String recipientName) {
		RecipientName = recipientName;
	}

	public String getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(String companyID) {
		CompanyID = companyID;
	}

	public Integer getIsApproval() {
		return IsApproval;
	}

	public void setIsApproval(Integer isApproval) {
		IsApproval = isApproval;
	}
}

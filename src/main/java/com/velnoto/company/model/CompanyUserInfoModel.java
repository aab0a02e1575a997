/*
 * Carries one company user's account data: identity and login fields, company name, image and
 * code, two integer status values, and a set of IM credentials and app keys. It can be filled all
 * at once through the fifteen-argument constructor, or field by field after the empty constructor.
 * The public string constants give the text key for every field. No method validates or transforms
 * anything, and getters return exactly what was last stored, including null.
 */
package com.velnoto.company.model;

/**
 * 企业用户实体类
 * 
 */
public class CompanyUserInfoModel
{
	/**
	 * Each constant's text equals the name of the field it pairs with; for example,
	 * COMPANY_USER_ID is "CompanyUserID". A key read from outside therefore maps to the field of
	 * the same spelling, so keep the two equal when renaming.
	 */
	public static final String COMPANY_USER_ID = "CompanyUserID";
	public static final String COMPANY_ID = "CompanyID";
	public static final String LOGIN_NAME = "LoginName";
	public static final String EMAIL = "Email";
	public static final String PASSWORD = "Password";
	public static final String COMPANY_NAME = "CompanyName";
	public static final String TITLE_IMAGE = "TitleImage";
	public static final String COMPANY_CODE = "CompanyCode";
	public static final String COMPANY_AUTHENTICATION = "CompanyAuthentication";
	public static final String APPLY_STATE = "ApplyState";
	public static final String IM_COMPANY_ID = "IMCompanyID";
	public static final String IM_USER_NAME = "IMUserName";
	public static final String IM_PASSWORD = "IMPassword";
	public static final String IM_COMPANY_APPKEY = "IMCompanyAppKey";
	public static final String IM_VELNOTO_APPKEY = "IMVelnotoAppKey";
	
	private String CompanyUserID;
	private String CompanyID;
	private String LoginName;
	private String Email;
	private String Password;
	private String CompanyName;
	private String TitleImage;
	private String CompanyCode;
	/**
	 * Boxed, so an account built with the empty constructor has null here and in ApplyState, not
	 * 0, and unboxing into an int would throw.
	 */
	private Integer CompanyAuthentication;
	private Integer ApplyState;
	private String IMCompanyID;
	private String IMUserName;
	private String IMPassword;
	private String IMCompanyAppKey;
	private String IMVelnotoAppKey;
	
	/**
	 * Arguments are assigned in the exact order of the field declarations. Swapping two adjacent
	 * String parameters at a call site, such as loginName and email, still compiles and silently
	 * stores each value in the other's field.
	 */
	public CompanyUserInfoModel(String companyUserID, String companyID,
			String loginName, String email, String password,
			String companyName, String titleImage, String companyCode,
			Integer companyAuthentication, Integer applyState,
			String iMCompanyID, String iMUserName, String iMPassword,
			String iMCompanyAppKey, String iMVelnotoAppKey)
	{
		super();
		CompanyUserID = companyUserID;
		CompanyID = companyID;
		LoginName = loginName;
		Email = email;
		Password = password;
		CompanyName = companyName;
		TitleImage = titleImage;
		CompanyCode = companyCode;
		CompanyAuthentication = companyAuthentication;
		ApplyState = applyState;
		IMCompanyID = iMCompanyID;
		IMUserName = iMUserName;
		IMPassword = iMPassword;
		IMCompanyAppKey = iMCompanyAppKey;
		IMVelnotoAppKey = iMVelnotoAppKey;
	}
	
	/**
	 * Leaves every field null, which suits filling the object through setters one value at a time.
	 */
	public CompanyUserInfoModel()
	{
		
	}
	
	public String getCompanyUserID() {
		return CompanyUserID;
	}

	public void setCompanyUserID(String companyUserID) {
		CompanyUserID = companyUserID;
	}

	public String getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(String companyID) {
		CompanyID = companyID;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getTitleImage() {
		return TitleImage;
	}

	public void setTitleImage(String titleImage) {
		TitleImage = titleImage;
	}

	public String getCompanyCode() {
		return CompanyCode;
	}

	public void setCompanyCode(String companyCode) {
		CompanyCode = companyCode;
	}

	public Integer getCompanyAuthentication() {
		return CompanyAuthentication;
	}

	public void setCompanyAuthentication(Integer companyAuthentication) {
		CompanyAuthentication = companyAuthentication;
	}

	public Integer getApplyState() {
		return ApplyState;
	}

	public void setApplyState(Integer applyState) {
		ApplyState = applyState;
	}

	/**
	 * The five IM fields are plain strings set independently; nothing here checks that they belong
	 * together.
	 */
	public String getIMCompanyID() {
		return IMCompanyID;
	}

	public void setIMCompanyID(String iMCompanyID) {
		IMCompanyID = iMCompanyID;
	}

	public String getIMUserName() {
		return IMUserName;
	}

	public void setIMUserName(String iMUserName) {
		IMUserName = iMUserName;
	}

	public String getIMPassword() {
		return IMPassword;
	}

	public void setIMPassword(String iMPassword) {
		IMPassword = iMPassword;
	}

	public String getIMCompanyAppKey() {
		return IMCompanyAppKey;
	}

	public void setIMCompanyAppKey(String iMCompanyAppKey) {
		IMCompanyAppKey = iMCompanyAppKey;
	}

	public String getIMVelnotoAppKey() {
		return IMVelnotoAppKey;
	}

	public void setIMVelnotoAppKey(String iMVelnotoAppKey) {
		IMVelnotoAppKey = iMVelnotoAppKey;
	}
	
	
}

/*
 * Stores and reads app state in one private SharedPreferences file. It holds the logged-in company
 * user, the logged-in recipient, first-use and city choices, the last version code, a cached soft
 * keyboard height and a writable flag. Save and clear methods write through one editor made in the
 * constructor and commit synchronously, while the keyboard and writable setters use a fresh editor
 * with apply. Clearing writes empty strings and zeros rather than removing keys, and the login
 * getters treat an empty id as nobody logged in and return null.
 */
package com.velnoto.company.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.RecipientInfoModel;

/** 持久化类简单封装了SharedPreferences的接口 */

public class SharedPreferencesUtil {
	/**
	 * Keys for the two values written asynchronously by setCachedKeyboardHeight and
	 * setCachedWritableFlag.
	 */
	private final String SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";
	private final String WRITABLE_FLAG  = "writable";
	// 持久化类
	private SharedPreferences sp;
	// 持久化类Editor
	private SharedPreferences.Editor editor;

	// 保存登录信息的key

	/** **********保存我的登陆信息 start********** */
	/** 用户ID key */
	private final String USER_ID = "CompanyUserID";
	/** 登录账户key */
	private final String USER_NAME = "LoginName";
	/** 企业ID key */
	private final String COMPANY_ID = "CompanyID";
	/**
	 * Keys saved by saveLoginUser, reset by clearLoginUser and read by getLoginCompany; all hold
	 * strings except the two int values for authentication and apply state.
	 */
	private final String USER_EMAIL = "Email";
	private final String USER_PASSWORD = "Password";
	private final String COMPANY_NAME = "CompanyName";
	private final String COMPANY_IMAGE = "TitleImage";
	private final String COMPANY_CORDE = "CompanyCode";
	private final String COMPANY_AUTHENTICATION = "CompanyAuthentication";
	private final String APPLY_STATE = "ApplyState";
	private final String IM_COMPANY_ID = "IMCompanyID";
	private final String IM_COMPANY_USER_NAME = "IMUserName";
	private final String IM_COMPANY_USER_PASSWORD = "IMPassword";
	private final String IM_COMPANY_APP_KEY = "IMCompanyAppKey";
	private final String IM_VELNOTO_APP_KEY = "IMVelnotoAppKey";

	/** **********保存我的登陆信息 end********** */

	/** **********保存我的接受者登陆信息 start********** */
	private final String RECIPIENTID = "RecipientID";
	private final String LOGIN_NAME = "LoginName";
	private final String RECIPIENT_PASSWORD = "RecipientPassword";
	private final String RECIPIENTNAME = "RecipientName";
	private final String RECIPIENT_COMPANYID = "RecipientCompanyID";
	/**
	 * Stored as an int; clearLoginRecipient resets it to 0, which is also the default when the key
	 * is absent.
	 */
	private final String IS_APPROVAL = "IsApproval";
	/** **********保存我的接受者登陆信息 end********** */

	private final String IS_FIRST = "IS_FIRST";

	/**
	 * Keys for the one-off flags and the selected city; each getter supplies its own default when
	 * its key has never been written.
	 */
	private final String IS_SELECT_CITY = "IS_SELECT_CITY";

	private final String CITY_NAME = "CITY_NAME";

	private final String CITY_ID = "CITY_ID";

	private final String LAST_VERSION_CODE = "LAST_VERSION_CODE";

	/**
	 * Int login type; getLoginUserType returns 0 until a type has been saved.
	 */
	private final String LOGIN_USER_TYPE = "LOGIN_USER_TYPE";

	/**
	 * 构造函数，为持久化类赋值，生成Editor
	 * @param context 上下文
	 */
	public SharedPreferencesUtil(Context context) {
		// Every value lives in the private preferences file "cacheinfo_velnoto_company".
		sp = context.getSharedPreferences("cacheinfo_velnoto_company",
				Context.MODE_PRIVATE);
		// This one editor is shared by every save and clear method; its pending puts reach the
		// file only when a later commit() runs.
		editor = sp.edit();
	}

	/**
	 * 保存当前登录类型
	 */
	public void setLoginUserType(int type) {
		editor.putInt(LOGIN_USER_TYPE, type);
		// commit() writes to disk synchronously on the calling thread.
		editor.commit();
	}
	/**
	 * 获取当前登录类型
	 */
	public int getLoginUserType() {
		return sp.getInt(LOGIN_USER_TYPE,0);
	}

	/**
	 * 保存企业用户信息
	 */
	public void saveLoginUser(CompanyUserInfoModel companyUserInfo) {
		// companyUserInfo must not be null; all fifteen fields are written together in one commit.
		editor.putString(USER_ID, companyUserInfo.getCompanyUserID());
		editor.putString(COMPANY_ID, companyUserInfo.getCompanyID());
		editor.putString(USER_NAME, companyUserInfo.getLoginName());
		editor.putString(USER_EMAIL, companyUserInfo.getEmail());
		editor.putString(USER_PASSWORD, companyUserInfo.getPassword());
		editor.putString(COMPANY_NAME, companyUserInfo.getCompanyName());
		editor.putString(COMPANY_IMAGE, companyUserInfo.getTitleImage());
		editor.putString(COMPANY_CORDE, companyUserInfo.getCompanyCode());
		editor.putInt(COMPANY_AUTHENTICATION,
				companyUserInfo.getCompanyAuthentication());
		editor.putInt(APPLY_STATE, companyUserInfo.getApplyState());
		editor.putString(IM_COMPANY_ID, companyUserInfo.getIMCompanyID());
		editor.putString(IM_COMPANY_USER_NAME, companyUserInfo.getIMUserName());
		editor.putString(IM_COMPANY_USER_PASSWORD,
				companyUserInfo.getIMPassword());
		editor.putString(IM_COMPANY_APP_KEY, companyUserInfo.getIMCompanyAppKey());
		editor.putString(IM_VELNOTO_APP_KEY, companyUserInfo.getIMVelnotoAppKey());
		editor.commit();
	}

	/** 清空企业登录用户信息 */
	public void clearLoginUser() {
		// Keys are overwritten with "" and 0 rather than removed, and getLoginCompany reads this
		// as logged out because COMPANY_ID is then empty.
		editor.putString(USER_ID, "");
		editor.putString(COMPANY_ID, "");
		editor.putString(USER_NAME, "");
		editor.putString(USER_EMAIL, "");
		editor.putString(USER_PASSWORD, "");
		editor.putString(COMPANY_NAME, "");
		editor.putString(COMPANY_IMAGE, "");
		editor.putString(COMPANY_CORDE, "");
		editor.putInt(COMPANY_AUTHENTICATION, 0);
		editor.putInt(APPLY_STATE, 0);
		editor.putString(IM_COMPANY_ID, "");
		editor.putString(IM_COMPANY_USER_NAME, "");
		editor.putString(IM_COMPANY_USER_PASSWORD, "");
		editor.putString(IM_COMPANY_APP_KEY, "");
		editor.putString(IM_VELNOTO_APP_KEY, "");
		editor.commit();
	}

	/** 获取已登录企业用户信息 */
	public CompanyUserInfoModel getLoginCompany() {
		// Missing keys default to "" or 0, the same values clearLoginUser writes.
		String userId = sp.getString(USER_ID, "");
		String companyId = sp.getString(COMPANY_ID, "");
		String loginName = sp.getString(USER_NAME, "");
		String email = sp.getString(USER_EMAIL, "");
		String password = sp.getString(USER_PASSWORD, "");
		String companyName = sp.getString(COMPANY_NAME, "");
		String titleImage = sp.getString(COMPANY_IMAGE, "");
		String companyCode = sp.getString(COMPANY_CORDE, "");
		Integer companyAuthentication = sp.getInt(COMPANY_AUTHENTICATION, 0);
		Integer applyState = sp.getInt(APPLY_STATE, 0);
		String iMCompanyID = sp.getString(IM_COMPANY_ID, "");
		String iMCompanyUserName = sp.getString(IM_COMPANY_USER_NAME, "");
		String iMCompanyPassword = sp.getString(IM_COMPANY_USER_PASSWORD, "");
		String iMCompanyAppKey = sp.getString(IM_COMPANY_APP_KEY, "");
		String iMVelnotoAppKey = sp.getString(IM_VELNOTO_APP_KEY, "");
		// Only an empty company id means no login; other empty fields still produce a model, so a
		// saved user with no email comes back with email "".
		if (companyId.equals("")) {
			return null;
		} else {
			return new CompanyUserInfoModel(userId, companyId, loginName,
					email, password, companyName, titleImage, companyCode,
					companyAuthentication, applyState, iMCompanyID,
					iMCompanyUserName, iMCompanyPassword, iMCompanyAppKey, iMVelnotoAppKey);
		}

	}

	/**
	 * 保存已登录接受者信息
	 * @param recipientInfo 接受者信息
	 */
	public void saveLoginRecipient(RecipientInfoModel recipientInfo) {
		// recipientInfo must not be null; the six fields are written in one commit.
		editor.putString(RECIPIENTID, recipientInfo.getRecipientID());
		editor.putString(LOGIN_NAME, recipientInfo.getLoginName());
		editor.putString(RECIPIENT_PASSWORD, recipientInfo.getRecipientPassword());
		editor.putString(RECIPIENTNAME, recipientInfo.getRecipientName());
		editor.putString(RECIPIENT_COMPANYID, recipientInfo.getCompanyID());
		editor.putInt(IS_APPROVAL, recipientInfo.getIsApproval());
		editor.commit();
	}

	/**
	 * 清除已登录接受者信息
	 */
	public void clearLoginRecipient() {
		// As in clearLoginUser, values are blanked rather than removed, so getLoginRecipient
		// returns null afterwards.
		editor.putString(RECIPIENTID, "");
		editor.putString(LOGIN_NAME, "");
		editor.putString(RECIPIENT_PASSWORD, "");
		editor.putString(RECIPIENTNAME, "");
		editor.putString(RECIPIENT_COMPANYID, "");
		editor.putInt(IS_APPROVAL, 0);
		editor.commit();
	}

	/**
	 * 获取已登录接受者信息
	 */
	public RecipientInfoModel getLoginRecipient() {
		String recipientID = sp.getString(RECIPIENTID, "");
		String loginName = sp.getString(LOGIN_NAME, "");
		String recipientPassword = sp.getString(RECIPIENT_PASSWORD, "");
		String recipientName = sp.getString(RECIPIENTNAME, "");
		String companyID = sp.getString(RECIPIENT_COMPANYID, "");
		Integer isApproval = sp.getInt(IS_APPROVAL, 0);
		// An empty recipient id alone decides that no recipient is logged in.
		if (recipientID.equals("")) {
			return null;
		} else {
			return new RecipientInfoModel(recipientID, loginName,
					recipientPassword, recipientName, companyID, isApproval);
		}
	}

	/**
	 * 保存是否第一次使用
	 * @param isFirst  true 第一次使用  false 非第一使用
	 */
	public void setIsFirst(boolean isFirst) {
		editor.putBoolean(IS_FIRST, isFirst);
		editor.commit();
	}

	/**
	 * 拿到是否第一次使用
	 */
	public boolean getIsFirst() {
		// Defaults to true, so a fresh install counts as first use until setIsFirst(false) is
		// saved.
		return sp.getBoolean(IS_FIRST, true);
	}

	/**
	 * 保存是否勾选服务协议
	 * @param isCheck  true 已勾选  false 未勾选
	 */
	public void setIsServiceAgreement(boolean isCheck) {
		editor.putBoolean(IS_FIRST, isCheck);
		editor.commit();
	}

	/**
	 * 获取是否勾选服务协议
	 */
	public boolean getIsServiceAgreement() {
		return sp.getBoolean(IS_FIRST, false);
	}

	/**
	 * 保存是否选择过默认城市
	 * @param flag false 没选过  true 选过
	 */
	public void setIsSelectCity(boolean flag) {
		editor.putBoolean(IS_SELECT_CITY, flag);
		editor.commit();
	}

	/**
	 * 获取是否选择过默认城市
	 */
	public boolean getIsSelectCity() {
		// false until setIsSelectCity(true) has been saved.
		return sp.getBoolean(IS_SELECT_CITY, false);
	}

	/**
	 * 保存当前选择的城市ID
	 */
	public void setCityID(String cityID) {
		editor.putString(CITY_ID, cityID);
		editor.commit();
	}

	/**
	 * 获取当前选择的城市ID
	 */
	public String getCityID() {

		// Returns "" when no city has been saved; getCityName does the same for the name.
		return sp.getString(CITY_ID, "");
	}

	/**
	 * 保存当前选择的城市名称
	 */
	public void setCityName(String cityName) {
		editor.putString(CITY_NAME, cityName);
		editor.commit();
	}

	/**
	 * 获取当前选择的城市名称
	 */
	public String getCityName() {
		return sp.getString(CITY_NAME, "");
	}

	/**
	 * 保存最后一次获取的版本号
	 */
	public void setLastVersionCode(int versionCode) {
		editor.putInt(LAST_VERSION_CODE, versionCode);
		editor.commit();
	}

	/**
	 * 获取上一次获取的版本号
	 */
	public int getLastVersionCode() {
		// Returns 0 when no version code has been saved.
		return sp.getInt(LAST_VERSION_CODE, 0);
	}

	/**
	 * 保存当前的虚拟键盘的高度
	 */
	public void setCachedKeyboardHeight(int height) {
		if( sp != null ) {
			// A fresh editor with apply() updates memory at once and writes to disk in the
			// background, leaving the shared editor's pending changes alone.
			sp.edit().putInt(SOFT_KEYBOARD_HEIGHT, height).apply();
		}
	}

	/**
	 * 获取保存的虚拟键盘的高度
	 */
	public int getCachedKeyboardHeight() {
		if( sp != null ) {
			// 0 means no height has been cached yet.
			return sp.getInt(SOFT_KEYBOARD_HEIGHT, 0);
		}
		return 0;
	}

	/**
	 * 设置是否允许写入数据
	 */
	public void setCachedWritableFlag( boolean flag ) {
		if( sp != null )
			sp.edit().putBoolean(WRITABLE_FLAG, flag).apply();
	}

	/**
	 * 获取是否允许写入数据
	 * @return true 支持 false 不支持
	 */
	public boolean getCachedWritableFlag() {
		// True when the preferences are missing or the flag was never set, so writing is allowed
		// by default.
		return sp == null || sp.getBoolean(WRITABLE_FLAG, true );
	}
}

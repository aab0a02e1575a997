/*
 * Holds one conversation-list entry: a numeric ID, the IM account name and app key, two integer
 * flags, the contact's user fields and the last conversation time as text. Its two nine-value
 * arrays both leave out ID and LastConversateTime and differ only in where UserID sits.
 */
package com.velnoto.company.model;

/**
 * IM会话列表Model
 * 
 */
public class IMConversationModel
{
	/**
	 * Not part of either array, so a positional consumer of them never receives it.
	 */
	private Integer ID;
	private String IMUserName;
	private String IMAppKey;
	private Integer IsFriend;
	private Integer IsCompany;
	private String UserID;
	private String LoginName;
	private String Nickname;
	private String UserName;
	private String HeadImage;
	private String LastConversateTime;
	
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	
	public String getIMUserName() {
		return IMUserName;
	}
	public void setIMUserName(String iMUserName) {
		IMUserName = iMUserName;
	}
	
	public String getIMAppKey() {
		return IMAppKey;
	}
	public void setIMAppKey(String iMAppKey) {
		IMAppKey = iMAppKey;
	}
	
	public Integer getIsFriend() {
		return IsFriend;
	}
	public void setIsFriend(Integer isFriend) {
		IsFriend = isFriend;
	}
	
	public Integer getIsCompany() {
		return IsCompany;
	}
	public void setIsCompany(Integer isCompany) {
		IsCompany = isCompany;
	}
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	
	public String getLoginName() {
		return LoginName;
	}
	public void setLoginName(String loginName) {
		LoginName = loginName;
	}
	
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	
	public String getHeadImage() {
		return HeadImage;
	}
	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}
	
	public String getLastConversateTime() {
		return LastConversateTime;
	}
	public void setLastConversateTime(String lastConversateTime) {
		LastConversateTime = lastConversateTime;
	}
	
	public Object[] toArray()
	{
		// UserID is fifth here, between IsCompany and LoginName.
		return new Object[] { IMUserName, IMAppKey, IsFriend, IsCompany, UserID, LoginName, Nickname, UserName, HeadImage };
	}
	
	public Object[] toArrayLastID()
	{
		// Same nine values with UserID moved to the end; with UserID "u1" and HeadImage "h.png",
		// the last two entries are "h.png" then "u1". Keep both methods in step when adding a
		// field.
		return new Object[] { IMUserName, IMAppKey, IsFriend, IsCompany, LoginName, Nickname, UserName, HeadImage, UserID };
	}
}

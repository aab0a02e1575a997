/*
 * Carries one volunteer user's profile: login and display names, head image and employer, plus the
 * volunteer organization the user belongs to. It also holds service types, a coordinate pair and
 * the IM account identifiers. Values go in through the setters and come back through the getters,
 * and the same sixteen fields can be turned into storage form, as a positional array from toArray
 * or as column-keyed values from toContentValues. Neither conversion checks or changes any field.
 */
package com.velnoto.company.model;

import android.content.ContentValues;

public class VolunteerModel {

    /**
     * 用户ID
     */
    private String UserID;

    /**
     * 用户登录名
     */
    private String LoginName;

    /**
     * 用户名
     */
    private String UserName;

    /**
     * 用户昵称
     */
    private String Nickname;

    private String VolunteerCode;

    /**
     * 用户头像
     */
    private String HeadImage;

    /**
     * 所在单位
     */
    private String EnterpriseName;

    /**
     * 所属志愿机构ID
     */
    private Integer PartyID;

    /**
     * 所属志愿机构名称
     */
    private String PartyName;

    /**
     * 所属志愿机构简称
     */
    private String PartyNameShort;

    /**
     * 志愿机构图标
     */
    private String PartyImage;

    /**
     * 服务类型名称,多个用逗号分割
     */
    private String SkillTypeName;

    /**
     * 用户坐标-经度
     */
    private double Longitude;

    /**
     * 用户坐标-纬度
     */
    private double Latitude;

    /**
     * 环信IM用户ID
     */
    private String IMUserID;

    /**
     * 环信IM用户名
     */
    private String IMUserName;

    //region getters setters
    public String getUserID() {
        return this.UserID;
    }

    public void setUserID(String value) {
        this.UserID = value;
    }

    public String getLoginName() {
        return this.LoginName;
    }

    public void setLoginName(String value) {
        this.LoginName = value;
    }

    public String getUserName() {
        return this.UserName;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    public String getNickname() {
        return this.Nickname;
    }

    public void setNickname(String value) {
        this.Nickname = value;
    }

    public String getVolunteerCode() {
        return this.VolunteerCode;
    }

    public void setVolunteerCode(String value) {
        this.VolunteerCode = value;
    }

    public String getHeadImage() {
        return this.HeadImage;
    }

    public void setHeadImage(String value) {
        this.HeadImage = value;
    }

    public String getEnterpriseName() {
        return this.EnterpriseName;
    }

    public void setEnterpriseName(String value) {
        this.EnterpriseName = value;
    }

    /**
     * PartyID is the only Integer field, so it stays null until set, and both conversions pass
     * that null through.
     */
    public Integer getPartyID() {
        return this.PartyID;
    }

    public void setPartyID(Integer value) {
        this.PartyID = value;
    }

    public String getPartyName() {
        return this.PartyName;
    }

    public void setPartyName(String value) {
        this.PartyName = value;
    }

    public String getPartyNameShort() {
        return this.PartyNameShort;
    }

    public void setPartyNameShort(String value) {
        this.PartyNameShort = value;
    }

    public String getPartyImage() {
        return this.PartyImage;
    }

    public void setPartyImage(String value) {
        this.PartyImage = value;
    }

    public String getSkillTypeName() {
        return this.SkillTypeName;
    }

    /**
     * The value is kept as one comma-separated string, and nothing here splits or checks it.
     */
    public void setSkillTypeName(String value) {
        this.SkillTypeName = value;
    }

    /**
     * Longitude and Latitude are primitive doubles, so a volunteer with no location set reports
     * 0.0, 0.0, which cannot be told apart from a real point at that coordinate.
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

    /**
     * The IM user ID and IM user name are separate fields stored independently, and nothing here
     * keeps them consistent with UserID.
     */
    public String getIMUserID() {
        return this.IMUserID;
    }

    public void setIMUserID(String value) {
        this.IMUserID = value;
    }

    public String getIMUserName() {
        return this.IMUserName;
    }

    public void setIMUserName(String value) {
        this.IMUserName = value;
    }
    //endregion

    /**
     * 生成可用于sqlite存储的Object数组
     */
    public Object[] toArray() {
        // Sixteen values in field declaration order, from UserID to IMUserName, with VolunteerCode
        // fifth and the coordinates boxed to Double. A caller inserting by position must bind
        // columns in exactly this order.
        final Object obj[] = {
                UserID,
                LoginName,
                UserName,
                Nickname,
                VolunteerCode,
                HeadImage,
                EnterpriseName,
                PartyID,
                PartyName,
                PartyNameShort,
                PartyImage,
                SkillTypeName,
                Longitude,
                Latitude,
                IMUserID,
                IMUserName
        };
        return obj;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Each key is the field name verbatim, so the target table needs columns with those names,
        // and null strings or a null PartyID are put as null values rather than skipped.
        values.put("UserID", UserID);
        values.put("LoginName", LoginName);
        values.put("UserName", UserName);
        values.put("Nickname", Nickname);
        values.put("VolunteerCode", VolunteerCode);
        values.put("HeadImage", HeadImage);
        values.put("EnterpriseName", EnterpriseName);
        values.put("PartyID", PartyID);
        values.put("PartyName", PartyName);
        values.put("PartyNameShort", PartyNameShort);
        values.put("PartyImage", PartyImage);
        values.put("SkillTypeName", SkillTypeName);
        // The coordinates are always put, as 0.0 if never set, because the primitives cannot be
        // null.
        values.put("Longitude", Longitude);
        values.put("Latitude", Latitude);
        values.put("IMUserID", IMUserID);
        values.put("IMUserName", IMUserName);
        return values;
    }
}

/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * messaging screens (group G7): the names and head images of the IM users the organisation talks
 * with, its friends (volunteers who follow it) and one friend's profile.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessagingHandlers {

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The IM users of the conversation list. imusernames are accounts of the volunteers' app,
        // imusernamescompany of the organisations' app; both are quoted and joined by ",".
        server.on("GET_IM_CONVERSATION_USER", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String name : split(r.str("imusernames") + "," + r.str("imusernamescompany"))) {
                JSONObject user = imUser(data, name);
                if (user != null) {
                    user.remove("IMAppKey");
                    list.add(user);
                }
            }
            return list;
        });

        // The IM users named in imusernames (joined by ","), with their app keys. IM user names
        // are unique, so imappkeys (the keys the asker knows, in the same order) is not needed.
        server.on("GET_IM_USER_INFO", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String name : split(r.str("imusernames"))) {
                JSONObject user = imUser(data, name);
                if (user != null) {
                    list.add(user);
                }
            }
            return list;
        });

        // The organisation's friends: the volunteers who follow it, without closed accounts.
        server.on("GET_COMPANY_FRIEND", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject friend : data.where("CompanyFriend", "CompanyID", r.str("companyid"))) {
                JSONObject user = data.find("User", "UserID", friend.getString("UserID"));
                if (user == null || user.getIntValue("IsLogoff") == 1) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("ShowName", showName(user));
                row.put("UserIDFriend", text(user, "UserID"));
                row.put("IMUserIDFriend", text(user, "IMUserID"));
                row.put("IMUserName", text(user, "IMUserName"));
                row.put("HeadImage", text(user, "HeadImage"));
                list.add(row);
            }
            return list;
        });

        // One volunteer's profile as the organisation sees it; {} when there is no such volunteer.
        // The mobile phone is given when the volunteer shows it to all (MobilePhoneState 1) or to
        // the organisations it follows (2) and it follows this one.
        server.on("GET_FRIEND_INFO", r -> {
            JSONObject user = data.find("User", "UserID", r.str("useridfriend"));
            if (user == null) {
                return new JSONObject();
            }
            int concern = isFriend(data, r.str("companyid"), user.getString("UserID")) ? 1 : 0;
            int phoneState = user.getIntValue("MobilePhoneState");
            JSONObject reply = new JSONObject(true);
            reply.put("UserID", text(user, "UserID"));
            reply.put("UserName", text(user, "UserName"));
            reply.put("Nickname", text(user, "Nickname"));
            reply.put("HeadImage", text(user, "HeadImage"));
            reply.put("IMUserID", text(user, "IMUserID"));
            reply.put("IMUserName", text(user, "IMUserName"));
            reply.put("MobilePhoneState", phoneState);
            reply.put("IsConcernCompany", concern);
            reply.put("MobilePhone", phoneState == 1 || phoneState == 2 && concern == 1 ? text(user, "MobilePhone") : "");
            reply.put("IsVolunteer", text(user, "VolunteerCode").isEmpty() ? 0 : 1);
            reply.put("VolunteerCode", text(user, "VolunteerCode"));
            reply.put("LevelName", text(user, "LevelName"));
            reply.put("EnterpriseName", text(user, "EnterpriseName"));
            reply.put("PartyName", text(user, "PartyName"));
            reply.put("PartyImage", text(user, "PartyImage"));
            reply.put("UserSex", user.getIntValue("UserSex"));
            reply.put("BirthdayDate", text(user, "BirthdayDate"));
            reply.put("ProvinceName", text(user, "ProvinceName"));
            reply.put("CityName", text(user, "CityName"));
            reply.put("VolunteerSum", text(user, "VolunteerSum"));
            reply.put("PraiseAVG", text(user, "PraiseAVG"));
            reply.put("CommonwealJobTypeNames", text(user, "CommonwealJobTypeNames"));
            return reply;
        });
    }

    /**
     * The IM user of a volunteer (User) or an organisation (Company) by IM user name, in the shape
     * of the app's IMConversationModel; null when no one has that IM account. The requests name
     * no organisation, so IsFriend tells whether any organisation has the volunteer as a friend.
     * The app keys these users by UserID, so an organisation's is its IM user name, which no
     * volunteer's (numbered) UserID can be.
     */
    private static JSONObject imUser(BackendData data, String imUserName) {
        JSONObject reply = new JSONObject(true);
        reply.put("IMUserName", imUserName);
        JSONObject user = data.find("User", "IMUserName", imUserName);
        if (user != null) {
            reply.put("IMAppKey", text(user, "IMAppKey"));
            reply.put("IsFriend", data.where("CompanyFriend", "UserID", user.getString("UserID")).isEmpty() ? 0 : 1);
            reply.put("IsCompany", 0);
            reply.put("UserID", text(user, "UserID"));
            reply.put("LoginName", text(user, "LoginName"));
            reply.put("Nickname", text(user, "Nickname"));
            reply.put("UserName", text(user, "UserName"));
            reply.put("HeadImage", text(user, "HeadImage"));
            return reply;
        }
        JSONObject company = data.find("Company", "IMUserName", imUserName);
        if (company != null) {
            JSONObject account = data.find("CompanyUser", "CompanyID", company.getString("CompanyID"));
            reply.put("IMAppKey", text(company, "IMCompanyAppKey"));
            reply.put("IsFriend", 0);
            reply.put("IsCompany", 1);
            reply.put("UserID", imUserName);
            reply.put("LoginName", account == null ? "" : text(account, "LoginName"));
            reply.put("Nickname", "");
            reply.put("UserName", text(company, "CompanyName"));
            reply.put("HeadImage", text(company, "TitleImage"));
            return reply;
        }
        return null;
    }

    private static boolean isFriend(BackendData data, String companyId, String userId) {
        return !data.where("CompanyFriend", row -> companyId.equals(row.getString("CompanyID"))
                && userId.equals(row.getString("UserID"))).isEmpty();
    }

    /** The name the organisation's friend list shows: nickname, else name, else login name. */
    private static String showName(JSONObject user) {
        for (String field : new String[]{"Nickname", "UserName", "LoginName"}) {
            if (!text(user, field).isEmpty()) {
                return text(user, field);
            }
        }
        return "";
    }

    /** The names of a list joined by ",", without quotes and blanks. */
    private static List<String> split(String names) {
        List<String> list = new ArrayList<>();
        for (String name : names.split(",")) {
            name = name.trim().replace("'", "");
            if (!name.isEmpty() && !list.contains(name)) {
                list.add(name);
            }
        }
        return list;
    }

    private static String text(JSONObject row, String field) {
        Object value = row.get(field);
        return value == null ? "" : value.toString();
    }

    private MessagingHandlers() {
    }
}

/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * organisation's home and account centre (group G2): the home lists of jobs and activities, the
 * volunteers on the home map, news by type, the organisation's messages and the check for new
 * ones, the title image, the password change and the log-off of the organisation.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeHandlers {

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The organisation's approved jobs of one business type (1 commonweal job, with the timed
        // ones of type 2 as the job list has them; 3 activity notice), newest first, with the
        // fields the home list and map read.
        server.on("GET_HOME_COMMONWEAL_JOB", r -> {
            int businessType = r.num("businesstype", 1);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : data.where("CommonwealJob", "CompanyID", r.str("companyid"))) {
                int type = row.getIntValue("BusinessType");
                if ((type == businessType || businessType == 1 && type == 2) && row.getIntValue("IsApproval") == 3) {
                    list.add(JobHandlers.job(data, row));
                }
            }
            list.sort(Comparator.comparingInt((JSONObject j) -> j.getIntValue("JobID")).reversed());
            return list;
        });

        // The organisation's approved activities of one type (2 emergency call, 3 donation),
        // newest first; BeginTimeDate is the day the activity begins.
        server.on("GET_HOME_ACTIVITY", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : data.where("Activity", "CompanyID", r.str("companyid"))) {
                if (row.getString("ActivityType").equals(r.str("activitytype")) && row.getIntValue("IsApproval") == 3) {
                    JSONObject activity = new JSONObject(true);
                    activity.putAll(row);
                    String begin = text(row, "BeginTime");
                    activity.put("BeginTimeDate", begin.length() >= 10 ? begin.substring(0, 10) : begin);
                    list.add(activity);
                }
            }
            list.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("ActivityID")).reversed());
            return list;
        });

        // The volunteers whose last reported place is in the city asked, nearest to the map's
        // centre first; closed accounts are left out.
        server.on("GET_HOME_VOLUNTEER_MAP_DATA", r -> {
            double lat = number(r.str("latitude"));
            double lng = number(r.str("longitude"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject place : data.where("VolunteerLocation", "CityRegionID", r.str("regionid"))) {
                JSONObject user = data.find("User", "UserID", place.getString("UserID"));
                if (user == null || user.getIntValue("IsLogoff") == 1) {
                    continue;
                }
                JSONObject volunteer = new JSONObject(true);
                for (String key : new String[]{"UserID", "LoginName", "UserName", "Nickname", "VolunteerCode",
                        "HeadImage", "EnterpriseName", "PartyName", "PartyNameShort", "PartyImage", "SkillTypeName",
                        "IMUserID", "IMUserName"}) {
                    volunteer.put(key, text(user, key));
                }
                volunteer.put("PartyID", user.getIntValue("PartyID"));
                volunteer.put("Longitude", place.getDoubleValue("Longitude"));
                volunteer.put("Latitude", place.getDoubleValue("Latitude"));
                list.add(volunteer);
            }
            list.sort(Comparator.comparingDouble((JSONObject v) -> Math.hypot(v.getDoubleValue("Latitude") - lat,
                    v.getDoubleValue("Longitude") - lng)));
            return list;
        });

        // The news of one type (2: the banners of the manage tab), newest first.
        server.on("GET_NEWS_BY_TYPE", r -> {
            List<JSONObject> list = data.where("News", "TypeID", r.str("typeid"));
            list.sort(Comparator.comparing((JSONObject n) -> text(n, "CreateTime")).reversed());
            return list;
        });

        // The messages of the asking account, newest first.
        server.on("GET_COMPANY_USER_MESSAGE_LIST", r -> {
            List<JSONObject> list = data.where("CompanyMessage", "CompanyUserID", r.str("companyuserid"));
            list.sort(Comparator.comparing((JSONObject m) -> text(m, "CreateTime")).reversed());
            return list;
        });

        // The account's messages not yet given to the app (IsNew 1), oldest first; each is given
        // once.
        server.on("GET_COMPANY_USER_NEW_MESSAGE_LIST", r -> {
            List<JSONObject> list = data.where("CompanyMessage",
                    m -> r.str("companyuserid").equals(m.getString("CompanyUserID")) && m.getIntValue("IsNew") == 1);
            list.sort(Comparator.comparing((JSONObject m) -> text(m, "CreateTime")));
            List<JSONObject> reply = new ArrayList<>();
            for (JSONObject message : list) {
                message.put("IsNew", 0);
                reply.add(new JSONObject(message));
            }
            return reply;
        });

        // Keeps the organisation's new title image (the file name the app made and its Base64
        // data). ErrorType -1 is success.
        server.on("UPDATE_TITLEIMAGE", r -> {
            JSONObject company = data.find("Company", "CompanyID", r.str("companyid"));
            if (company == null) {
                return BackendData.error(1, "机构不存在");
            }
            String fileName = r.str("titleimage");
            String imageData = r.str("titleimagedata");
            if (fileName.isEmpty() || imageData.isEmpty()) {
                return BackendData.error(2, "请选择图片");
            }
            JSONObject image = new JSONObject(true);
            image.put("CompanyID", company.getString("CompanyID"));
            image.put("FileName", fileName);
            image.put("ImageData", imageData);
            data.delete("CompanyImage", "CompanyID", company.getString("CompanyID"));
            data.insert("CompanyImage", "FileName", image);
            company.put("TitleImage", fileName);
            return BackendData.error(-1, "上传成功");
        });

        // A company account's new password, given its current one. ErrorType -1 is success.
        server.on("ACCOUNT_CHANGE_PASSWORD", r -> {
            JSONObject user = data.find("CompanyUser", "CompanyUserID", r.str("companyuserid"));
            if (user == null) {
                return BackendData.error(1, "用户不存在");
            }
            if (!r.str("passwordold").equals(user.getString("Password"))) {
                return BackendData.error(2, "当前密码错误");
            }
            String password = r.str("password");
            if (password.length() < 6 || !password.equals(r.str("passwordv"))) {
                return BackendData.error(3, "新密码不符合要求");
            }
            user.put("Password", password);
            return BackendData.error(-1, "修改成功");
        });

        // Deletes the organisation and its accounts. ErrorType -1 is success.
        server.on("COMPANY_LOGOFF", r -> {
            String companyId = r.str("companyid");
            if (data.find("Company", "CompanyID", companyId) == null) {
                return BackendData.error(1, "机构不存在");
            }
            data.delete("CompanyUser", "CompanyID", companyId);
            data.delete("Company", "CompanyID", companyId);
            return BackendData.error(-1, "注销成功");
        });
    }

    /** A field as text, "" when it is missing. */
    private static String text(JSONObject row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private HomeHandlers() {
    }
}

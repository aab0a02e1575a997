/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * organisation's activities (group G5): the list by type, state, time and search words, one
 * activity, save, submit for approval, delete, end, and the volunteers signed up.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ActivityHandlers {

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The organisation's activities of one type, newest first. statetype: 1 not approved
        // (saved or refused), 2 awaiting approval, 3 running, 4 ended; timetype: activities
        // beginning from today (1), this week (2), this month (3), three months ago (4), half a
        // year ago (5), a year ago (6) on; searchwords: part of the name.
        server.on("GET_COMPANY_ACTIVITY_BY_TYPE", r -> {
            int stateType = r.num("statetype", 0);
            LocalDateTime from = ApprovalRecords.periodStart(r.num("timetype", 0));
            String words = r.str("searchwords").trim();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : data.where("Activity", "CompanyID", r.str("companyid"))) {
                if (!row.getString("ActivityType").equals(r.str("activitytype"))) {
                    continue;
                }
                JSONObject activity = reply(row);
                boolean ended = activity.getIntValue("IsEnd") == 0;
                if (!ApprovalRecords.inState(stateType, activity.getIntValue("IsApproval"), ended)
                        || !words.isEmpty() && !activity.getString("ActivityName").contains(words)) {
                    continue;
                }
                if (!ApprovalRecords.beginsFrom(activity.getString("BeginTime"), from)) {
                    continue;
                }
                list.add(activity);
            }
            list.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("ActivityID")).reversed());
            return list;
        });

        // One activity; an empty object when there is none.
        server.on("GET_ACTIVITY", r -> {
            JSONObject row = data.find("Activity", "ActivityID", r.str("activityid"));
            return row == null ? new JSONObject() : reply(row);
        });

        // Saves a new activity (empty activityid) or the organisation's saved one, with the images
        // it gets as Base64 data. ErrorType -1 is success, with the activity's id as ErrorInfo.
        server.on("EDIT_ACTIVITY", r -> {
            String companyId = r.str("companyid");
            JSONObject company = data.find("Company", "CompanyID", companyId);
            if (company == null) {
                return BackendData.error(1, "机构不存在");
            }
            JSONObject row = null;
            if (!r.str("activityid").isEmpty()) {
                row = data.find("Activity", "ActivityID", r.str("activityid"));
                if (row == null || !companyId.equals(row.getString("CompanyID"))) {
                    return BackendData.error(1, "活动不存在");
                }
                if (row.getIntValue("IsApproval") == 2) {
                    return BackendData.error(2, "活动正在审核中，不能修改");
                }
                if (row.getIntValue("IsApproval") == 3) {
                    return BackendData.error(2, "活动已审核通过，不能修改");
                }
            }
            String name = r.str("activityname").trim();
            if (name.isEmpty()) {
                return BackendData.error(3, "请输入活动名称");
            }
            JSONObject child = data.find("CompanyChild", "ChildID", r.str("childid"));
            if (child == null || !companyId.equals(child.getString("CompanyID"))) {
                return BackendData.error(3, "请选择所属专业团队");
            }
            LocalDateTime begin = ApprovalRecords.parse(r.str("begintime"));
            LocalDateTime end = ApprovalRecords.parse(r.str("endtime"));
            if (begin == null || end == null) {
                return BackendData.error(3, "时间格式有误");
            }
            if (!end.isAfter(begin)) {
                return BackendData.error(3, "结束时间必须大于开始时间");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("ActivityType", r.num("activitytype", 0));
                row.put("CompanyID", companyId);
                row.put("IsEnd", 1);
                row.put("CreateTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                data.insert("Activity", "ActivityID", row);
            }
            row.put("CompanyName", company.getString("CompanyName"));
            row.put("ChildID", child.getString("ChildID"));
            row.put("ChildCompanyName", child.getString("CompanyName"));
            row.put("Longitude", child.get("Longitude"));
            row.put("Latitude", child.get("Latitude"));
            row.put("ActivityName", name);
            row.put("BeginTime", begin.format(ApprovalRecords.TIME));
            row.put("EndTime", end.format(ApprovalRecords.TIME));
            row.put("InfoContent", r.str("infocontent"));
            row.put("InfoContentNOHtml", r.str("infocontent").replaceAll("<[^>]*>", ""));
            row.put("TitleImage", r.str("titleimage"));
            row.put("OtherImages", r.str("otherimages"));
            row.put("IsApproval", r.num("isapproval", 1) == 0 ? 0 : 1);
            row.put("IsReason", "");
            String activityId = row.getString("ActivityID");
            ApprovalRecords.saveImages(data, "ActivityImage", "ActivityID", activityId, r);
            return BackendData.error(-1, activityId);
        });

        // A saved or refused activity goes to the administrators for approval.
        server.on("SUBMIT_APPROVAL_ACTIVITY", r ->
                ApprovalRecords.submit(data.find("Activity", "ActivityID", r.str("activityid")), "活动"));

        // The organisation deletes an activity that is not awaiting approval or approved.
        server.on("DELETE_ACTIVITY", r ->
                ApprovalRecords.delete(data, "Activity", "ActivityID", r.str("activityid"), r.str("companyid"), "活动"));

        // An approved activity that is still running is ended.
        server.on("END_ACTIVITY", r -> {
            JSONObject row = data.find("Activity", "ActivityID", r.str("activityid"));
            if (row == null) {
                return BackendData.error(1, "活动不存在");
            }
            if (row.getIntValue("IsApproval") != 3) {
                return BackendData.error(2, "活动未审核通过");
            }
            if (reply(row).getIntValue("IsEnd") == 0) {
                return BackendData.error(2, "活动已结束");
            }
            row.put("IsEnd", 0);
            return BackendData.error(-1, "活动已结束");
        });

        // The volunteers signed up for an activity, in the order they signed up.
        server.on("GET_ACTIVITY_SIGNUP_USER", r -> {
            List<JSONObject> signUps = data.where("ActivitySignUp", "ActivityID", r.str("activityid"));
            signUps.sort(Comparator.comparing((JSONObject s) -> s.getString("SignUpTime")));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject signUp : signUps) {
                JSONObject user = data.find("User", "UserID", signUp.getString("UserID"));
                if (user != null) {
                    JSONObject item = new JSONObject(true);
                    item.putAll(user);
                    item.putAll(signUp);
                    list.add(item);
                }
            }
            return list;
        });
    }

    /** An activity as the app reads it: IsEnd is 0 once it was ended or its end time has passed. */
    private static JSONObject reply(JSONObject row) {
        JSONObject activity = new JSONObject(true);
        activity.putAll(row);
        LocalDateTime end = ApprovalRecords.parse(row.getString("EndTime"));
        if (end != null && end.isBefore(LocalDateTime.now())) {
            activity.put("IsEnd", 0);
        }
        return activity;
    }

    private ActivityHandlers() {
    }
}

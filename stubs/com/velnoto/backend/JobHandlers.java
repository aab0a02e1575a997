/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * organisation's commonweal jobs (group G3): the list by business type, state, time and search
 * words, one job, save, submit for approval, delete, end of sign-up and of the job, the
 * volunteers' ratings and guest book, and the lists the job's selectors show (job types, prize
 * steps, goods, enterprises).
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class JobHandlers {

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The organisation's jobs of one business type (1 also lists the fixed-length type 2
        // jobs the same edit screen makes), newest first. statetype: 1 not approved (saved or
        // refused), 2 awaiting approval, 3 running, 4 ended; timetype: jobs beginning from today
        // (1), this week (2), this month (3), three months ago (4), half a year ago (5), a year
        // ago (6) on; searchwords: part of the name.
        server.on("GET_COMPANY_COMMONWEAL_JOB", r -> {
            int businessType = r.num("businesstype", 1);
            int stateType = r.num("statetype", 0);
            LocalDateTime from = ApprovalRecords.periodStart(r.num("timetype", 0));
            String words = r.str("searchwords").trim();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : data.where("CommonwealJob", "CompanyID", r.str("companyid"))) {
                int type = row.getIntValue("BusinessType");
                if (type != businessType && !(businessType == 1 && type == 2)) {
                    continue;
                }
                boolean ended = row.getIntValue("IsEnd") == 2;
                if (!ApprovalRecords.inState(stateType, row.getIntValue("IsApproval"), ended)
                        || !words.isEmpty() && !row.getString("JobName").contains(words)) {
                    continue;
                }
                if (!ApprovalRecords.beginsFrom(row.getString("BeginTimeJob"), from)) {
                    continue;
                }
                list.add(job(data, row));
            }
            list.sort(Comparator.comparingInt((JSONObject j) -> j.getIntValue("JobID")).reversed());
            return list;
        });

        // One job with the fields of its place of work; an empty reply (the app's load error)
        // when there is none.
        server.on("GET_COMMONWEAL_JOB", r -> {
            JSONObject row = data.find("CommonwealJob", "JobID", r.str("jobid"));
            return row == null ? null : job(data, row);
        });

        // Saves a new job (empty jobid, also a re-publish) or the organisation's saved or refused
        // one, with the images it gets as Base64 data. ErrorType -1 is success, with the job's
        // id as ErrorInfo.
        server.on("EDIT_COMMONWEAL_JOB", r -> {
            String companyId = r.str("companyid");
            JSONObject company = data.find("Company", "CompanyID", companyId);
            if (company == null) {
                return BackendData.error(1, "机构不存在");
            }
            JSONObject row = null;
            if (!r.str("jobid").isEmpty()) {
                row = data.find("CommonwealJob", "JobID", r.str("jobid"));
                if (row == null || !companyId.equals(row.getString("CompanyID"))) {
                    return BackendData.error(1, "工作不存在");
                }
                if (row.getIntValue("IsApproval") == 2) {
                    return BackendData.error(2, "工作正在审核中，不能修改");
                }
                if (row.getIntValue("IsApproval") == 3) {
                    return BackendData.error(2, "工作已审核通过，不能修改");
                }
            }
            int businessType = r.num("businesstype", 0);
            if (businessType < 1 || businessType > 3) {
                return BackendData.error(3, "工作类型有误");
            }
            String name = r.str("jobname").trim();
            if (name.isEmpty()) {
                return BackendData.error(3, "请输入工作名称");
            }
            JSONObject child = data.find("CompanyChild", "ChildID", r.str("childid"));
            if (child == null || !companyId.equals(child.getString("CompanyID"))) {
                return BackendData.error(3, "请选择工作地点");
            }
            JSONObject enterprise = null;
            if (r.num("iscompany", 0) == 2) {
                enterprise = data.find("Company", "CompanyID", r.str("enterpriseid"));
                if (enterprise == null || companyId.equals(r.str("enterpriseid"))) {
                    return BackendData.error(3, "请选择服务企业");
                }
            }
            LocalDateTime signUp = ApprovalRecords.parse(r.str("begintimesignup"));
            LocalDateTime begin = ApprovalRecords.parse(r.str("begintimejob"));
            LocalDateTime end = ApprovalRecords.parse(r.str("endtimejob"));
            if (begin == null || end == null || businessType != 3 && signUp == null) {
                return BackendData.error(3, "时间格式有误");
            }
            if (!end.isAfter(begin)) {
                return BackendData.error(3, "工作结束时间必须大于工作开始时间");
            }
            if (signUp != null && signUp.isAfter(begin)) {
                return BackendData.error(3, "工作开始时间必须大于报名开始时间");
            }
            JSONObject goods = null;
            JSONObject step = null;
            if (!r.str("prizedistributeid").isEmpty()) {
                goods = data.find("CompanyGoods", "DistributeID", r.str("prizedistributeid"));
                if (goods == null || !companyId.equals(goods.getString("CompanyID"))) {
                    return BackendData.error(3, "奖品不存在");
                }
                step = data.find("PrizeStep", "StepValue", r.str("getprizestep"));
                if (step == null) {
                    return BackendData.error(3, "请选择领取奖品条件");
                }
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("CompanyID", companyId);
                row.put("IsSignUp", 1);
                row.put("IsEnd", 1);
                row.put("IsRedPacket", 0);
                row.put("CreateTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                data.insert("CommonwealJob", "JobID", row);
                ApprovalRecords.checkInCode(data, row);
            }
            row.put("CompanyName", company.getString("CompanyName"));
            row.put("BusinessType", businessType);
            row.put("JobName", name);
            row.put("JobNameColor", r.str("jobnamecolor"));
            row.put("TitleImage", r.str("titleimage"));
            row.put("OtherImages", r.str("otherimages"));
            row.put("ChildID", child.getString("ChildID"));
            row.put("ChildCompanyName", child.getString("CompanyName"));
            row.put("Longitude", child.get("Longitude"));
            row.put("Latitude", child.get("Latitude"));
            row.put("IsCompany", r.num("iscompany", 0));
            row.put("EnterpriseID", enterprise == null ? "" : enterprise.getString("CompanyID"));
            row.put("EnterpriseName", enterprise == null ? "" : enterprise.getString("CompanyName"));
            row.put("TypeIDs", r.str("typeids"));
            row.put("TypeNames", typeNames(data, r.str("typeids")));
            row.put("CheckType", r.num("checktype", 1));
            row.put("IsCheckRange", r.num("ischeckrange", 0));
            row.put("CheckRange", r.num("checkrange", 0));
            row.put("NeedSignUpConfirm", r.num("needsignupconfirm", 0));
            row.put("HasSignUpMax", r.num("hassignupmax", 0));
            row.put("SignUpMax", r.num("signupmax", 0));
            row.put("BeginTimeSignUp", signUp == null ? "" : signUp.format(ApprovalRecords.TIME));
            row.put("BeginTimeJob", begin.format(ApprovalRecords.TIME));
            row.put("EndTimeJob", end.format(ApprovalRecords.TIME));
            row.put("VolunteerMinute", r.num("volunteerminute", 0));
            row.put("VolunteerValue", r.params.getDoubleValue("volunteervalue"));
            row.put("IsUploadImage", r.num("isuploadimage", 0));
            row.put("SubsidyWork", r.params.getDoubleValue("subsidywork"));
            row.put("SubsidyType", r.num("subsidytype", 0));
            row.put("PrizeDistributeID", goods == null ? "" : goods.getString("DistributeID"));
            row.put("PrizeName", goods == null ? "" : goods.getString("GoodsName"));
            row.put("PrizeType", goods == null ? 0 : r.num("prizetype", 0));
            row.put("GetPrizeStep", step == null ? 0 : step.getIntValue("StepValue"));
            row.put("GetPrizeStepName", step == null ? "" : step.getString("StepName"));
            row.put("InfoContent", html(r.str("infocontent")));
            row.put("InfoContentNOHtml", r.str("infocontent"));
            row.put("IsApproval", 1);
            row.put("IsReason", "");
            String jobId = row.getString("JobID");
            ApprovalRecords.saveImages(data, "CommonwealJobImage", "JobID", jobId, r);
            return BackendData.error(-1, jobId);
        });

        // A saved or refused job goes to the administrators for approval.
        server.on("SUBMIT_APPROVAL_COMMONWEAL_JOB", r ->
                ApprovalRecords.submit(data.find("CommonwealJob", "JobID", r.str("jobid")), "工作"));

        // The organisation deletes a job of its own that is not awaiting approval or approved.
        server.on("DELETE_COMMONWEAL_JOB", r ->
                ApprovalRecords.delete(data, "CommonwealJob", "JobID", r.str("jobid"), r.str("companyid"), "工作"));

        // An approved job stops taking sign-ups.
        server.on("END_COMMONWEAL_JOB_SIGNUP", r -> {
            JSONObject row = data.find("CommonwealJob", "JobID", r.str("jobid"));
            if (row == null) {
                return BackendData.error(1, "工作不存在");
            }
            if (row.getIntValue("IsApproval") != 3) {
                return BackendData.error(2, "工作未审核通过");
            }
            if (row.getIntValue("IsSignUp") == 2) {
                return BackendData.error(2, "报名已结束");
            }
            row.put("IsSignUp", 2);
            return BackendData.error(-1, "报名已结束");
        });

        // An approved job that is still running is ended, and with it its sign-up.
        server.on("END_COMMONWEAL_JOB", r -> {
            JSONObject row = data.find("CommonwealJob", "JobID", r.str("jobid"));
            if (row == null) {
                return BackendData.error(1, "工作不存在");
            }
            if (row.getIntValue("IsApproval") != 3) {
                return BackendData.error(2, "工作未审核通过");
            }
            if (row.getIntValue("IsEnd") == 2) {
                return BackendData.error(2, "工作已结束");
            }
            row.put("IsEnd", 2);
            row.put("IsSignUp", 2);
            return BackendData.error(-1, "工作已结束");
        });

        // The volunteers' ratings of a job, newest first, with the name each volunteer shows.
        server.on("GET_COMMONWEAL_JOB_REPLY", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : data.where("CommonwealJobReply", "JobID", r.str("jobid"))) {
                list.add(withUser(data, row));
            }
            list.sort(Comparator.comparing((JSONObject j) -> j.getString("ReplyVolunteerTime")).reversed());
            return list;
        });

        // The volunteers' messages on a job, newest first.
        server.on("GET_COMMONWEAL_JOB_GUEST_BOOK", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : data.where("CommonwealJobGuestBook", "JobID", r.str("jobid"))) {
                list.add(withUser(data, row));
            }
            list.sort(Comparator.comparing((JSONObject j) -> j.getString("CreateTime")).reversed());
            return list;
        });

        // Every job type, main types and their sub types in order; IsSelected marks the sub
        // types the job asked for already has.
        server.on("GET_COMMONWEAL_JOB_TYPE", r -> {
            JSONObject row = data.find("CommonwealJob", "JobID", r.str("jobid"));
            List<String> chosen = row == null ? new ArrayList<>() : subTypeIds(row.getString("TypeIDs"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject type : data.table("CommonwealJobType")) {
                JSONObject item = new JSONObject(true);
                item.putAll(type);
                item.put("IsSelected", chosen.contains(type.getString("TypeID")) ? 1 : 0);
                list.add(item);
            }
            list.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("ParentType"))
                    .thenComparingInt(t -> t.getIntValue("ThisOrder")));
            return list;
        });

        // The steps at which a prize can be handed out for the job's business type, sign-up
        // confirmation and prize type.
        server.on("GET_PRIZE_STEP_DATA", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject step : data.table("PrizeStep")) {
                if (listed(step, "BusinessType", r.str("businesstype"))
                        && listed(step, "NeedSignUpConfirm", r.str("needsignupconfirm"))
                        && listed(step, "PrizeType", r.str("prizetype"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("StepValue", step.getIntValue("StepValue"));
                    item.put("StepName", step.getString("StepName"));
                    list.add(item);
                }
            }
            list.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("StepValue")));
            return list;
        });

        // The goods given to the organisation that can still be a prize: some left (or not
        // limited in number) and today within their time (or not limited in time).
        server.on("GET_COMPANY_GOODS_SELECT", r -> {
            String today = LocalDate.now().toString();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject goods : data.where("CompanyGoods", "CompanyID", r.str("companyid"))) {
                if (goods.getIntValue("IsCountLimited") == 1 && goods.getIntValue("LeftCount") <= 0) {
                    continue;
                }
                if (goods.getIntValue("IsTimeLimited") == 1 && (today.compareTo(text(goods, "BeginTime")) < 0
                        || today.compareTo(text(goods, "EndTime")) > 0)) {
                    continue;
                }
                list.add(goods);
            }
            return list;
        });

        // The enterprises (Company rows of type 2 企业) a group job can be for, the asker left out.
        server.on("GET_ENTERPRISE_EXCEPT_ME", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject company : data.where("Company", "TypeID", 2)) {
                if (!company.getString("CompanyID").equals(r.str("companyid"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("EnterpriseID", company.getString("CompanyID"));
                    item.put("EnterpriseName", company.getString("CompanyName"));
                    list.add(item);
                }
            }
            return list;
        });
    }

    /**
     * A job as the app's screens read it: the record with its day, flags and number of confirmed
     * volunteers, and the contact and place of its CompanyChild.
     */
    static JSONObject job(BackendData data, JSONObject row) {
        JSONObject job = new JSONObject(true);
        job.putAll(row);
        String begin = text(row, "BeginTimeJob");
        job.put("BeginTimeJobDay", begin.length() >= 10 ? begin.substring(0, 10) : begin);
        job.put("IsSubsidyWork", row.getDoubleValue("SubsidyWork") > 0 ? 1 : 0);
        job.put("IsPrize", text(row, "PrizeDistributeID").isEmpty() ? 0 : 1);
        job.put("SignUpConfirmNumber", confirmedSignUps(data, row.getString("JobID")));
        JSONObject child = data.find("CompanyChild", "ChildID", row.getString("ChildID"));
        job.put("ChildUserName", child == null ? "" : text(child, "UserName"));
        job.put("ChildMobilePhone", child == null ? "" : text(child, "MobilePhone"));
        job.put("ChildLongitude", child == null ? row.getDoubleValue("Longitude") : child.getDoubleValue("Longitude"));
        job.put("ChildLatitude", child == null ? row.getDoubleValue("Latitude") : child.getDoubleValue("Latitude"));
        job.put("ChildAddressPosition", child == null ? "" : text(child, "AddressPosition"));
        job.put("ChildAddress", child == null ? "" : text(child, "Address"));
        return job;
    }

    /** The volunteers whose sign-up for the job the organisation has accepted (G4's records). */
    private static int confirmedSignUps(BackendData data, String jobId) {
        return data.where("CommonwealJobUser", row -> String.valueOf(row.get("JobID")).equals(jobId)
                && row.getIntValue("IsSignUpConfirm") == 2).size();
    }

    /** A volunteer's record with the name and head image the volunteer shows. */
    private static JSONObject withUser(BackendData data, JSONObject row) {
        JSONObject item = new JSONObject(true);
        item.putAll(row);
        JSONObject user = data.find("User", "UserID", row.getString("UserID"));
        String name = "";
        if (user != null) {
            name = !text(user, "UserName").isEmpty() ? text(user, "UserName")
                    : !text(user, "Nickname").isEmpty() ? text(user, "Nickname") : text(user, "LoginName");
        }
        item.put("ShowName", name);
        item.put("HeadImage", user == null ? "" : text(user, "HeadImage"));
        return item;
    }

    /** The sub type ids of "main*sub,sub{,}main*sub". */
    private static List<String> subTypeIds(String typeIds) {
        List<String> ids = new ArrayList<>();
        for (String group : text(typeIds).split("\\{,\\}")) {
            String[] parts = group.split("\\*");
            if (parts.length == 2) {
                for (String id : parts[1].split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
            }
        }
        return ids;
    }

    /** The names of the sub types of "main*sub,sub{,}main*sub", joined by ",". */
    private static String typeNames(BackendData data, String typeIds) {
        List<String> names = new ArrayList<>();
        for (String id : subTypeIds(typeIds)) {
            JSONObject type = data.find("CommonwealJobType", "TypeID", id);
            if (type != null) {
                names.add(type.getString("TypeName"));
            }
        }
        return String.join(",", names);
    }

    /** The text as a paragraph of html, its line breaks kept. */
    private static String html(String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<p>" + escaped.replace("\n", "<br/>") + "</p>";
    }

    /** Whether the value is one of the field's values joined by ",". */
    private static boolean listed(JSONObject row, String field, String value) {
        return Arrays.asList(text(row, field).split(",")).contains(value);
    }

    private static String text(JSONObject row, String field) {
        return text(row.getString(field));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private JobHandlers() {
    }
}

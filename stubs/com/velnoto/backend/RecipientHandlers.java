/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * recipient side (group G8): the work an organisation set up in advance for a recipient and the
 * jobs the recipient asks for with it, the recipient's jobs and their confirmation with a rating
 * of the organisation, the recipient's own information and password, the search for its community
 * and the start-up settings of the main screens.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

class RecipientHandlers {

    /** How job times are kept and sent. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The start-up settings of Main and RecipientMain (seconds between message polls).
        server.on("GET_SYS_INIT_INFO", r -> {
            List<JSONObject> rows = data.table("SysInitInfo");
            return rows.isEmpty() ? new JSONObject() : rows.get(0);
        });

        // The work set up in advance for the recipient by its current organisation.
        server.on("GET_RECIPIENT_PREINSTALL", r -> {
            JSONObject recipient = data.find("Recipient", "RecipientID", r.str("recipientid"));
            if (recipient == null) {
                return BackendData.error(1, "用户不存在");
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject preinstall : data.where("Preinstall", "RecipientID", recipient.getString("RecipientID"))) {
                if (same(preinstall.get("CompanyID"), recipient.get("CompanyID"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("PreinstallID", preinstall.getString("PreinstallID"));
                    row.put("JobName", preinstall.getString("JobName"));
                    row.put("TypeName", preinstall.getString("TypeNames"));
                    list.add(row);
                }
            }
            return list;
        });

        // The recipient asks for one of its preinstalled works at a time, with the number of
        // volunteers it needs; the job waits for its organisation's approval. ErrorType -1 is
        // success, as the home tab reads it.
        server.on("SUBMIT_PREINSTALL_COMMONWEAL_JOB", r -> {
            JSONObject recipient = data.find("Recipient", "RecipientID", r.str("recipientid"));
            if (recipient == null || recipient.getIntValue("IsApproval") != 2) {
                return BackendData.error(1, "用户不存在或未通过审核");
            }
            JSONObject preinstall = data.find("Preinstall", "PreinstallID", r.str("preinstallid"));
            if (preinstall == null || !same(preinstall.get("RecipientID"), recipient.get("RecipientID"))
                    || !same(preinstall.get("CompanyID"), recipient.get("CompanyID"))) {
                return BackendData.error(2, "请选择一项工作");
            }
            LocalDateTime begin = time(r.str("begintimejob"));
            if (begin == null) {
                return BackendData.error(3, "请选择开始时间");
            }
            if (begin.isBefore(LocalDateTime.now().withSecond(0).withNano(0))) {
                return BackendData.error(3, "开始时间不能早于现在");
            }
            int signUpMax = r.num("signupmax", 0);
            if (signUpMax < 1) {
                return BackendData.error(4, "请选择所需人数");
            }
            String beginText = begin.format(TIME);
            for (JSONObject job : data.where("CommonwealJob", "PreinstallID", preinstall.getString("PreinstallID"))) {
                if (beginText.equals(job.getString("BeginTimeJob")) && job.getIntValue("IsApproval") != 4) {
                    return BackendData.error(5, "该工作在此时间已提交过");
                }
            }
            JSONObject company = data.find("Company", "CompanyID", preinstall.getString("CompanyID"));
            JSONObject child = data.find("CompanyChild", "ChildID", preinstall.getString("ChildID"));
            int minutes = preinstall.getIntValue("VolunteerMinute");
            JSONObject job = new JSONObject(true);
            job.put("JobID", "");
            job.put("CompanyID", preinstall.getString("CompanyID"));
            job.put("CompanyName", company == null ? "" : company.getString("CompanyName"));
            job.put("RecipientID", recipient.getString("RecipientID"));
            job.put("PreinstallID", preinstall.getString("PreinstallID"));
            job.put("BusinessType", 1);
            job.put("JobName", preinstall.getString("JobName"));
            job.put("JobNameColor", "#FFFFFF");
            job.put("ChildID", preinstall.getString("ChildID"));
            job.put("ChildCompanyName", child == null ? "" : child.getString("CompanyName"));
            job.put("Longitude", child == null ? 0 : child.get("Longitude"));
            job.put("Latitude", child == null ? 0 : child.get("Latitude"));
            job.put("IsCompany", 1);
            job.put("EnterpriseID", "");
            job.put("EnterpriseName", "");
            job.put("TypeIDs", preinstall.getString("TypeIDs"));
            job.put("TypeNames", preinstall.getString("TypeNames"));
            job.put("CheckType", 1);
            job.put("IsCheckRange", 0);
            job.put("CheckRange", 0);
            job.put("NeedSignUpConfirm", 0);
            job.put("HasSignUpMax", 1);
            job.put("SignUpMax", signUpMax);
            job.put("BeginTimeSignUp", LocalDateTime.now().format(TIME));
            job.put("BeginTimeJob", beginText);
            job.put("EndTimeJob", begin.plusMinutes(minutes).format(TIME));
            job.put("SubsidyWork", 0);
            job.put("SubsidyType", 0);
            job.put("PrizeDistributeID", "");
            job.put("PrizeName", "");
            job.put("PrizeType", 0);
            job.put("GetPrizeStep", 0);
            job.put("GetPrizeStepName", "");
            job.put("VolunteerMinute", minutes);
            job.put("VolunteerValue", 0);
            job.put("InfoContent", text(preinstall.getString("InfoContent")));
            job.put("InfoContentNOHtml", text(preinstall.getString("InfoContent")).replaceAll("<[^>]*>", ""));
            job.put("TitleImage", "");
            job.put("OtherImages", "");
            job.put("IsUploadImage", 0);
            job.put("IsApproval", 2);
            job.put("IsReason", "");
            job.put("IsSignUp", 1);
            job.put("IsEnd", 1);
            job.put("IsRedPacket", 0);
            job.put("CreateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            data.insert("CommonwealJob", "JobID", job);
            ApprovalRecords.checkInCode(data, job);
            return BackendData.error(-1, "提交成功");
        });

        // The recipient's jobs in one state (0: all), latest start first.
        server.on("GET_RECIPIENT_COMMONWEAL_JOB", r -> {
            int stateType = r.num("statetype", 0);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject job : data.where("CommonwealJob", "RecipientID", r.str("recipientid"))) {
                int state = stateType(data, job);
                if (stateType == 0 || stateType == state) {
                    JSONObject row = new JSONObject(true);
                    row.put("JobID", job.getString("JobID"));
                    row.put("JobName", job.getString("JobName"));
                    row.put("TypeName", text(job.getString("TypeNames")));
                    row.put("BeginTimeJob", text(job.getString("BeginTimeJob")));
                    row.put("StateType", state);
                    list.add(row);
                }
            }
            list.sort((a, b) -> b.getString("BeginTimeJob").compareTo(a.getString("BeginTimeJob")));
            return list;
        });

        // One of the recipients' jobs with its state, the address of the place of work and the
        // reason of a refusal; an empty object when there is no such job.
        server.on("GET_RECIPIENT_COMMONWEAL_JOB_INFO", r -> {
            JSONObject job = data.find("CommonwealJob", "JobID", r.str("jobid"));
            if (job == null || text(job.getString("RecipientID")).isEmpty()) {
                return new JSONObject();
            }
            JSONObject reply = new JSONObject(job);
            JSONObject child = data.find("CompanyChild", "ChildID", job.getString("ChildID"));
            reply.put("TypeName", text(job.getString("TypeNames")));
            reply.put("ChildAddress", child != null ? text(child.getString("Address")) : text(job.getString("ChildAddress")));
            reply.put("VolunteerMinute", job.getIntValue("VolunteerMinute"));
            reply.put("IsReason", text(job.getString("IsReason")));
            reply.put("InfoContent", text(job.getString("InfoContent")));
            reply.put("StateType", stateType(data, job));
            return reply;
        });

        // The recipient confirms an ended job of its organisation and rates the organisation.
        server.on("RECIPIENT_COMMONWEAL_JOB_CONFIRM", r -> {
            JSONObject job = data.find("CommonwealJob", "JobID", r.str("jobid"));
            if (job == null || text(job.getString("RecipientID")).isEmpty()) {
                return BackendData.error(1, "求助不存在");
            }
            if (!same(job.get("CompanyID"), r.str("companyid"))) {
                return BackendData.error(2, "无权确认该求助");
            }
            int state = stateType(data, job);
            if (state == 3) {
                return BackendData.error(3, "该求助已确认");
            }
            if (state != 2) {
                return BackendData.error(3, "该求助尚未结束，不能确认");
            }
            int praise = r.num("praisecompany", 0);
            if (praise < 1 || praise > 5) {
                return BackendData.error(4, "请评价机构");
            }
            JSONObject confirm = new JSONObject(true);
            confirm.put("JobID", job.getString("JobID"));
            confirm.put("RecipientID", job.getString("RecipientID"));
            confirm.put("CompanyID", job.getString("CompanyID"));
            confirm.put("PraiseCompany", praise);
            confirm.put("ReplyContentCompany", r.str("replycontentcompany"));
            confirm.put("ConfirmTime", LocalDateTime.now().format(TIME));
            data.insert("RecipientJobConfirm", "RecipientJobConfirmID", confirm);
            return BackendData.error(-1, "确认成功");
        });

        // The recipient's sex, birthday, region, community and place; its name stays.
        server.on("EDIT_RECIPIENT_INFO", r -> {
            JSONObject recipient = data.find("Recipient", "RecipientID", r.str("recipientid"));
            if (recipient == null) {
                return BackendData.error(1, "用户不存在");
            }
            int sex = r.num("recipientsex", 0);
            if (sex != 1 && sex != 2) {
                return BackendData.error(2, "请选择性别");
            }
            LocalDate birthday;
            try {
                birthday = LocalDate.parse(r.str("birthdaydate"), DateTimeFormatter.ofPattern("yyyy-M-d"));
            } catch (DateTimeParseException e) {
                return BackendData.error(3, "请选择生日");
            }
            if (birthday.isAfter(LocalDate.now())) {
                return BackendData.error(3, "生日不能大于今天");
            }
            JSONObject city = data.find("RegionCity", "RegionID", r.str("cityregionid"));
            if (city == null || !same(city.get("ParentID"), r.str("provinceregionid"))) {
                return BackendData.error(4, "请选择地区");
            }
            JSONObject company = data.find("Company", "CompanyID", r.str("companyid"));
            if (company == null || !same(company.get("CityRegionID"), r.str("cityregionid"))) {
                return BackendData.error(5, "请选择所在社区");
            }
            double longitude = r.params.getDoubleValue("longitude");
            double latitude = r.params.getDoubleValue("latitude");
            if (longitude == 0 || latitude == 0) {
                return BackendData.error(6, "请选择所在位置");
            }
            if (r.str("address").trim().isEmpty()) {
                return BackendData.error(7, "请输入地址");
            }
            recipient.put("RecipientSex", sex);
            recipient.put("BirthdayDate", r.str("birthdaydate"));
            recipient.put("ProvinceRegionID", r.str("provinceregionid"));
            recipient.put("ProvinceName", r.str("provincename"));
            recipient.put("CityRegionID", r.str("cityregionid"));
            recipient.put("CityName", r.str("cityname"));
            recipient.put("CompanyID", company.getString("CompanyID"));
            recipient.put("CompanyName", company.getString("CompanyName"));
            recipient.put("Longitude", longitude);
            recipient.put("Latitude", latitude);
            recipient.put("AddressPosition", r.str("addressposition"));
            recipient.put("Address", r.str("address").trim());
            return BackendData.error(-1, "修改成功");
        });

        server.on("RECIPIENT_ACCOUNT_CHANGE_PASSWORD", r -> {
            JSONObject recipient = data.find("Recipient", "RecipientID", r.str("recipientid"));
            if (recipient == null) {
                return BackendData.error(1, "用户不存在");
            }
            if (!r.str("passwordold").equals(recipient.getString("RecipientPassword"))) {
                return BackendData.error(2, "原密码错误");
            }
            String password = r.str("password");
            if (password.length() < 6) {
                return BackendData.error(3, "密码不能少于6位");
            }
            if (!password.equals(r.str("passwordv"))) {
                return BackendData.error(4, "两次输入的密码不一致");
            }
            recipient.put("RecipientPassword", password);
            return BackendData.error(-1, "密码修改成功");
        });

        // The communities (organisations) of a city whose name holds the words searched for.
        server.on("RECIPIENT_SEARCH_COMPANY", r -> {
            String words = r.str("searchwords").trim();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject company : data.where("Company", "CityRegionID", r.str("cityregionid"))) {
                String name = text(company.getString("CompanyName"));
                if (!words.isEmpty() && name.contains(words)) {
                    JSONObject row = new JSONObject(true);
                    row.put("CompanyID", company.getString("CompanyID"));
                    row.put("CompanyName", name);
                    list.add(row);
                }
            }
            return list;
        });
    }

    /**
     * The recipient's state of a job: 1 running, 2 ended and not confirmed, 3 confirmed, 4 waiting
     * for approval, 5 refused, 6 expired before approval, 7 closed before approval.
     */
    static int stateType(BackendData data, JSONObject job) {
        int approval = job.getIntValue("IsApproval");
        boolean ended = job.getIntValue("IsEnd") == 2;
        if (approval == 3) {
            if (!ended) {
                return 1;
            }
            return data.find("RecipientJobConfirm", "JobID", job.getString("JobID")) == null ? 2 : 3;
        }
        if (approval == 4) {
            return 5;
        }
        if (ended) {
            return 7;
        }
        LocalDateTime begin = time(job.getString("BeginTimeJob"));
        return begin != null && begin.isBefore(LocalDateTime.now()) ? 6 : 4;
    }

    /** "yyyy-MM-dd HH:mm" with or without seconds, or null. */
    private static LocalDateTime time(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.length() == 19) {
            t = t.substring(0, 16);
        }
        try {
            return LocalDateTime.parse(t, TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private RecipientHandlers() {
    }
}

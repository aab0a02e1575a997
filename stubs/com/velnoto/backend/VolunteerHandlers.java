/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * volunteers on a job (group G4): sign-ups and their acceptance, check-ins by a scanned volunteer
 * code, the volunteers' days of work and their confirmation with ratings (one by one, all at once,
 * made up by the organisation), the review of a timed job's submissions, and a volunteer's card.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class VolunteerHandlers {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The volunteer mark of a code the volunteers' app shows. */
    private static final String VOLUNTEER_MARK = "YGSJ-USER";

    static void register(BackendServer server) {
        BackendData data = server.data;

        // ---- sign-ups ----

        // Every sign-up of the job, newest first, paged.
        server.on("GET_COMMONWEAL_JOB_SIGNUP_USER", r -> page(signUps(data, r.str("jobid"), 0, ""), r));

        server.on("GET_COMMONWEAL_JOB_SIGNUP_USER_SEARCH", r ->
                signUps(data, r.str("jobid"), 0, r.str("searchwords").trim()));

        // Accepts (2) or refuses (3) one waiting sign-up; accepting keeps to the job's number of
        // people and takes no closed account.
        server.on("COMMONWEAL_JOB_SIGNUP_CONFIRM", r -> {
            JSONObject signUp = data.find("CommonwealJobUser", "JobUserID", r.str("jobuserid"));
            int state = r.num("issignupconfirm", 0);
            if (signUp == null || state != 2 && state != 3) {
                return BackendData.error(1, "报名信息不存在");
            }
            if (signUp.getIntValue("IsSignUpConfirm") != 1) {
                return BackendData.error(2, "该报名已处理");
            }
            if (state == 2) {
                String refused = acceptable(data, signUp.getString("JobID"), List.of(signUp));
                if (refused != null) {
                    return BackendData.error(3, refused);
                }
            }
            signUp.put("IsSignUpConfirm", state);
            return BackendData.error(-1, state == 2 ? "已确认" : "已拒绝");
        });

        // Accepts the waiting sign-ups of the listed volunteers, all or none.
        server.on("COMMONWEAL_JOB_SIGNUP_CONFIRM_ALL", r -> {
            String jobId = r.str("jobid");
            List<JSONObject> list = new ArrayList<>();
            for (String userId : split(r.str("signupuserids"))) {
                JSONObject signUp = signUpOf(data, jobId, userId);
                if (signUp == null || signUp.getIntValue("IsSignUpConfirm") != 1) {
                    return BackendData.error(2, "报名状态已改变，请刷新后重试");
                }
                list.add(signUp);
            }
            if (list.isEmpty()) {
                return BackendData.error(1, "没有需要确认的报名");
            }
            String refused = acceptable(data, jobId, list);
            if (refused != null) {
                return BackendData.error(3, refused);
            }
            for (JSONObject signUp : list) {
                signUp.put("IsSignUpConfirm", 2);
                }
            return BackendData.error(-1, "已全部确认");
        });

        // The accepted sign-ups, with the minutes confirmed so far (VolunteerMinute) and IsJob 1
        // once one day is confirmed.
        server.on("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", r -> page(signUps(data, r.str("jobid"), 2, ""), r));

        server.on("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM_SEARCH", r ->
                signUps(data, r.str("jobid"), 2, r.str("searchwords").trim()));

        // The accepted volunteers at the last place their app reported, as VolunteerModel.
        server.on("GET_COMMONWEAL_JOB_SIGNUP_USER_MAP", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : signUps(data, r.str("jobid"), 2, "")) {
                JSONObject place = data.find("VolunteerLocation", "UserID", row.getString("UserID"));
                if (place == null || row.getIntValue("IsLogoff") == 1) {
                    continue;
                }
                JSONObject volunteer = new JSONObject(true);
                for (String key : new String[]{"UserID", "LoginName", "UserName", "Nickname", "VolunteerCode",
                        "HeadImage", "EnterpriseName", "PartyName", "PartyNameShort", "PartyImage",
                        "SkillTypeName", "IMUserID", "IMUserName"}) {
                    volunteer.put(key, text(row, key));
                }
                volunteer.put("PartyID", row.getIntValue("PartyID"));
                volunteer.put("Longitude", place.getDoubleValue("Longitude"));
                volunteer.put("Latitude", place.getDoubleValue("Latitude"));
                list.add(volunteer);
            }
            return list;
        });

        // A volunteer's card for the organisation: only a volunteer signed up to one of its jobs.
        server.on("GET_USER_INFO", r -> {
            JSONObject user = data.find("User", "UserID", r.str("userid"));
            boolean known = false;
            for (JSONObject signUp : data.where("CommonwealJobUser", "UserID", r.str("userid"))) {
                JSONObject job = data.find("CommonwealJob", "JobID", signUp.getString("JobID"));
                known |= job != null && job.getString("CompanyID").equals(r.str("companyid"));
            }
            if (user == null || !known) {
                return BackendData.error(1, "用户不存在");
            }
            JSONObject reply = new JSONObject(true);
            reply.putAll(user);
            for (String key : new String[]{"UserName", "LoginName", "Nickname", "HeadImage", "LevelName",
                    "VolunteerCode", "MobilePhone", "IMUserID", "IMUserName"}) {
                reply.put(key, text(user, key));
            }
            return reply;
        });

        // ---- check-ins ----

        // The organisation scans the code a volunteer's app shows: the volunteer must be accepted
        // on the running job. The check-in opens the day's work or moves its end.
        server.on("COMMONWEAL_JOB_CHECK", r -> {
            String code = r.str("qrcode");
            JSONObject job = data.find("CommonwealJob", "JobID", r.str("jobid"));
            if (job == null) {
                return BackendData.error(1, "工作不存在");
            }
            if (job.getIntValue("IsApproval") != 3 || job.getIntValue("IsEnd") != 1) {
                return BackendData.error(2, "工作未在进行中，不能签到");
            }
            if (job.getIntValue("BusinessType") == 2) {
                return BackendData.error(3, "此工作无需签到");
            }
            JSONObject user = code.contains(VOLUNTEER_MARK) ? data.find("User", "QRCode", code) : null;
            if (user == null) {
                return BackendData.error(4, "无效的志愿者二维码");
            }
            if (user.getIntValue("IsLogoff") == 1) {
                return BackendData.error(5, "该志愿者已注销");
            }
            JSONObject signUp = signUpOf(data, job.getString("JobID"), user.getString("UserID"));
            if (signUp == null || signUp.getIntValue("IsSignUpConfirm") != 2) {
                return BackendData.error(6, "该志愿者未通过此工作的报名");
            }
            LocalDateTime now = LocalDateTime.now().withNano(0);
            JSONObject check = new JSONObject(true);
            check.put("JobID", job.getString("JobID"));
            check.put("JobUserID", signUp.getString("JobUserID"));
            check.put("UserID", user.getString("UserID"));
            check.put("CheckTime", now.format(SECOND));
            data.insert("CommonwealJobCheck", "CheckID", check);

            JSONObject work = workOf(data, signUp.getString("JobUserID"), now.format(DAY));
            if (work == null) {
                work = newWork(signUp, now.format(DAY));
                work.put("BeginTimeJob", now.format(MINUTE));
                data.insert("CommonwealJobWork", "WorkID", work);
            } else if (work.getIntValue("IsConfirm") == 0) {
                work.put("EndTimeJob", now.format(MINUTE));
                work.put("Minutes", minutes(work.getString("BeginTimeJob"), work.getString("EndTimeJob")));
            }
            return BackendData.error(-1, "签到成功");
        });

        // Volunteers checked in on the job today, and the time of the latest check-in.
        server.on("GET_COMMONWEAL_JOB_CHECK_COUNT_TODAY", r -> {
            String today = LocalDate.now().format(DAY);
            Set<String> users = new TreeSet<>();
            String last = "";
            for (JSONObject check : data.where("CommonwealJobCheck", "JobID", r.str("jobid"))) {
                String time = check.getString("CheckTime");
                if (time.startsWith(today)) {
                    users.add(check.getString("UserID"));
                    last = time.compareTo(last) > 0 ? time : last;
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("CheckCount", users.size());
            reply.put("CheckTime", last.isEmpty() ? "" : last.substring(11, 16));
            return reply;
        });

        // The volunteers who checked in on the job, with their latest check-in, paged.
        server.on("GET_COMMONWEAL_JOB_CHECK_USER", r -> page(checkedIn(data, r.str("jobid"), ""), r));

        server.on("GET_COMMONWEAL_JOB_CHECK_USER_SEARCH", r ->
                checkedIn(data, r.str("jobid"), r.str("searchwords").trim()));

        // One volunteer's check-ins on the job, of one day when confirmdate is given.
        server.on("GET_COMMONWEAL_JOB_CHECK_LIST", r -> {
            String day = r.str("confirmdate").isEmpty() ? "" : day(r.str("confirmdate"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject check : data.where("CommonwealJobCheck", "JobID", r.str("jobid"))) {
                if (check.getString("UserID").equals(r.str("userid")) && check.getString("CheckTime").startsWith(day)) {
                    JSONObject row = new JSONObject(true);
                    row.put("CheckID", check.getString("CheckID"));
                    row.put("CheckTime", check.getString("CheckTime"));
                    list.add(row);
                }
            }
            list.sort(Comparator.comparing((JSONObject c) -> c.getString("CheckTime")));
            return list;
        });

        // ---- days of work and their confirmation ----

        // Every accepted volunteer of the job on one day, with that day's work when there is some;
        // VolunteerMinute is the job's cap, Minutes the worked (or, once confirmed, the confirmed)
        // minutes.
        server.on("GET_COMMONWEAL_JOB_CONFIRM_USER_DAY", r -> {
            JSONObject job = data.find("CommonwealJob", "JobID", r.str("jobid"));
            String day = day(r.str("confirmdate"));
            List<JSONObject> list = new ArrayList<>();
            if (job == null || day.isEmpty()) {
                return list;
            }
            List<JSONObject> signUps = signUps(data, r.str("jobid"), 2, "");
            signUps.sort(Comparator.comparingInt(VolunteerHandlers::jobUserId));
            for (JSONObject row : signUps) {
                row.putAll(workFields(data, workOf(data, row.getString("JobUserID"), day), row));
                row.put("VolunteerMinute", job.getIntValue("VolunteerMinute"));
                list.add(row);
            }
            return list;
        });

        // The days of the asked month with work not yet confirmed.
        server.on("GET_COMMONWEAL_JOB_CONFIRM_USER_MONTH_DAYS", r -> {
            String day = day(r.str("confirmdate"));
            Set<String> days = new TreeSet<>();
            if (!day.isEmpty()) {
                String month = YearMonth.from(LocalDate.parse(day, DAY)).toString();
                for (JSONObject work : data.where("CommonwealJobWork", "JobID", r.str("jobid"))) {
                    if (work.getIntValue("IsConfirm") == 0 && work.getString("TimeJob").startsWith(month)) {
                        days.add(work.getString("TimeJob"));
                    }
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (String d : days) {
                JSONObject row = new JSONObject(true);
                row.put("TimeJobDate", d);
                list.add(row);
            }
            return list;
        });

        // One sign-up's days of work, newest first; VolunteerMinute is the worked minutes, or the
        // confirmed ones once confirmed.
        server.on("GET_COMMONWEAL_JOB_USER_CONFIRM", r -> {
            JSONObject signUp = data.find("CommonwealJobUser", "JobUserID", r.str("jobuserid"));
            List<JSONObject> list = new ArrayList<>();
            if (signUp == null) {
                return list;
            }
            for (JSONObject work : data.where("CommonwealJobWork", "JobUserID", signUp.getString("JobUserID"))) {
                JSONObject row = workFields(data, work, signUp);
                row.put("JobID", signUp.getString("JobID"));
                row.put("JobUserID", signUp.getString("JobUserID"));
                row.put("UserID", signUp.getString("UserID"));
                row.put("VolunteerMinute", row.getIntValue("Minutes"));
                list.add(row);
            }
            list.sort(Comparator.comparing((JSONObject w) -> w.getString("TimeJob")).reversed());
            return list;
        });

        // A timed job's accepted volunteers with their submission, paged.
        server.on("GET_COMMONWEAL_JOB_CONFIRM_USER_TIME", r -> page(timed(data, r.str("jobid"), ""), r));

        server.on("GET_COMMONWEAL_JOB_CONFIRM_USER_TIME_SEARCH", r ->
                timed(data, r.str("jobid"), r.str("searchwords").trim()));

        // Passes (3) or sends back (4, with a reason) a timed job's submission; the reply's info is
        // the review time.
        server.on("COMMONWEAL_JOB_SUBMIT_CONFIRM", r -> {
            int state = r.num("submitstate", 0);
            JSONObject work = null;
            for (JSONObject w : data.where("CommonwealJobWork", "JobUserID", r.str("jobuserid"))) {
                if (w.getIntValue("SubmitState") == 1) {
                    work = w;
                }
            }
            if (work == null) {
                return BackendData.error(1, "没有待审核的工时");
            }
            if (state != 3 && state != 4) {
                return BackendData.error(2, "审核结果不正确");
            }
            if (state == 4 && r.str("submitfailreason").trim().isEmpty()) {
                return BackendData.error(3, "请输入退回原因");
            }
            String now = LocalDateTime.now().format(MINUTE);
            work.put("SubmitState", state);
            work.put("SubmitFailReason", state == 4 ? r.str("submitfailreason").trim() : "");
            work.put("SubmitReviewTime", now);
            return BackendData.error(-1, now);
        });

        // Confirms one volunteer's day (a made-up day when workid is empty) with its minutes and
        // ratings.
        server.on("COMMONWEAL_JOB_CONFIRM", r -> {
            Confirmation c = new Confirmation(r.str("workid"), r.str("jobuserid"), r.str("userid"),
                    r.str("confirmdate"), r.str("begintimejob"), r.str("endtimejob"), r.num("volunteerminute", 0),
                    r.num("praiseontimecompany", 5), r.num("praiseattitudecompany", 5),
                    r.num("praiseresultcompany", 5), r.num("praisecompany", 5), r.str("replycontentcompany"));
            String refused = c.check(data, r.str("companyid"), r.str("jobid"), new ArrayList<>());
            if (refused != null) {
                return BackendData.error(1, refused);
            }
            c.apply(data);
            return BackendData.error(-1, "确认成功");
        });

        // Confirms several days at once from parallel comma lists, all or none.
        server.on("COMMONWEAL_JOB_CONFIRM_ALL", r -> {
            List<String> workIds = split(r.str("workids"));
            List<Confirmation> list = new ArrayList<>();
            for (int i = 0; i < workIds.size(); i++) {
                list.add(new Confirmation(workIds.get(i), item(r, "jobuserids", i), item(r, "confirmuserids", i),
                        r.str("confirmdate"), item(r, "begintimejobs", i), item(r, "endtimejobs", i),
                        number(item(r, "volunteerminutes", i), 0), number(item(r, "praiseontimecompanys", i), 5),
                        number(item(r, "praiseattitudecompanys", i), 5), number(item(r, "praiseresultcompanys", i), 5),
                        number(item(r, "praisecompanys", i), 5), item(r, "replycontentcompanys", i)));
            }
            if (list.isEmpty()) {
                return BackendData.error(1, "没有需要确认的志愿者");
            }
            List<String> days = new ArrayList<>();
            for (Confirmation c : list) {
                String refused = c.check(data, r.str("companyid"), r.str("jobid"), days);
                if (refused != null) {
                    return BackendData.error(2, refused);
                }
            }
            for (Confirmation c : list) {
                c.apply(data);
            }
            return BackendData.error(-1, "确认成功");
        });
    }

    /** One day to confirm, checked against the tables before any of a batch is stored. */
    private static class Confirmation {
        final String workId, jobUserId, userId, confirmDate, begin, end, reply;
        final int minutes, onTime, attitude, result, praise;
        JSONObject job, signUp, work;
        String day;

        Confirmation(String workId, String jobUserId, String userId, String confirmDate, String begin, String end,
                     int minutes, int onTime, int attitude, int result, int praise, String reply) {
            this.workId = workId.trim();
            this.jobUserId = jobUserId.trim();
            this.userId = userId.trim();
            this.confirmDate = confirmDate;
            this.begin = begin;
            this.end = end;
            this.minutes = minutes;
            this.onTime = onTime;
            this.attitude = attitude;
            this.result = result;
            this.praise = praise;
            this.reply = reply;
        }

        /** Why the day can't be confirmed, or null; days holds the days a batch confirms already. */
        String check(BackendData data, String companyId, String jobId, List<String> days) {
            job = data.find("CommonwealJob", "JobID", jobId);
            signUp = data.find("CommonwealJobUser", "JobUserID", jobUserId);
            if (job == null || !job.getString("CompanyID").equals(companyId)) {
                return "工作不存在";
            }
            if (signUp == null || !signUp.getString("JobID").equals(jobId)
                    || !signUp.getString("UserID").equals(userId) || signUp.getIntValue("IsSignUpConfirm") != 2) {
                return "该志愿者未通过此工作的报名";
            }
            JSONObject user = data.find("User", "UserID", userId);
            if (user == null || user.getIntValue("IsLogoff") == 1) {
                return "该用户已注销，不能确认工作";
            }
            if (workId.isEmpty()) {
                day = day(confirmDate);
                work = day.isEmpty() ? null : workOf(data, jobUserId, day);
            } else {
                work = data.find("CommonwealJobWork", "WorkID", workId);
                if (work == null || !work.getString("JobUserID").equals(jobUserId)) {
                    return "工作记录不存在";
                }
                day = confirmDate.trim().isEmpty() ? work.getString("TimeJob") : day(confirmDate);
                JSONObject other = day.isEmpty() ? null : workOf(data, jobUserId, day);
                if (other != null && other != work) {
                    return "该志愿者 " + day + " 已有工作记录";
                }
            }
            if (day.isEmpty()) {
                return "请选择工作日期";
            }
            if (work != null && work.getIntValue("IsConfirm") == 1) {
                return "该志愿者 " + day + " 的工作已确认";
            }
            if (days.contains(jobUserId + " " + day)) {
                return "该志愿者 " + day + " 的工作重复确认";
            }
            days.add(jobUserId + " " + day);
            boolean timed = job.getIntValue("BusinessType") == 2;
            if (timed && (work == null || work.getIntValue("SubmitState") != 3)) {
                return "工时审核通过后才可确认";
            }
            if (minutes <= 0) {
                return "工作时长不正确";
            }
            int cap = job.getIntValue("VolunteerMinute");
            if (cap > 0 && minutes > cap) {
                return "工作时长不能超过上限时长";
            }
            return null;
        }

        void apply(BackendData data) {
            if (work == null) {
                work = newWork(signUp, day);
                work.put("IsRemedy", 1);
                data.insert("CommonwealJobWork", "WorkID", work);
            }
            work.put("TimeJob", day);
            if (!begin.trim().isEmpty()) {
                work.put("BeginTimeJob", minute(begin));
            }
            if (!end.trim().isEmpty()) {
                work.put("EndTimeJob", minute(end));
            }
            if (work.getIntValue("IsRemedy") == 1) {
                work.put("Minutes", minutes(work.getString("BeginTimeJob"), work.getString("EndTimeJob")));
            }
            work.put("IsConfirm", 1);
            work.put("VolunteerMinute", minutes);
            work.put("PraiseOnTimeCompany", onTime);
            work.put("PraiseAttitudeCompany", attitude);
            work.put("PraiseResultCompany", result);
            work.put("PraiseCompany", praise);
            work.put("ReplyContentCompany", reply.trim());
            work.put("ConfirmTime", LocalDateTime.now().format(MINUTE));

            // What the job gives for a confirmed day: its subsidy (per time, or per hour of the
            // confirmed minutes), its prize (once, or every time), V points by the minute for a
            // timed job rated 3 or better.
            double subsidy = job.getDoubleValue("SubsidyWork");
            int subsidyType = job.getIntValue("SubsidyType");
            work.put("IsSubsidyWork", subsidy > 0 ? 1 : 0);
            work.put("SubsidyType", subsidy > 0 ? subsidyType : 0);
            work.put("SubsidyWork", subsidy > 0 ? round(subsidyType == 2 ? subsidy * minutes / 60 : subsidy, 2) : 0);
            work.put("SubsidyRemarks", "");
            String distributeId = text(job, "PrizeDistributeID");
            boolean prized = false;
            for (JSONObject w : data.where("CommonwealJobWork", "JobUserID", jobUserId)) {
                prized |= w != work && w.getIntValue("IsConfirm") == 1 && w.getIntValue("IsPrize") == 1;
            }
            boolean prize = !distributeId.isEmpty() && !(job.getIntValue("PrizeType") == 1 && prized);
            JSONObject goods = prize ? data.find("CompanyGoods", "DistributeID", distributeId) : null;
            work.put("IsPrize", prize ? 1 : 0);
            work.put("PrizeDistributeID", prize ? distributeId : "");
            work.put("PrizeType", prize ? job.getIntValue("PrizeType") : 0);
            work.put("PrizeID", goods == null ? "" : text(goods, "GoodsID"));
            work.put("PrizeName", prize ? text(job, "PrizeName") : "");
            work.put("PrizeRemarks", "");
            double value = 0;
            if (job.getIntValue("BusinessType") == 2 && praise >= 3) {
                JSONObject company = data.find("Company", "CompanyID", job.getString("CompanyID"));
                value = round(minutes * (company == null ? 0 : company.getDoubleValue("GetValue")), 3);
            }
            work.put("VolunteerValue", value);
        }
    }

    // ---- rows ----

    /** The sign-ups of a job in state (0: any), with the volunteer's fields, matching words. */
    private static List<JSONObject> signUps(BackendData data, String jobId, int state, String words) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject signUp : data.where("CommonwealJobUser", "JobID", jobId)) {
            if (state != 0 && signUp.getIntValue("IsSignUpConfirm") != state) {
                continue;
            }
            JSONObject user = data.find("User", "UserID", signUp.getString("UserID"));
            if (user == null || !matches(user, words)) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("JobUserID", signUp.getString("JobUserID"));
            row.put("JobID", jobId);
            for (String key : new String[]{"UserID", "LoginName", "UserName", "Nickname", "VolunteerCode", "HeadImage",
                    "MobilePhone", "IMUserID", "IMUserName", "EnterpriseName", "PartyName", "PartyNameShort",
                    "PartyImage", "SkillTypeName", "LevelName"}) {
                row.put(key, text(user, key));
            }
            row.put("PartyID", user.getIntValue("PartyID"));
            row.put("IsLogoff", user.getIntValue("IsLogoff"));
            row.put("IsSignUpConfirm", signUp.getIntValue("IsSignUpConfirm"));
            row.put("SignUpTime", text(signUp, "SignUpTime"));
            int confirmed = 0;
            boolean worked = false;
            for (JSONObject work : data.where("CommonwealJobWork", "JobUserID", signUp.getString("JobUserID"))) {
                if (work.getIntValue("IsConfirm") == 1) {
                    confirmed += work.getIntValue("VolunteerMinute");
                    worked = true;
                }
            }
            row.put("IsJob", worked ? 1 : 0);
            row.put("VolunteerMinute", confirmed);
            list.add(row);
        }
        return list;
    }

    /** The sign-ups of a job that checked in, with the latest check-in. */
    private static List<JSONObject> checkedIn(BackendData data, String jobId, String words) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : signUps(data, jobId, 0, words)) {
            String last = "";
            for (JSONObject check : data.where("CommonwealJobCheck", "JobUserID", row.getString("JobUserID"))) {
                last = check.getString("CheckTime").compareTo(last) > 0 ? check.getString("CheckTime") : last;
            }
            if (!last.isEmpty()) {
                row.put("CheckTime", last.substring(0, 16));
                list.add(row);
            }
        }
        return list;
    }

    /** A timed job's accepted sign-ups with their submission (WorkID "" before there is one). */
    private static List<JSONObject> timed(BackendData data, String jobId, String words) {
        JSONObject job = data.find("CommonwealJob", "JobID", jobId);
        JSONObject company = job == null ? null : data.find("Company", "CompanyID", job.getString("CompanyID"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : signUps(data, jobId, 2, words)) {
            JSONObject work = null;
            for (JSONObject w : data.where("CommonwealJobWork", "JobUserID", row.getString("JobUserID"))) {
                work = w;
            }
            row.putAll(workFields(data, work, row));
            row.put("GetValue", company == null ? 0 : company.getDoubleValue("GetValue"));
            list.add(row);
        }
        return list;
    }

    /** A day of work in the keys the lists read; an empty day when there is no work. */
    private static JSONObject workFields(BackendData data, JSONObject work, JSONObject signUp) {
        JSONObject row = new JSONObject(true);
        boolean confirmed = work != null && work.getIntValue("IsConfirm") == 1;
        row.put("WorkID", work == null ? "" : work.getString("WorkID"));
        row.put("TimeJob", text(work, "TimeJob"));
        row.put("BeginTimeJob", text(work, "BeginTimeJob"));
        row.put("EndTimeJob", text(work, "EndTimeJob"));
        row.put("Minutes", work == null ? 0 : work.getIntValue(confirmed ? "VolunteerMinute" : "Minutes"));
        row.put("IsConfirm", confirmed ? 1 : 0);
        for (String key : new String[]{"PraiseOnTimeCompany", "PraiseAttitudeCompany", "PraiseResultCompany", "PraiseCompany"}) {
            row.put(key, work == null || work.get(key) == null ? 5 : work.getIntValue(key));
        }
        for (String key : new String[]{"ReplyContentCompany", "SubsidyRemarks", "PrizeDistributeID", "PrizeID",
                "PrizeName", "PrizeRemarks", "SubmitContent", "SubmitImages", "SubmitTime", "SubmitFailReason",
                "SubmitReviewTime"}) {
            row.put(key, text(work, key));
        }
        for (String key : new String[]{"IsSubsidyWork", "SubsidyType", "IsPrize", "PrizeType", "SubmitState"}) {
            row.put(key, work == null ? 0 : work.getIntValue(key));
        }
        row.put("SubsidyWork", work == null ? 0 : work.getDoubleValue("SubsidyWork"));
        row.put("VolunteerValue", work == null ? 0 : work.getDoubleValue("VolunteerValue"));
        return row;
    }

    private static JSONObject newWork(JSONObject signUp, String day) {
        JSONObject work = new JSONObject(true);
        work.put("JobID", signUp.getString("JobID"));
        work.put("JobUserID", signUp.getString("JobUserID"));
        work.put("UserID", signUp.getString("UserID"));
        work.put("TimeJob", day);
        work.put("BeginTimeJob", "");
        work.put("EndTimeJob", "");
        work.put("Minutes", 0);
        work.put("IsConfirm", 0);
        work.put("IsRemedy", 0);
        return work;
    }

    private static JSONObject workOf(BackendData data, String jobUserId, String day) {
        for (JSONObject work : data.where("CommonwealJobWork", "JobUserID", jobUserId)) {
            if (day.equals(work.getString("TimeJob"))) {
                return work;
            }
        }
        return null;
    }

    private static JSONObject signUpOf(BackendData data, String jobId, String userId) {
        for (JSONObject signUp : data.where("CommonwealJobUser", "JobID", jobId)) {
            if (signUp.getString("UserID").equals(userId)) {
                return signUp;
            }
        }
        return null;
    }

    /** Why these waiting sign-ups can't all be accepted, or null. */
    private static String acceptable(BackendData data, String jobId, List<JSONObject> signUps) {
        for (JSONObject signUp : signUps) {
            JSONObject user = data.find("User", "UserID", signUp.getString("UserID"));
            if (user == null || user.getIntValue("IsLogoff") == 1) {
                return "该志愿者已注销";
            }
        }
        JSONObject job = data.find("CommonwealJob", "JobID", jobId);
        int max = job == null ? 0 : job.getIntValue("SignUpMax");
        if (job != null && job.getIntValue("HasSignUpMax") == 1 && max > 0) {
            int accepted = data.where("CommonwealJobUser", s -> s.getString("JobID").equals(jobId)
                    && s.getIntValue("IsSignUpConfirm") == 2).size();
            if (accepted + signUps.size() > max) {
                return "报名人数已满（所需 " + max + " 人，已确认 " + accepted + " 人）";
            }
        }
        return null;
    }

    /** Newest sign-up first; startid keeps later pages to the rows the first page saw. */
    private static List<JSONObject> page(List<JSONObject> rows, BackendServer.Request r) {
        rows.sort(Comparator.comparingInt(VolunteerHandlers::jobUserId).reversed());
        int startId = r.num("startid", Integer.MAX_VALUE);
        rows.removeIf(row -> jobUserId(row) > startId);
        int from = Math.max(r.num("startindex", 1), 1) - 1;
        int size = r.num("pagesize", 10);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static boolean matches(JSONObject user, String words) {
        if (words.isEmpty()) {
            return true;
        }
        for (String key : new String[]{"UserName", "Nickname", "LoginName", "VolunteerCode", "MobilePhone"}) {
            if (text(user, key).contains(words)) {
                return true;
            }
        }
        return false;
    }

    // ---- values ----

    private static int jobUserId(JSONObject row) {
        return number(row.getString("JobUserID"), 0);
    }

    private static String text(JSONObject row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : value.toString();
    }

    private static int number(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (!list.trim().isEmpty()) {
            for (String item : list.split(",", -1)) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** The i-th item of a comma list parameter, "" when the list is shorter. */
    private static String item(BackendServer.Request r, String key, int i) {
        String[] items = r.str(key).split(",", -1);
        return i < items.length ? items[i] : "";
    }

    /** "2026-12-5" (the app's unpadded form) or "2026-12-05 ..." as "2026-12-05"; "" if not a date. */
    static String day(String text) {
        String[] parts = text.trim().split("[ T]")[0].split("-");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).format(DAY);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** "2026-12-5 08:00:00" as "2026-12-05 08:00". */
    private static String minute(String text) {
        String[] parts = text.trim().split(" ");
        String time = parts.length > 1 ? parts[1] : "";
        return day(parts[0]) + " " + (time.length() >= 5 ? time.substring(0, 5) : time);
    }

    private static int minutes(String begin, String end) {
        try {
            return (int) Math.max(0, Duration.between(LocalDateTime.parse(begin, MINUTE), LocalDateTime.parse(end, MINUTE)).toMinutes());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private VolunteerHandlers() {
    }
}

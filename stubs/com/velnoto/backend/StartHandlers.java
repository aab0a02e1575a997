/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * app's start and sign-in (group G1): version check, region lists, account refresh, login,
 * registration and password retrieval.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;


class StartHandlers {

    static void register(BackendServer server) {
        BackendData data = server.data;

        // The newest version of the asking app type; IsValid 0 tells an older app to upgrade,
        // IsUpgrade 1 that the upgrade is forced (the app is older than MinVersionCode).
        server.on("GET_APP_VERSION_ANDROID", r -> {
            JSONObject latest = null;
            for (JSONObject v : data.where("AppVersion", "TypeID", r.str("typeid"))) {
                if (latest == null || v.getIntValue("VersionCode") > latest.getIntValue("VersionCode")) {
                    latest = v;
                }
            }
            if (latest == null) {
                return BackendData.error(1, "没有版本信息");
            }
            int code = r.num("versioncode", 0);
            JSONObject reply = new JSONObject(latest);
            reply.put("IsValid", code >= latest.getIntValue("VersionCode") ? 1 : 0);
            reply.put("IsUpgrade", code < latest.getIntValue("MinVersionCode") ? 1 : 0);
            return reply;
        });

        server.on("GET_REGION_PROVINCE_LIST", r -> data.table("RegionProvince"));
        server.on("GET_REGION_CITY_LIST", r -> data.table("RegionCity"));

        server.on("GET_COMPANY_INFO", r -> {
            JSONObject user = data.find("CompanyUser", "CompanyUserID", r.str("companyuserid"));
            if (user == null || !user.getString("CompanyID").equals(r.str("companyid"))) {
                return BackendData.error(1, "用户不存在");
            }
            return companyUser(data, user);
        });

        server.on("GET_RECIPIENT_INFO", r -> {
            JSONObject recipient = data.find("Recipient", "RecipientID", r.str("recipientid"));
            return recipient == null ? BackendData.error(1, "用户不存在") : recipient;
        });

        // A company account logs in by its login name or email; a recipient by its login name.
        // The reply flags the kind of account (IsCompany, IsRecipient) beside its fields.
        server.on("COMPANY_USER_LOGIN", r -> {
            String name = r.str("loginname");
            String password = r.str("password");
            for (JSONObject user : data.table("CompanyUser")) {
                if ((name.equals(user.getString("LoginName")) || name.equals(user.getString("Email")))
                        && password.equals(user.getString("Password"))) {
                    JSONObject reply = companyUser(data, user);
                    reply.put("IsCompany", 1);
                    return reply;
                }
            }
            for (JSONObject recipient : data.where("Recipient", "LoginName", name)) {
                if (password.equals(recipient.getString("RecipientPassword"))) {
                    JSONObject reply = new JSONObject(recipient);
                    reply.put("IsRecipient", 1);
                    return reply;
                }
            }
            return BackendData.error(1, "用户名或密码错误");
        });

        // ErrorType -1 is success, as the app reads it.
        server.on("COMPANY_USER_REGISTER", r -> {
            String name = r.str("loginname");
            if (name.isEmpty() || r.str("password").length() < 6) {
                return BackendData.error(1, "注册信息不完整");
            }
            if (data.find("CompanyUser", "LoginName", name) != null || data.find("CompanyUser", "Email", name) != null) {
                return BackendData.error(2, "该邮箱已注册");
            }
            JSONObject company = new JSONObject();
            company.put("CompanyName", name);
            company.put("ProvinceRegionID", r.str("provinceregionid"));
            company.put("ProvinceName", r.str("provincename"));
            company.put("CityRegionID", r.str("cityregionid"));
            company.put("CityName", r.str("cityname"));
            company.put("CompanyAuthentication", 0);
            company.put("ApplyState", 0);
            data.insert("Company", "CompanyID", company);
            JSONObject user = new JSONObject();
            user.put("CompanyID", company.getString("CompanyID"));
            user.put("LoginName", name);
            user.put("Email", name);
            user.put("Password", r.str("password"));
            user.put("UserType", 1);
            data.insert("CompanyUser", "CompanyUserID", user);
            company.put("CompanyCode", String.format("ORG%s-%04d-01", r.str("cityregionid"), company.getIntValue("CompanyID")));
            company.put("IMUserName", "company_" + company.getString("CompanyID"));
            company.put("IMPassword", "im" + company.getString("CompanyID"));
            return BackendData.error(-1, "注册成功");
        });

        // The real system mails a link; the stand-in keeps the mail it would send.
        server.on("COMPANY_USER_RETRIEVE_PASSWORD", r -> {
            JSONObject user = data.find("CompanyUser", "Email", r.str("email"));
            if (user == null) {
                return BackendData.error(1, "该邮箱未注册");
            }
            JSONObject mail = new JSONObject();
            mail.put("Email", user.getString("Email"));
            mail.put("CompanyUserID", user.getString("CompanyUserID"));
            data.insert("Mail", "MailID", mail);
            return BackendData.error(-1, "邮件已发送");
        });
    }

    /** A company account with its organisation's fields, in the shape of CompanyUserInfoModel. */
    static JSONObject companyUser(BackendData data, JSONObject user) {
        JSONObject reply = new JSONObject();
        JSONObject company = data.find("Company", "CompanyID", user.getString("CompanyID"));
        if (company != null) {
            reply.putAll(company);
        }
        reply.putAll(user);
        CompanyHandlers.withApplyFields(reply);
        return reply;
    }

    private StartHandlers() {
    }
}

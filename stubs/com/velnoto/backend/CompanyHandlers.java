/*
 * Part of the stand-in for the organisation's backend (see BackendServer): the API names of the
 * organisation itself (group G6): certification application and its reference lists,
 * sub-organisations, relation to a parent organisation, received gifts, goods and money.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


class CompanyHandlers {

    /**
     * The fields of the certification application (and of the relation, balance and title image)
     * on a Company record, with their value before the organisation has applied.
     */
    private static final Object[][] APPLY_FIELDS = {
            {"TitleImage", ""},
            {"TypeID", ""}, {"TypeName", ""}, {"CommonwealTypeID", ""}, {"CommonwealTypeName", ""},
            {"ParentCompanyID", ""}, {"ParentCompanyName", ""}, {"RelationCode", ""}, {"HasSubCompany", 0},
            {"UserName", ""}, {"MobilePhone", ""}, {"FixedPhone", ""}, {"PostCode", ""}, {"Address", ""},
            {"AddressPosition", ""}, {"Longitude", 0}, {"Latitude", 0}, {"IsOne", 0},
            {"BusinessLicense", ""}, {"BusinessLicenseImage", ""},
            {"OrganizationCodeCertificate", ""}, {"OrganizationCodeCertificateImage", ""},
            {"TaxRegistrationCertificate", ""}, {"TaxRegistrationCertificateImage", ""},
            {"IdentityCardName", ""}, {"IdentityCard", ""}, {"IdentityCardImage1", ""}, {"IdentityCardImage2", ""},
            {"OtherImagesApply", ""}, {"InfoContent", ""}, {"InfoContentNOHtml", ""}, {"IsReason", ""},
            {"MoneyLast", ""}};

    /** The application's image names, as the app sends them (lowercase) and as stored. */
    private static final String[] IMAGE_FIELDS = {"BusinessLicenseImage", "OrganizationCodeCertificateImage",
            "TaxRegistrationCertificateImage", "IdentityCardImage1", "IdentityCardImage2", "OtherImagesApply"};

    static void register(BackendServer server) {
        BackendData data = server.data;

        server.on("GET_COMPANY_TYPE", r -> data.table("CompanyType"));
        server.on("GET_COMPANY_COMMONWEAL_TYPE", r -> data.table("CommonwealType"));

        // Saves the application of the asking organisation. Between the steps the app saves with
        // applystate 0 and without image names; applystate 1 submits it for the administrators'
        // review. ischeckidentitycard 1 asks for the identity card number to be checked.
        server.on("COMPANY_APPLY_SUBMIT", r -> {
            JSONObject company = data.find("Company", "CompanyID", r.str("companyid"));
            if (company == null) {
                return BackendData.error(1, "机构不存在");
            }
            int state = company.getIntValue("ApplyState");
            if (state == 1 || state == 2) {
                return BackendData.error(2, "认证申请审核中，不能修改");
            }
            if (r.num("ischeckidentitycard", 0) == 1 && !isIdentityCard(r.str("identitycard"))) {
                return BackendData.error(3, "身份证号码不正确");
            }
            String parentId = r.str("parentcompanyid");
            JSONObject parent = null;
            if (!parentId.isEmpty()) {
                parent = data.find("Company", "CompanyID", parentId);
                String refused = relationRefused(data, company, parent, r.str("relationcode"));
                if (refused != null) {
                    return BackendData.error(4, refused);
                }
            }
            boolean submit = r.num("applystate", 0) == 1;
            company.put("CompanyName", r.str("companyname"));
            company.put("TypeID", r.num("typeid", -1));
            company.put("TypeName", r.str("typename"));
            company.put("CommonwealTypeID", r.num("commonwealtypeid", -1));
            company.put("CommonwealTypeName", r.str("commonwealtypename"));
            company.put("ProvinceRegionID", r.str("provinceregionid"));
            company.put("ProvinceName", r.str("provincename"));
            company.put("CityRegionID", r.str("cityregionid"));
            company.put("CityName", r.str("cityname"));
            company.put("UserName", r.str("username"));
            company.put("FixedPhone", r.str("fixedphone"));
            company.put("MobilePhone", r.str("mobilephone"));
            company.put("PostCode", r.str("postcode"));
            company.put("Address", r.str("address"));
            company.put("Longitude", r.params.getDoubleValue("longitude"));
            company.put("Latitude", r.params.getDoubleValue("latitude"));
            company.put("AddressPosition", r.str("addressposition"));
            company.put("IsOne", r.num("isone", 0));
            company.put("BusinessLicense", r.str("businesslicense"));
            company.put("OrganizationCodeCertificate", r.str("organizationcodecertificate"));
            company.put("TaxRegistrationCertificate", r.str("taxregistrationcertificate"));
            company.put("IdentityCardName", r.str("identitycardname"));
            company.put("IdentityCard", r.str("identitycard"));
            company.put("InfoContent", r.str("infocontent"));
            company.put("InfoContentNOHtml", r.str("infocontent").replaceAll("<[^>]*>", ""));
            relate(data, company, parent, r.str("relationcode"));
            if (submit) {
                for (String field : IMAGE_FIELDS) {
                    company.put(field, r.str(field.toLowerCase()));
                    // the pictures come as Base64 data, names split by "," and their data by "{,}"
                    String[] names = r.str(field.toLowerCase()).split(",");
                    String[] files = r.str(field.toLowerCase() + "data").split("\\{,\\}", -1);
                    for (int i = 0; i < names.length && i < files.length; i++) {
                        ApprovalRecords.saveImage(data, "CompanyApplyImage", "CompanyID", company.getString("CompanyID"), names[i], files[i]);
                    }
                }
                company.put("ApplyState", 1);
                company.put("IsReason", "");
                return BackendData.error(-1, "认证申请已提交");
            }
            return BackendData.error(-1, "保存成功");
        });

        // The sub-organisations of the asking organisation, the default one first.
        server.on("GET_COMPANY_CHILD_LIST", r -> {
            List<JSONObject> children = data.where("CompanyChild", "CompanyID", r.str("companyid"));
            children.sort(Comparator.comparingInt((JSONObject c) -> -c.getIntValue("IsDefault"))
                    .thenComparingInt(c -> c.getIntValue("ChildID")));
            return children;
        });

        // Adds (childid "") or changes a sub-organisation of the asking organisation.
        server.on("EDIT_COMPANY_CHILD", r -> {
            String companyId = r.str("companyid");
            if (data.find("Company", "CompanyID", companyId) == null) {
                return BackendData.error(1, "机构不存在");
            }
            if (r.str("companyname").trim().isEmpty() || r.num("provinceregionid", -1) <= 0
                    || r.num("cityregionid", -1) <= 0 || r.str("username").trim().isEmpty()
                    || r.str("mobilephone").trim().isEmpty() || r.str("address").trim().isEmpty()) {
                return BackendData.error(2, "子机构信息不完整");
            }
            JSONObject child;
            if (r.str("childid").isEmpty()) {
                child = new JSONObject(true);
                child.put("ChildID", "");
                child.put("CompanyID", companyId);
            } else {
                child = data.find("CompanyChild", "ChildID", r.str("childid"));
                if (child == null || !companyId.equals(child.getString("CompanyID"))) {
                    return BackendData.error(3, "子机构不存在");
                }
            }
            child.put("CompanyName", r.str("companyname"));
            child.put("UserName", r.str("username"));
            child.put("MobilePhone", r.str("mobilephone"));
            child.put("FixedPhone", r.str("fixedphone"));
            child.put("ProvinceRegionID", r.str("provinceregionid"));
            child.put("ProvinceName", r.str("provincename"));
            child.put("CityRegionID", r.str("cityregionid"));
            child.put("CityName", r.str("cityname"));
            child.put("PostCode", r.str("postcode"));
            child.put("Longitude", r.params.getDoubleValue("longitude"));
            child.put("Latitude", r.params.getDoubleValue("latitude"));
            child.put("AddressPosition", r.str("addressposition"));
            child.put("Address", r.str("address"));
            child.put("IsDefault", 0);
            if (child.getString("ChildID").isEmpty()) {
                data.insert("CompanyChild", "ChildID", child);
            }
            if (r.num("isdefault", 0) == 1) {
                makeDefault(data, child);
            }
            return BackendData.error(-1, "保存成功");
        });

        // Makes a sub-organisation its organisation's default one.
        server.on("EDIT_COMPANY_CHILD_IS_DEFAULT", r -> {
            JSONObject child = data.find("CompanyChild", "ChildID", r.str("childid"));
            if (child == null) {
                return BackendData.error(1, "子机构不存在");
            }
            if (r.num("isdefault", 0) == 1) {
                makeDefault(data, child);
            }
            return BackendData.error(-1, "设置成功");
        });

        server.on("DELETE_COMPANY_CHILD", r -> {
            JSONObject child = data.find("CompanyChild", "ChildID", r.str("childid"));
            if (child == null || !r.str("companyid").equals(child.getString("CompanyID"))) {
                return BackendData.error(1, "子机构不存在");
            }
            data.delete("CompanyChild", "ChildID", child.getString("ChildID"));
            return BackendData.error(-1, "删除成功");
        });

        // Certified organisations, other than the asking one and not related to a parent
        // themselves, whose name or code holds the search words.
        server.on("GET_COMPANY_SEARCH_PARENT", r -> {
            String words = r.str("searchwords").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject company : data.table("Company")) {
                if (company.getIntValue("CompanyAuthentication") == 1
                        && !company.getString("CompanyID").equals(r.str("companyid"))
                        && text(company, "ParentCompanyID").isEmpty()
                        && (text(company, "CompanyName").contains(words) || text(company, "CompanyCode").contains(words))) {
                    JSONObject row = new JSONObject(true);
                    row.put("CompanyID", company.getString("CompanyID"));
                    row.put("CompanyName", company.getString("CompanyName"));
                    row.put("CompanyCode", company.getString("CompanyCode"));
                    found.add(row);
                }
            }
            return found;
        });

        // Relates the asking organisation to a parent organisation; relationcode is the first part
        // of the parent's code.
        server.on("COMPANY_RELATION", r -> {
            JSONObject company = data.find("Company", "CompanyID", r.str("companyid"));
            if (company == null) {
                return BackendData.error(1, "机构不存在");
            }
            JSONObject parent = data.find("Company", "CompanyID", r.str("parentcompanyid"));
            String refused = relationRefused(data, company, parent, r.str("relationcode"));
            if (refused != null) {
                return BackendData.error(2, refused);
            }
            relate(data, company, parent, r.str("relationcode"));
            return BackendData.error(-1, "关联成功");
        });

        server.on("COMPANY_UN_RELATION", r -> {
            JSONObject company = data.find("Company", "CompanyID", r.str("companyid"));
            if (company == null) {
                return BackendData.error(1, "机构不存在");
            }
            if (text(company, "ParentCompanyID").isEmpty()) {
                return BackendData.error(2, "未关联上级机构");
            }
            relate(data, company, null, "");
            return BackendData.error(-1, "已解除关联");
        });

        // The count and the V币 total of the gifts the organisation received.
        server.on("GET_COMPANY_GIFT_INFO", r -> {
            int count = 0;
            int money = 0;
            for (JSONObject gift : data.where("CompanyGift", "CompanyID", r.str("companyid"))) {
                count++;
                money += gift.getIntValue("GiftPrice");
            }
            JSONObject reply = new JSONObject(true);
            reply.put("GiftGetCount", count);
            reply.put("GiftGetMoney", money);
            return reply;
        });

        server.on("GET_COMPANY_GIFT_LIST", r -> newestFirst(data.where("CompanyGift", "CompanyID", r.str("companyid")), "PayTime"));

        server.on("GET_COMPANY_GIFT_DETAIL", r -> {
            JSONObject gift = data.find("CompanyGift", "OrderID", r.str("orderid"));
            return gift == null ? BackendData.error(1, "礼物不存在") : gift;
        });

        server.on("GET_COMPANY_GOODS_LIST", r -> data.where("CompanyGoods", "CompanyID", r.str("companyid")));

        server.on("GET_COMPANY_MONEY_DETAIL", r -> newestFirst(data.where("CompanyMoneyDetail", "CompanyID", r.str("companyid")), "CreateTime"));
    }

    /** Gives a company account's reply the application fields its organisation has not filled yet. */
    static void withApplyFields(JSONObject reply) {
        for (Object[] field : APPLY_FIELDS) {
            reply.putIfAbsent((String) field[0], field[1]);
        }
    }

    /** Why the company may not be related to the parent with this code, or null when it may. */
    private static String relationRefused(BackendData data, JSONObject company, JSONObject parent, String code) {
        if (parent == null || parent.getIntValue("CompanyAuthentication") != 1) {
            return "上级机构不存在或未认证";
        }
        if (parent.getString("CompanyID").equals(company.getString("CompanyID"))) {
            return "不能关联本机构";
        }
        if (!text(parent, "ParentCompanyID").isEmpty()) {
            return "该机构已关联上级机构，暂时不支持多级关联";
        }
        if (!data.where("Company", "ParentCompanyID", company.getString("CompanyID")).isEmpty()) {
            return "您有下属子机构，暂时不支持多级关联";
        }
        if (code.isEmpty() || !code.equals(text(parent, "CompanyCode").split("-")[0])) {
            return "关联码不正确";
        }
        return null;
    }

    /** Sets (or, with parent null, clears) the company's parent, and the parents' HasSubCompany. */
    private static void relate(BackendData data, JSONObject company, JSONObject parent, String code) {
        String oldParentId = text(company, "ParentCompanyID");
        company.put("ParentCompanyID", parent == null ? "" : parent.getString("CompanyID"));
        company.put("ParentCompanyName", parent == null ? "" : parent.getString("CompanyName"));
        company.put("RelationCode", parent == null ? "" : code);
        JSONObject oldParent = data.find("Company", "CompanyID", oldParentId);
        if (oldParent != null) {
            oldParent.put("HasSubCompany", data.where("Company", "ParentCompanyID", oldParentId).isEmpty() ? 0 : 1);
        }
        if (parent != null) {
            parent.put("HasSubCompany", 1);
        }
    }

    private static void makeDefault(BackendData data, JSONObject child) {
        for (JSONObject other : data.where("CompanyChild", "CompanyID", child.getString("CompanyID"))) {
            other.put("IsDefault", 0);
        }
        child.put("IsDefault", 1);
    }

    /** An 18-character identity card number with its check character right, or a 15-digit one. */
    private static boolean isIdentityCard(String number) {
        String id = number.trim().toUpperCase();
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, String timeField) {
        rows.sort(Comparator.comparing((JSONObject row) -> text(row, timeField)).reversed());
        return rows;
    }

    private static String text(JSONObject row, String field) {
        Object value = row.get(field);
        return value == null ? "" : value.toString();
    }

    private CompanyHandlers() {
    }
}

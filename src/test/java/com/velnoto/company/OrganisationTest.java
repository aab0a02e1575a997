/*
 * Robolectric tests that drive the organisation account's screens end to end against the support
 * class's test backend. The sign-in and storeRegions helpers seed preferences and SQLite as the
 * app's own start and login screens would. Each test then opens a screen, types and taps through
 * it, and forwards results between screens with returnTo. It checks both the visible texts and the
 * records in the backend's data. Most backend records are plain JSON objects that a test edits
 * directly to stand in for changes made elsewhere. Clicks, results and dialogs are followed by
 * idling the main looper so that queued work runs before the next assertion.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.model.RegionProvinceModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrganisationTest extends AppTestSupport {

    /**
     * Built anew on each call over the Robolectric application, so sign-in and the later reads in
     * a test go through the same application context.
     */
    private static SharedPreferencesUtil prefs() {
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    /** Signs in as CompanyLogin leaves it: the login reply saved as the company account. */
    private static void signIn(String loginName) {
        // The login reply is turned into a CompanyUserInfoModel and saved whole, with the fixed
        // password every test account shares; user type 1 is stored after it.
        prefs().saveLoginUser(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"" + loginName + "\",\"password\":\"123456\"}"), 1), CompanyUserInfoModel.class));
        prefs().setLoginUserType(1);
    }

    /** A new organisation account in Hangzhou, as CompanyRegister makes it, signed in. */
    private static void signInNewAccount() {
        // The registration reply is ignored; only the record it leaves in the backend matters, and
        // signIn then logs into that record.
        backend.answer("COMPANY_USER_REGISTER", JSONObject.parseObject("{\"loginname\":\"new@example.org\",\"password\":\"123456\","
                + "\"provinceregionid\":\"33\",\"provincename\":\"浙江省\",\"cityregionid\":\"3301\",\"cityname\":\"杭州市\"}"), 1);
        signIn("new@example.org");
    }

    /** The region lists in SQLite, as AppStart stores them from the backend. */
    private static void storeRegions() {
        // One empty parameter object serves both list requests; provinces are stored before
        // cities, and RegionSelect and the edit screens read them from SQLite.
        JSONObject none = new JSONObject();
        new RegionProvinceDao(RuntimeEnvironment.getApplication()).addList(FastJsonUtil.getJsonToListBean(
                backend.answer("GET_REGION_PROVINCE_LIST", none, 1), RegionProvinceModel.class));
        new RegionCityDao(RuntimeEnvironment.getApplication()).addList(FastJsonUtil.getJsonToListBean(
                backend.answer("GET_REGION_CITY_LIST", none, 1), RegionCityModel.class));
    }

    /**
     * Looks up the backend's Company record by id; tests read it for assertions and also put
     * values into it to change the state the app sees next.
     */
    private static JSONObject company(String id) {
        return backend.data.find("Company", "CompanyID", id);
    }

    /** Opens Main, its account tab, and the screen one of the tab's rows opens. */
    private static <T extends Activity> T fromAccountTab(int row, Class<T> screen) {
        // Starts from Main, switches to its third tab, taps the given row view, and returns the
        // activity of the requested class that the tap started.
        Main main = open(Main.class, new Intent());
        click(main, R.id.mainTab3);
        click(main, row);
        return next(screen);
    }

    /** Gives the caller the result the finished screen it started set. */
    private static void returnTo(Activity caller, Activity screen) {
        // The screen must have finished, or no result would exist yet; its launching intent and
        // result are handed to the caller, and the looper is idled so the caller's result handling
        // runs before the test goes on.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the image view, and answers the PhotoTaker it opens with a picture, as PhotoTaker does. */
    private static void takePhoto(Activity screen, int imageId) throws Exception {
        // The tap must start PhotoTaker; an 8×8 PNG is then written to the screen's cache
        // directory and returned as the EXTRA_OUTPUT uri with RESULT_OK.
        click(screen, imageId);
        Intent started = nextIntent();
        assertEquals(PhotoTaker.class.getName(), started.getComponent().getClassName());
        File file = File.createTempFile("photo", ".png", screen.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)));
    }

    /**
     * Uses the map's locate button, waits for the position name the test backend gives, confirms,
     * and passes the picked place back to the caller; callers then check that the address field
     * holds the same name.
     */
    private static void pickLocation(Activity caller) {
        MapPositionSelect map = next(MapPositionSelect.class);
        click(map, R.id.btnLocation);
        waitFor(() -> text(map, R.id.tvPositionName).equals("浙江省杭州市西湖区"));
        click(map, R.id.btnSure);
        returnTo(caller, map);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same as the overload above, but for a view inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Searches depth first: a TextView matches on exact text, a ViewGroup matches if any child
     * does, and any other view never matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int count(ListView list) {
        // An unset adapter counts as an empty list, so waitFor can poll a list before its data
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row the list's adapter makes for the position. */
    private static View rowAt(ListView list, int position) {
        // A new row is built with no view to recycle, so it is not the view on screen; clicks on
        // its children reach whatever listeners the adapter sets while binding.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first position whose row shows the text, or -1; rows are rebuilt on each step,
     * so the result reflects the adapter's current data.
     */
    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < count(list); i++) {
            if (shows(rowAt(list, i), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the list that shows the text, or null. */
    private static View row(ListView list, String text) {
        int position = indexOf(list, text);
        // Null when no row shows the text, which lets waitFor poll for a row to appear.
        return position < 0 ? null : rowAt(list, position);
    }

    /** Taps the row showing the text, after the app's guard against fast taps has passed. */
    private static void tapRow(ListView list, String text) throws InterruptedException {
        waitFor(() -> indexOf(list, text) >= 0);
        // The position is found again after the sleep, because the list may have reloaded
        // meanwhile; the item id passed is always 0.
        Thread.sleep(1100);
        int position = indexOf(list, text);
        list.performItemClick(rowAt(list, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the app's own confirmation dialog. */
    private static void confirm() {
        // Presses the OK button of the most recently shown dialog; with no dialog shown, this call
        // has nothing to find.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest prompt's message; the prompt is closed, so the next one can be waited for. */
    private static String promptClosed() {
        String message = prompt();
        // Iterates over a copy, so dismissing dialogs does not change the collection being walked.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            dialog.dismiss();
        }
        return message;
    }

    @Test
    public void aNewOrganisationAppliesForCertificationStepByStep() throws Exception {
        // Regions are stored before signing in so the region picker in step 2 has provinces and
        // cities to list.
        storeRegions();
        signInNewAccount();
        // Opened as the account tab's row opens it: that tab needs UserType, which a new account lacks yet (G1).
        CompanyInfo info = open(CompanyInfo.class, new Intent());
        waitFor(() -> shown(info, R.id.layoutApplyStateNo));
        click(info, R.id.btnGoApplyNow);
        CompanyApply apply = next(CompanyApply.class);
        ListView types = apply.findViewById(R.id.lvCompanyType);
        // The type list is filled asynchronously; six organisation types are expected.
        waitFor(() -> count(types) == 6);

        // Step 1: the organisation type.
        click(apply, R.id.btnNext_To_Step_2);
        // Moving on with no type selected only shows a toast and stays on step 1.
        assertEquals(apply.getString(R.string.company_type_tip), ShadowToast.getTextOfLatestToast());
        tapRow(types, "企业");
        assertTrue(text(apply, R.id.tvCompanyTypeDescription).startsWith("依法登记的企业"));
        clickAgain(apply, R.id.btnNext_To_Step_2);
        waitFor(() -> shown(apply, R.id.layoutStep_2));
        // Leaving step 1 already saves the chosen type in the backend, so each step is saved as it
        // is left, not only on submit.
        assertEquals(2, company(newCompanyId()).getIntValue("TypeID"));

        // Step 2: name, commonweal type, region, position and contact.
        type(apply, R.id.etCompanyName, "钱塘义工社");
        // With just a name typed, the first check that fails is the commonweal type, so validation
        // runs in the screen's field order.
        click(apply, R.id.btnNext_To_Step_3);
        assertEquals(apply.getString(R.string.select_company_commonweal_type), ShadowToast.getTextOfLatestToast());
        click(apply, R.id.tvCommonwealType);
        CompanyCommonwealTypeSelect commonweal = next(CompanyCommonwealTypeSelect.class);
        tapRow(commonweal.findViewById(R.id.lvCompanyCommonwealType), "环境保护");
        click(commonweal, R.id.btnSure);
        returnTo(apply, commonweal);
        assertEquals("环境保护", text(apply, R.id.tvCommonwealType));

        click(apply, R.id.tvRegion);
        RegionSelect region = next(RegionSelect.class);
        // The picker opens on the signed-in account's own province, as registered.
        assertEquals("浙江省", text(region, R.id.tvCurrentName));
        tapRow(region.findViewById(R.id.lvProvince), "浙江省");
        tapRow(region.findViewById(R.id.lvCity), "杭州市");
        returnTo(apply, region);
        assertEquals("浙江省 - 杭州市", text(apply, R.id.tvRegion));

        // Type and region are set now, so the next missing field reported is the map position.
        clickAgain(apply, R.id.btnNext_To_Step_3);
        assertEquals(apply.getString(R.string.select_address_position), ShadowToast.getTextOfLatestToast());
        click(apply, R.id.tvAddressPosition);
        pickLocation(apply);
        assertEquals("浙江省杭州市西湖区", text(apply, R.id.etAddress));
        type(apply, R.id.etUserName, "钱多多");
        type(apply, R.id.etMobilePhone, "13900000009");
        clickAgain(apply, R.id.btnNext_To_Step_3);
        waitFor(() -> shown(apply, R.id.layoutStep_3));

        // Step 3: a one-code licence and the identity card, whose number the backend checks.
        click(apply, R.id.rbIsOne1);
        assertEquals(View.GONE, apply.findViewById(R.id.layoutOrganizationCodeCertificate).getVisibility());
        type(apply, R.id.etBusinessLicense, "91330100MA0000009X");
        takePhoto(apply, R.id.imgBusinessLicenseImage);
        type(apply, R.id.etIdentityCardName, "钱多多");
        type(apply, R.id.etIdentityCard, "330106198001010010");
        takePhoto(apply, R.id.imgIdentityCardImage1);
        takePhoto(apply, R.id.imgIdentityCardImage2);
        // The first identity number is rejected by the backend's check, shown as a prompt, and
        // step 4 is not reached until a number it accepts is typed.
        click(apply, R.id.btnNext_To_Step_4);
        assertEquals("身份证号码不正确", promptClosed());
        type(apply, R.id.etIdentityCard, "330106198001010013");
        clickAgain(apply, R.id.btnNext_To_Step_4);
        waitFor(() -> shown(apply, R.id.layoutStep_4));

        // Step 4: remarks and submit.
        type(apply, R.id.etInfoContent, "钱塘江边的环保志愿者");
        // Submitting asks for confirmation; the screen finishes only after the dialog's OK.
        click(apply, R.id.btnSubmit);
        confirm();
        waitFor(apply::isFinishing);

        JSONObject applied = company(newCompanyId());
        assertEquals(1, applied.getIntValue("ApplyState"));
        assertEquals("钱塘义工社", applied.getString("CompanyName"));
        assertEquals("环境保护", applied.getString("CommonwealTypeName"));
        assertEquals(1, applied.getIntValue("IsOne"));
        // The longitude is the one the map pick returned, within 1e-4.
        assertEquals(120.1551, applied.getDoubleValue("Longitude"), 1e-4);
        assertTrue(applied.getString("BusinessLicenseImage").endsWith(".png"));
        assertTrue(applied.getString("IdentityCardImage2").endsWith(".png"));
        // Besides the backend, the locally saved company is updated to apply state 1, so reopening
        // CompanyInfo shows the pending state.
        assertEquals(Integer.valueOf(1), prefs().getLoginCompany().getApplyState());
        CompanyInfo again = open(CompanyInfo.class, new Intent());
        waitFor(() -> shown(again, R.id.layoutApplyState));
    }

    @Test
    public void theCertificationIsShownAndARefusedOneIsAppliedForAgainWithAParent() throws Exception {
        storeRegions();
        signIn("xihu@example.org");
        // The tab's certification row opens CompanyInfo for an account that is already certified.
        CompanyInfo info = fromAccountTab(R.id.layoutRenzheng, CompanyInfo.class);
        waitFor(() -> shown(info, R.id.layoutCompanyInfo));
        assertEquals("社会团体", text(info, R.id.tvCompanyType));
        assertEquals("社区服务", text(info, R.id.tvCommonwealType));
        assertEquals("未关联", text(info, R.id.tvParentCompanyName));
        assertEquals("浙江省 - 杭州市", text(info, R.id.tvRegion));
        assertEquals(info.getString(R.string.is_one_1), text(info, R.id.tvIsOne));
        assertFalse(shown(info, R.id.layoutOrganizationCodeCertificate));

        // The administrators refuse the organisation's changed application.
        company("1").put("ApplyState", 4);
        company("1").put("IsReason", "营业执照照片不清晰");
        CompanyInfo refused = open(CompanyInfo.class, new Intent());
        waitFor(() -> shown(refused, R.id.layoutApplyFail));
        assertEquals("营业执照照片不清晰", text(refused, R.id.tvFailReason));
        click(refused, R.id.btnReApply);
        CompanyApply apply = next(CompanyApply.class);
        // Reapplying loads the stored application into the form; the type description shows the
        // stored type is already selected.
        waitFor(() -> text(apply, R.id.etCompanyName).equals("西湖义工协会"));
        assertTrue(text(apply, R.id.tvCompanyTypeDescription).startsWith("依法登记的社会团体"));
        // No wait is needed: a type is already chosen, so step 2 shows at once.
        click(apply, R.id.btnNext_To_Step_2);
        assertTrue(shown(apply, R.id.layoutStep_2));

        // The parent organisation is found by name; only certified ones without a parent are offered.
        click(apply, R.id.tvParentCompanyName);
        CompanyRelationSearch search = next(CompanyRelationSearch.class);
        type(search, R.id.etSearchWords, "志愿者");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvCompany);
        // The name search returns exactly one organisation, the certified one with no parent.
        waitFor(() -> count(found) == 1);
        tapRow(found, "杭州市志愿者联合会");
        returnTo(apply, search);
        assertEquals("杭州市志愿者联合会", text(apply, R.id.tvParentCompanyName));
        assertTrue(shown(apply, R.id.btnUnRelation));
        click(apply, R.id.btnNext_To_Step_3);
        waitFor(() -> shown(apply, R.id.layoutStep_3));
        // The parent's id and relation code are saved in the backend when step 2 is left.
        assertEquals("2", company("1").getString("ParentCompanyID"));
        assertEquals("HZ3301", company("1").getString("RelationCode"));

        // Leaving step 1 put the licence back to the three-certificate kind; the one-code one is picked again.
        assertTrue(shown(apply, R.id.layoutOrganizationCodeCertificate));
        // After the licence kind is picked again, no new photo is taken and the existing licence
        // image is kept, as the check below shows.
        click(apply, R.id.rbIsOne1);
        click(apply, R.id.btnNext_To_Step_4);
        waitFor(() -> shown(apply, R.id.layoutStep_4));
        click(apply, R.id.btnSubmit);
        confirm();
        waitFor(apply::isFinishing);
        assertEquals(1, company("1").getIntValue("ApplyState"));
        assertEquals("license_1.png", company("1").getString("BusinessLicenseImage"));
        // A new application clears the refusal reason.
        assertEquals("", company("1").getString("IsReason"));
    }

    @Test
    public void aParentOrganisationIsRelatedAndUnrelated() throws Exception {
        signIn("xihu@example.org");
        AccountInfo account = fromAccountTab(R.id.layoutAccount, AccountInfo.class);
        waitFor(() -> text(account, R.id.tvShowName).equals("西湖义工协会"));
        click(account, R.id.layoutRelationCode);
        CompanyRelationSearch search = next(CompanyRelationSearch.class);
        // Searching with no words only shows a toast.
        click(search, R.id.btnSearch);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        type(search, R.id.etSearchWords, "HZ33");
        clickAgain(search, R.id.btnSearch);
        tapRow(search.findViewById(R.id.lvCompany), "杭州市志愿者联合会");
        confirm();
        waitFor(search::isFinishing);
        // The relation code handed back to AccountInfo is the one the result intent carries.
        assertEquals("3301", shadowOf(search).getResultIntent().getStringExtra("RelationCode"));
        assertEquals("杭州市志愿者联合会", company("1").getString("ParentCompanyName"));

        AccountInfo related = open(AccountInfo.class, new Intent());
        waitFor(() -> text(related, R.id.tvParentCompanyName).equals("杭州市志愿者联合会"));
        click(related, R.id.layoutRelationCode);
        CompanyRelation relation = next(CompanyRelation.class);
        assertEquals("杭州市志愿者联合会", text(relation, R.id.tvParentCompanyName));

        // Another organisation has meanwhile related to this one: no second level is allowed.
        company("3").put("ParentCompanyID", "1");
        click(relation, R.id.btnRelation);
        CompanyRelationSearch again = next(CompanyRelationSearch.class);
        type(again, R.id.etSearchWords, "联合会");
        click(again, R.id.btnSearch);
        tapRow(again.findViewById(R.id.lvCompany), "杭州市志愿者联合会");
        confirm();
        assertEquals("您有下属子机构，暂时不支持多级关联", promptClosed());
        // Company 3's parent is put back to 2, so the unrelate below runs against the starting
        // data.
        company("3").put("ParentCompanyID", "2");

        click(relation, R.id.btnUnRelation);
        confirm();
        waitFor(relation::isFinishing);
        assertEquals("", company("1").getString("ParentCompanyID"));
        // Company 2 still reports a sub-organisation after this one leaves, since company 3
        // remains related to it.
        assertEquals(1, company("2").getIntValue("HasSubCompany"));
    }

    @Test
    public void subOrganisationsAreAddedMadeDefaultEditedAndDeleted() throws Exception {
        storeRegions();
        signIn("xihu@example.org");
        CompanyChild list = fromAccountTab(R.id.layoutAddress, CompanyChild.class);
        ListView rows = list.findViewById(R.id.lvCompanyChild);
        // The account starts with two sub-organisations, the default headquarters listed first.
        waitFor(() -> count(rows) == 2);
        assertEquals("西湖义工协会总部", text(rowAt(rows, 0), R.id.tvCompanyName));

        click(list, R.id.btnAdd);
        CompanyChildEdit add = next(CompanyChildEdit.class);
        waitFor(() -> text(add, R.id.tvRegion).equals("浙江省-杭州市"));
        // The delete button is hidden when adding and shown when editing an existing entry.
        assertFalse(shown(add, R.id.btnDeleteAddress));
        type(add, R.id.etCompanyName, "西湖义工协会灵隐分队");
        type(add, R.id.etUserName, "陈晨");
        type(add, R.id.etMobilePhone, "13800000005");
        // A four-digit post code is refused before the map position is checked; six digits pass
        // that check.
        type(add, R.id.etPostCode, "3100");
        click(add, R.id.btnSaveAddress);
        assertEquals(add.getString(R.string.input_postcode_6), promptClosed());
        type(add, R.id.etPostCode, "310013");
        clickAgain(add, R.id.btnSaveAddress);
        assertEquals(add.getString(R.string.select_address_position), promptClosed());
        click(add, R.id.tvAddressPosition);
        pickLocation(add);
        assertEquals("浙江省杭州市西湖区", text(add, R.id.etAddress));
        clickAgain(add, R.id.btnSaveAddress);
        waitFor(add::isFinishing);
        returnTo(list, add);
        waitFor(() -> row(rows, "西湖义工协会灵隐分队") != null);
        JSONObject added = backend.data.find("CompanyChild", "CompanyName", "西湖义工协会灵隐分队");
        assertEquals("1", added.getString("CompanyID"));
        // A new sub-organisation is not made the default.
        assertEquals(0, added.getIntValue("IsDefault"));
        assertEquals(30.2741, added.getDoubleValue("Latitude"), 1e-4);

        // Making a row the default moves it to the top, marks it as default and clears the old
        // default's flag in the backend.
        row(rows, "西湖义工协会灵隐分队").findViewById(R.id.layoutSetDefault).performClick();
        waitFor(() -> text(rowAt(rows, 0), R.id.tvCompanyName).equals("西湖义工协会灵隐分队"));
        assertEquals("默认", text(rowAt(rows, 0), R.id.tvSetDefault));
        assertEquals(0, child("1").getIntValue("IsDefault"));

        row(rows, "西湖义工协会文三路分队").findViewById(R.id.btnEdit).performClick();
        CompanyChildEdit edit = next(CompanyChildEdit.class);
        waitFor(() -> text(edit, R.id.etMobilePhone).equals("13800000002"));
        assertTrue(shown(edit, R.id.btnDeleteAddress));
        type(edit, R.id.etMobilePhone, "13800000009");
        click(edit, R.id.btnSaveAddress);
        waitFor(edit::isFinishing);
        returnTo(list, edit);
        waitFor(() -> text(row(rows, "西湖义工协会文三路分队"), R.id.tvMobilePhone).equals("13800000009"));
        // Only the phone was changed; the stored address keeps its value.
        assertEquals("西湖区文三路90号", child("2").getString("Address"));

        row(rows, "西湖义工协会文三路分队").findViewById(R.id.btnDelete).performClick();
        confirm();
        // Three rows go back to two once the deletion is confirmed, and the backend record is
        // gone.
        waitFor(() -> count(rows) == 2);
        assertNull(child("2"));
    }

    @Test
    public void receivedGiftsAreSummedListedAndShown() throws Exception {
        signIn("xihu@example.org");
        CompanyGift gift = fromAccountTab(R.id.layoutGift, CompanyGift.class);
        ListView rows = gift.findViewById(R.id.lvGift);
        waitFor(() -> count(rows) == 2);
        // The summary counts the two gifts and adds their prices, 50 + 10 = 60 coins.
        assertEquals("共收到礼物2个", text(gift, R.id.tvGiftGet1));
        assertEquals("合计60V币", text(gift, R.id.tvGiftGet2));
        assertEquals("感谢奖杯", text(rowAt(rows, 0), R.id.tvGiftName));
        // Prices are shown with a plus sign and spaces around the number.
        assertEquals("+ 50 V币", text(rowAt(rows, 0), R.id.tvGiftPrice));

        tapRow(rows, "爱心鲜花");
        CompanyGiftDetail detail = next(CompanyGiftDetail.class);
        waitFor(() -> text(detail, R.id.tvUserName).equals("张三"));
        assertEquals("爱心鲜花", text(detail, R.id.tvGiftName));
        assertEquals("2024-05-02 09:30", text(detail, R.id.tvPayTimeGet));
    }

    @Test
    public void goodsGivenOutAreListedWithTheirLimitsAndShown() throws Exception {
        signIn("xihu@example.org");
        CompanyGoods goods = fromAccountTab(R.id.layoutGoods, CompanyGoods.class);
        ListView rows = goods.findViewById(R.id.lvGoods);
        waitFor(() -> count(rows) == 2);
        View coupon = row(rows, "社区超市10元代金券");
        // Used plus remaining gives the distributed amount: 12 + 88 = 100.
        assertEquals("数量: 100", text(coupon, R.id.tvDistributeCount));
        assertEquals("剩余: 88", text(coupon, R.id.tvLeftCount));
        assertEquals("已用: 12", text(coupon, R.id.tvUseCount));
        assertEquals("时间: 2024-05-01 ~ 2024-12-31", text(coupon, R.id.tvTimeLimited));
        View shirt = row(rows, "志愿者文化衫");
        // Goods with no quantity or time limit show the unlimited text in place of a number or
        // dates.
        assertEquals("数量: 不限制", text(shirt, R.id.tvDistributeCount));
        assertEquals("时间: 不限制", text(shirt, R.id.tvTimeLimited));

        tapRow(rows, "社区超市10元代金券");
        CompanyGoodsDetail detail = next(CompanyGoodsDetail.class);
        // The detail page is a web view whose URL carries the tapped goods' distribution id.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvGoodsDetail)).getLastLoadedUrl().endsWith("?distributeid=1"));
    }

    @Test
    public void theBalanceItsDetailsAndTheRechargePageAreShown() {
        signIn("xihu@example.org");
        CompanyMoney money = fromAccountTab(R.id.layoutMoney, CompanyMoney.class);
        waitFor(() -> text(money, R.id.tvCompanyMoneyLast).equals("余额 ￥350.00"));
        click(money, R.id.tvMoneyDetail);
        CompanyMoneyDetail detail = next(CompanyMoneyDetail.class);
        ListView rows = detail.findViewById(R.id.lvMoneyDetail);
        waitFor(() -> count(rows) == 2);
        assertEquals("公益工作补贴发放", text(rowAt(rows, 0), R.id.tvProcessTypeName));
        // The rows run from the spending down to the top-up: 500.00 in, then 150.00 out, leaves
        // the balance of 350.00 shown above.
        assertEquals("- 150.00", text(rowAt(rows, 0), R.id.tvMoneyValue));
        assertEquals("+ 500.00", text(rowAt(rows, 1), R.id.tvMoneyValue));
        // The recharge row is tapped on the balance screen itself, which is still open under the
        // detail screen.
        click(money, R.id.layoutRecharge);
        CompanyMoneyRecharge recharge = next(CompanyMoneyRecharge.class);
        assertTrue(shadowOf((WebView) recharge.findViewById(R.id.wvCompanyMoneyRecharge)).getLastLoadedUrl().endsWith("/Company/CompanyMoneyRecharge"));

        // A newly registered account has no money, so the balance reads zero.
        signInNewAccount();
        CompanyMoney none = open(CompanyMoney.class, new Intent());
        waitFor(() -> text(none, R.id.tvCompanyMoneyLast).equals("余额 ￥0.00"));
    }

    @Test
    public void theCommonwealDataPageIsShownAndShared() {
        signIn("xihu@example.org");
        CompanyCommonwealShare share = fromAccountTab(R.id.layoutShare, CompanyCommonwealShare.class);
        // The page is shown with showbigcode=0, while the link passed to ShareTaker uses
        // showbigcode=1.
        assertTrue(shadowOf((WebView) share.findViewById(R.id.wvCommonwealCertificate)).getLastLoadedUrl().endsWith("?companyid=1&showbigcode=0"));
        click(share, R.id.btnShare);
        Intent taker = nextIntent();
        assertEquals(ShareTaker.class.getName(), taker.getComponent().getClassName());
        assertEquals("西湖义工协会公益数据", taker.getStringExtra("ShareDescription"));
        assertTrue(taker.getStringExtra("WebPageUrl").endsWith("?companyid=1&showbigcode=1"));
        assertTrue(taker.getStringExtra("ShareImageUrl").endsWith("/Share/logo_company.png"));
    }

    private static JSONObject child(String id) {
        // Looks up a sub-organisation record by id; null once it has been deleted.
        return backend.data.find("CompanyChild", "ChildID", id);
    }

    /**
     * The new account's company id is read through its login record, since the registration reply
     * is not kept.
     */
    private static String newCompanyId() {
        return backend.data.find("CompanyUser", "LoginName", "new@example.org").getString("CompanyID");
    }
}

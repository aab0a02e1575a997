/*
 * Drives the organisation's voluntary-job screens end to end under Robolectric and checks both
 * what they show and the rows they leave in backend.data. Each test starts signed in, reaches a
 * screen through the job list or the publish button, and acts as a user would: it types, taps
 * rows, confirms dialogs and hands selector results back to the form. It then compares joined view
 * texts or record fields with expected strings. Waiting for screens, loads and toasts goes through
 * AppTestSupport helpers. Tapping list rows goes through tapRow, which waits past the rows' shared
 * guard against fast taps.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonwealJobTest extends AppTestSupport {

    /**
     * Runs before each test: builds the login user from the backend's answer to COMPANY_USER_LOGIN
     * for this account and stores it with user type 1, so every screen opened later finds a
     * signed-in organisation.
     */
    @Before
    public void signIn() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        prefs.saveLoginUser(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"xihu@example.org\",\"password\":\"123456\"}"), 1), CompanyUserInfoModel.class));
        prefs.setLoginUserType(1);
    }

    /**
     * Precondition: the id must name a TextView (or subclass) on the screen, else the cast or the
     * null view fails the test.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the views, joined by "|". */
    private static String texts(Activity screen, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            // Puts the separator only before the second and later texts, so ids showing "a" and
            // "b" give "a|b" and one id gives its text alone.
            all.append(all.length() == 0 ? "" : "|").append(text(screen, id));
        }
        return all.toString();
    }

    /** The fields of a record, joined by "|". */
    private static String fields(JSONObject row, String... names) {
        StringBuilder all = new StringBuilder();
        for (String name : names) {
            // A missing field is appended as "null", and an empty string leaves nothing between
            // its separators; the refused-job test relies on this to expect "1||2*22,21".
            all.append(all.length() == 0 ? "" : "|").append(row.get(name));
        }
        return all.toString();
    }

    /**
     * Looks up the CommonwealJob row whose JobID equals the id; the tests read the approval and
     * end flags from it after a screen acts.
     */
    private static JSONObject job(String id) {
        return backend.data.find("CommonwealJob", "JobID", id);
    }

    /** The rows a list shows, without its header and footer. */
    private static int rows(ListView list) {
        // -1 tells "no adapter bound yet" apart from an empty list, so waitFor(rows(lv) > 0) keeps
        // waiting while the screen loads; for 5 adapter items with one header and one footer it
        // gives 3.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the shown row that holds the text, as the user does (rows share one guard against fast taps). */
    private static void tapRow(ListView list, String content) {
        // Waits 1.1 s first, so a tap that follows the previous one is not swallowed by the rows'
        // fast-tap guard.
        sleep();
        // Runs pending main-thread work so the list has laid out its current child views before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the child views on screen are searched, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(content)) != null) {
                // Converts the child index to an adapter position by adding the first visible
                // position, so the click reaches the right item even after scrolling.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when no shown row holds the exact text, rather than tapping nothing in silence.
        throw new AssertionError("no row with " + content);
    }

    private static void sleep() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupt would leave the guard time unmet, so the test fails here instead of
            // tapping too early.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child subtree in
     * order. It returns the first match or null.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // The instanceof check sits in the loop condition, so leaf views end the search at once
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView listIn(View view) {
        return (ListView) find(view, v -> v instanceof ListView);
    }

    /** Hands a finished selector's result back to the screen that started it, as Android does. */
    private static void deliver(Activity caller, Activity selector) {
        // A selector that has not finished has no final result yet, so delivering would pass on
        // stale or empty data.
        assertTrue(selector.isFinishing());
        // Passes the selector's own starting intent as the request, together with its result code
        // and data, to the caller's result handling.
        shadowOf(caller).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Precondition: the latest dialog is the app's confirmation dialog; with no dialog shown
        // this fails with a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String text) {
        // String.valueOf turns a missing toast into "null", so waiting starts safely before any
        // toast appears; an earlier toast with the same text would satisfy this at once.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** PhotoTaker's answer: RESULT_OK with the picture's Uri under "output". */
    private static Intent photo() throws Exception {
        // Writes a real 64×48 PNG into the cache directory, so the form has a readable file behind
        // the Uri when it loads or uploads the picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putExtra("output", Uri.fromFile(file));
    }

    private static CommonwealJobEdit newJobForm() {
        // BusinessType 1 opens the ordinary job list, whose publish button leads to
        // CommonwealJobEdit.
        CommonwealJobList list = open(CommonwealJobList.class, new Intent().putExtra("BusinessType", 1));
        click(list, R.id.tvPublish);
        CommonwealJobEdit edit = next(CommonwealJobEdit.class);
        // Waits until the unit text shows the organisation's limit of 100, so later checks against
        // the people limit see the loaded value.
        waitFor(() -> text(edit, R.id.tvSignUpMaxUnit).contains("100"));
        return edit;
    }

    /** Finds the one job of the list (in the state chosen by stateId) by its name and taps it. */
    private static void tapInTheList(int stateId, String words) {
        CommonwealJobList list = open(CommonwealJobList.class, new Intent().putExtra("BusinessType", 1));
        ListView lv = list.findViewById(R.id.lvCommonwealJob);
        // Waits for the first load, so the state tab's reload is not mixed up with it.
        waitFor(() -> rows(lv) > 0);
        loads(lv, () -> click(list, stateId));
        click(list, R.id.tvSearchWords);
        type(list, R.id.etSearchWords, words);
        loads(lv, () -> click(list, R.id.btnSearchSure));
        // Exactly one matching row makes the tap by name unambiguous.
        assertEquals(1, rows(lv));
        tapRow(lv, words);
    }

    private static CommonwealJobDetail detailFromTheList(int stateId, String words) {
        tapInTheList(stateId, words);
        CommonwealJobDetail detail = next(CommonwealJobDetail.class);
        waitFor(() -> text(detail, R.id.tvJobName).equals(words));
        return detail;
    }

    private static String started(Activity screen, int id) {
        // Returns the class of the next started intent, letting one line check where each menu
        // entry leads.
        click(screen, id);
        return nextIntent().getComponent().getClassName();
    }

    @Test
    public void detailShowsTheJobItsVolunteersWordsAndPlaceThenEndsIt() {
        // State tab 3 lists the job with JobID 1, whose values the texts below are compared
        // against.
        CommonwealJobDetail detail = detailFromTheList(R.id.tvStateType3, "社区敬老院陪护");
        // the volunteers the organisation accepted (G4's sign-ups) are counted
        int accepted = backend.data.where("CommonwealJobUser", r -> "1".equals(r.getString("JobID")) && r.getIntValue("IsSignUpConfirm") == 2).size();
        assertEquals("已报名：" + accepted + "人|敬老助残,陪伴老人|普通工作|扫码打卡|1000米|奖品: 社区超市10元代金券|工作结束后|李明|西湖区北山街1号",
                texts(detail, R.id.tvSignUpNumber, R.id.tvTypeNames, R.id.tvIsCompany, R.id.tvCheckType, R.id.tvCheckRange,
                        R.id.tvPrizeName, R.id.tvGetPrizeStep, R.id.tvUserName, R.id.tvAddress));
        // The subsidy line is matched only on its amount, because the words around it are not
        // fixed here.
        assertTrue(text(detail, R.id.tvSubsidyWork).contains("20.0"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layoutOtherImages)).getChildCount());
        assertEquals("全部(3)|好评(1)|中评(1)|差评(1)|评论（2）", texts(detail, R.id.tvJobReplyTab1, R.id.tvJobReplyTab2,
                R.id.tvJobReplyTab3, R.id.tvJobReplyTab4, R.id.tvGuestBookTitle));
        // Tab 4 carries a count of 1 in its title above, so its list holds one reply.
        click(detail, R.id.layoutJobReplyTab4);
        assertEquals(1, rows(detail.findViewById(R.id.lvJobReply)));

        ListView guestBook = detail.findViewById(R.id.lvGuestBook);
        // Lays out the guest book rows before the second row's images are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup images = guestBook.getChildAt(1).findViewById(R.id.layoutImagesContent);
        // Taps the second image of the second guest book row; the viewer counts from 1, hence
        // "2/2".
        images.getChildAt(1).performClick();
        PhotoView photos = next(PhotoView.class);
        assertEquals("2/2", text(photos, R.id.tvPhotoIndex));

        click(detail, R.id.tvAddressPosition);
        MapTaker map = next(MapTaker.class);
        assertEquals("西湖区", text(map, R.id.tvAddressPosition));
        // The map screen receives the job's coordinates as intent extras, here a longitude of
        // 120.13.
        assertEquals(120.13, map.getIntent().getDoubleExtra("Longitude", 0), 0.0001);

        // the entries to the volunteers' screens
        click(detail, R.id.imgShowOperation);
        assertEquals(CommonwealJobSignUpUser.class.getName(), started(detail, R.id.tvCommonwealJobSignUpUser));
        assertEquals(CommonwealJobCheck.class.getName(), started(detail, R.id.tvCommonwealJobCheck));
        assertEquals(CommonwealJobConfirmUser.class.getName(), started(detail, R.id.tvCommonwealJobConfirmUser));
        assertEquals(CommonwealJobConfirmRemedyCheck.class.getName(), started(detail, R.id.tvCommonwealJobConfirmRemedyCheck));
        assertEquals(CommonwealJobUser.class.getName(), started(detail, R.id.btnCommonwealJobUserMore));
        assertEquals(CommonwealJobUserMap.class.getName(), started(detail, R.id.layoutCommonwealJobUserMap));

        click(detail, R.id.tvShare);
        ShareTaker share = next(ShareTaker.class);
        assertEquals("社区敬老院陪护", share.getIntent().getStringExtra("ShareTitle"));
        assertTrue(share.getIntent().getStringExtra("WebPageUrl").endsWith("jobid=1"));
        click(share, R.id.btnShareToWXFriend);
        // No WeChat client is installed under Robolectric, so sharing shows this toast and the
        // share screen finishes.
        toast("您的设备未安装微信客户端");
        assertTrue(share.isFinishing());

        click(detail, R.id.tvEndSignUp);
        confirm();
        toast("报名已结束");
        // Ending sign-up sets IsSignUp to 2 in the job row; ending the job then sets IsEnd to 2
        // and shows the ended layout.
        assertEquals(2, job("1").getIntValue("IsSignUp"));
        click(detail, R.id.tvEndJob);
        confirm();
        toast("该工作已结束");
        assertEquals(2, job("1").getIntValue("IsEnd"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutEndJob2).getVisibility());
    }

    @Test
    public void listShowsTheOrganisationsJobsByStateAndOpensThem() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.mainTab1);
        click(main, R.id.layoutManageJob);
        CommonwealJobList list = next(CommonwealJobList.class);
        ListView lv = list.findViewById(R.id.lvCommonwealJob);
        assertEquals("公益工作", text(list, R.id.tvJobListTitle));
        // types 1 and 2 of the organisation: its activity notices and the other organisation's jobs left out
        int own = backend.data.where("CommonwealJob", r -> "1".equals(r.getString("CompanyID")) && r.getIntValue("BusinessType") < 3).size();
        waitFor(() -> rows(lv) == own);

        // the ones not approved: saved or refused
        loads(lv, () -> click(list, R.id.tvStateType1));
        // The tab-1 count excludes IsApproval 2 and 3, matching the comment above.
        waitFor(() -> rows(lv) == backend.data.where("CommonwealJob", r -> "1".equals(r.getString("CompanyID"))
                && r.getIntValue("BusinessType") < 3 && r.getIntValue("IsApproval") != 2 && r.getIntValue("IsApproval") != 3).size());
        // Shows that the state tab really narrows the list.
        assertTrue(own > rows(lv));
        click(list, R.id.tvSearchWords);
        type(list, R.id.etSearchWords, "河道");
        loads(lv, () -> click(list, R.id.btnSearchSure));
        assertEquals(1, rows(lv));
        tapRow(lv, "河道清洁");
        // A job that is not approved opens the edit form, here for JobID "5", and not the detail
        // screen.
        Intent edit = nextIntent();
        assertEquals(CommonwealJobEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("5", edit.getStringExtra("JobID"));

        loads(lv, () -> click(list, R.id.tvStateType0));
        // clickAgain is used for controls already tapped in this test.
        clickAgain(list, R.id.tvSearchWords);
        type(list, R.id.etSearchWords, "敬老院");
        loads(lv, () -> clickAgain(list, R.id.btnSearchSure));
        assertEquals(1, rows(lv));
        // The row is found by its state text, so the state label itself is checked as well.
        tapRow(lv, "进行中");
        Intent detail = nextIntent();
        assertEquals(CommonwealJobDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("JobID"));

        // pull to refresh shows what changed meanwhile
        job("1").put("IsSignUp", 2);
        job("1").put("IsEnd", 2);
        loads(lv, list::onRefresh);
        waitFor(() -> find(lv, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("已结束")) != null);

        click(main, R.id.layoutManageJob3);
        // The notices list is a second CommonwealJobList, titled differently and showing only the
        // BusinessType 3 row.
        CommonwealJobList notices = next(CommonwealJobList.class);
        ListView lv3 = notices.findViewById(R.id.lvCommonwealJob);
        assertEquals("活动通知", text(notices, R.id.tvJobListTitle));
        waitFor(() -> rows(lv3) == 1);
        tapRow(lv3, "植树节活动通知");
        // Notice rows open CommonwealJobDetail3 instead of CommonwealJobDetail.
        assertEquals(CommonwealJobDetail3.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void publishANewJobWithItsSelectorsThenSubmitIt() throws Exception {
        CommonwealJobEdit edit = newJobForm();
        // A new form hides submitting for approval until the job has been saved once; it appears
        // after saving below.
        assertEquals(View.GONE, edit.findViewById(R.id.btnSubmitApproval).getVisibility());
        edit.findViewById(R.id.etJobName).requestFocus();
        type(edit, R.id.etJobName, "湖滨公园清扫");

        click(edit, R.id.tvJobType);
        CommonwealJobTypeSelect types = next(CommonwealJobTypeSelect.class);
        LinearLayout groups = types.findViewById(R.id.layoutCommonwealJobType);
        // The type picker builds three groups, each with its own list; the second group holds the
        // picked type.
        waitFor(() -> groups.getChildCount() == 3);
        tapRow(listIn(groups.getChildAt(1)), "环保宣传");
        // a type checked and unchecked again leaves no empty group behind
        tapRow(listIn(groups.getChildAt(2)), "图书整理");
        tapRow(listIn(groups.getChildAt(2)), "图书整理");
        click(types, R.id.btnSure);
        deliver(edit, types);
        assertEquals("环保宣传", text(edit, R.id.tvJobType));

        click(edit, R.id.tvChildCompany);
        CompanyChildSelect children = next(CompanyChildSelect.class);
        ListView childList = children.findViewById(R.id.lvCompanyChild);
        waitFor(() -> rows(childList) == 2);
        tapRow(childList, "西湖义工协会文三路分队");
        deliver(edit, children);

        type(edit, R.id.etVolunteerHour, "3");
        click(edit, R.id.etBeginTimeSignUp);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January, shown below as "01月".
        date.updateDate(2099, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the date opens a time picker right away, so the latest dialog is now that one.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2099年01月09日 08:30", text(edit, R.id.etBeginTimeSignUp));
        // The job times are typed straight into their fields instead of using the pickers.
        type(edit, R.id.etBeginTimeJob, "2099年01月10日 09:00");
        type(edit, R.id.etEndTimeJob, "2099年01月10日 17:00");
        type(edit, R.id.etCheckRange, "1200");
        type(edit, R.id.etSignUpMax, "30");

        click(edit, R.id.tvSubsidySelect);
        CommonwealJobSubsidySelect subsidy = next(CommonwealJobSubsidySelect.class);
        subsidy.findViewById(R.id.etSubsidyWork).requestFocus();
        type(subsidy, R.id.etSubsidyWork, "15.5");
        // The second subsidy type is picked, stored below as SubsidyType 2.
        click(subsidy, R.id.layoutSubsidyType2);
        click(subsidy, R.id.btnSure);
        deliver(edit, subsidy);
        assertEquals("按小时补贴 15.5 元", text(edit, R.id.tvSubsidySelect));

        click(edit, R.id.tvPrizeSelect);
        CommonwealJobPrizeSelect prize = next(CommonwealJobPrizeSelect.class);
        click(prize, R.id.tvPrizeSelect);
        CompanyGoodsSelect goods = next(CompanyGoodsSelect.class);
        ListView goodsList = goods.findViewById(R.id.lvGoods);
        // the coupon's time is over and the other organisation's goods are not offered
        waitFor(() -> rows(goodsList) == 1);
        tapRow(goodsList, "志愿者文化衫");
        // The goods picker answers the prize picker, which then answers the form, so the results
        // are delivered in that order.
        deliver(prize, goods);
        click(prize, R.id.layoutPrizeType2);
        click(prize, R.id.btnSure);
        deliver(edit, prize);
        assertEquals("志愿者文化衫", text(edit, R.id.tvPrizeSelect));

        click(edit, R.id.tvGetPrizeStep);
        CommonwealJobPrizeStepSelect steps = next(CommonwealJobPrizeStepSelect.class);
        ListView stepList = steps.findViewById(R.id.lvStep);
        // a prize for each time is handed out only at a confirmation
        waitFor(() -> rows(stepList) == 1);
        tapRow(stepList, "每次时长确认后");
        click(steps, R.id.btnSure);
        deliver(edit, steps);

        type(edit, R.id.etInfoContent, "清扫湖边步道");
        click(edit, R.id.imgTitleImage);
        Intent taker = nextIntent();
        assertEquals(PhotoTaker.class.getName(), taker.getComponent().getClassName());
        // The picture result is delivered straight to the form without starting PhotoTaker.
        shadowOf(edit).receiveResult(taker, Activity.RESULT_OK, photo());

        click(edit, R.id.btnSave);
        toast("保存成功");
        JSONObject saved = backend.data.find("CommonwealJob", "JobName", "湖滨公园清扫");
        // Saving stores times as "yyyy-MM-dd HH:mm", turns 3 hours into 180 minutes (3 × 60),
        // stores the second subsidy and prize types as 2, and leaves IsApproval at 1.
        assertEquals("2*22|环保宣传|2|西湖义工协会文三路分队|2099-01-09 08:30|2099-01-10 17:00|180|1200|30|15.5|2|志愿者文化衫|2|5|1",
                fields(saved, "TypeIDs", "TypeNames", "ChildID", "ChildCompanyName", "BeginTimeSignUp", "EndTimeJob", "VolunteerMinute",
                        "CheckRange", "SignUpMax", "SubsidyWork", "SubsidyType", "PrizeName", "PrizeType", "GetPrizeStep", "IsApproval"));
        // The saved title image name must match a CommonwealJobImage row.
        assertFalse(backend.data.where("CommonwealJobImage", "FileName", saved.getString("TitleImage")).isEmpty());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnSubmitApproval).getVisibility());

        clickAgain(edit, R.id.btnSubmitApproval);
        confirm();
        toast("提交成功");
        // Submitting moves the saved row from IsApproval 1 to 2 and closes the form.
        assertEquals(2, saved.getIntValue("IsApproval"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void formChecksComeOneAtATimeBeforeSaving() throws Exception {
        CommonwealJobEdit edit = newJobForm();
        // Each save reports only the first failing check, so the test fixes one field at a time in
        // the form's order.
        click(edit, R.id.btnSave);
        assertEquals("请输入工作名称", prompt());
        edit.findViewById(R.id.etJobName).requestFocus();
        type(edit, R.id.etJobName, "企业志愿日");

        click(edit, R.id.tvIsCompanyName);
        CommonwealJobType2Select kind = next(CommonwealJobType2Select.class);
        click(kind, R.id.layoutIsCompany2);
        click(kind, R.id.btnSure);
        deliver(edit, kind);
        // Choosing the second kind makes the enterprise field required, as the next save shows.
        assertEquals("为企业发布的工作", text(edit, R.id.tvIsCompanyName));
        clickAgain(edit, R.id.btnSave);
        assertEquals("请选择企业", prompt());
        click(edit, R.id.tvForCompany);
        EnterpriseSelect enterprises = next(EnterpriseSelect.class);
        ListView enterpriseList = enterprises.findViewById(R.id.lvEnterprise);
        // only enterprises, the asking organisation left out
        waitFor(() -> rows(enterpriseList) == 1);
        tapRow(enterpriseList, "杭州绿源科技有限公司");
        click(enterprises, R.id.btnSure);
        deliver(edit, enterprises);

        clickAgain(edit, R.id.btnSave);
        assertEquals("请选择工作地点", prompt());
        click(edit, R.id.tvChildCompany);
        // Hands back a place result directly with ChildID "1", skipping the selector screen.
        shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra("ChildID", "1").putExtra("CompanyName", "西湖义工协会总部"));
        clickAgain(edit, R.id.btnSave);
        assertEquals("请输入上限时长", prompt());
        type(edit, R.id.etVolunteerHour, "9");
        clickAgain(edit, R.id.btnSave);
        // 9 hours exceeds the limit of 8; 2 passes.
        assertEquals("上限时长不能大于8小时", prompt());
        type(edit, R.id.etVolunteerHour, "2");
        clickAgain(edit, R.id.btnSave);
        assertEquals("请选择报名开始时间", prompt());
        type(edit, R.id.etBeginTimeSignUp, "2099年03月02日 08:00");
        // The job starts on 03-01 but sign-up starts on 03-02, so the order check fails; moving
        // sign-up to 02-01 passes it.
        type(edit, R.id.etBeginTimeJob, "2099年03月01日 08:00");
        type(edit, R.id.etEndTimeJob, "2099年03月01日 12:00");
        clickAgain(edit, R.id.btnSave);
        assertEquals("工作开始时间必须晚于报名开始时间", prompt());
        type(edit, R.id.etBeginTimeSignUp, "2099年02月01日 08:00");
        type(edit, R.id.etCheckRange, "999");
        clickAgain(edit, R.id.btnSave);
        // 999 is below the range; 1500 is accepted, so both ends of 1000–1500 count as inside.
        assertEquals("打卡范围必须在1000米 - 1500米之间", prompt());
        type(edit, R.id.etCheckRange, "1500");
        type(edit, R.id.etSignUpMax, "101");
        clickAgain(edit, R.id.btnSave);
        // 101 exceeds the limit of 100 read when the form opened; 100 passes.
        assertEquals("所需人数不能超过机构人数上限100", prompt());
        type(edit, R.id.etSignUpMax, "100");
        clickAgain(edit, R.id.btnSave);
        assertEquals("请上传标题图片", prompt());

        click(edit, R.id.imgTitleImage);
        shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, photo());
        clickAgain(edit, R.id.btnSave);
        toast("保存成功");
        JSONObject saved = backend.data.find("CommonwealJob", "JobName", "企业志愿日");
        // Saving keeps the second kind as IsCompany 2 with the chosen enterprise's name.
        assertEquals(2, saved.getIntValue("IsCompany"));
        assertEquals("杭州绿源科技有限公司", saved.getString("EnterpriseName"));
    }

    @Test
    public void aRefusedJobShowsWhyAndIsSavedWithNewImagesBeforeItIsSubmittedAgain() throws Exception {
        // JobID 5 is in state tab 1 and opens in the edit form with its refusal reason shown.
        tapInTheList(R.id.tvStateType1, "河道清洁");
        CommonwealJobEdit edit = next(CommonwealJobEdit.class);
        waitFor(() -> text(edit, R.id.etJobName).equals("河道清洁"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layoutIsReason).getVisibility());
        assertEquals("请补充安全保障措施", text(edit, R.id.tvIsReason));
        // the loaded duration is no change of its own: submitting asks to confirm at once
        click(edit, R.id.btnSubmitApproval);
        // Cancels the confirmation, so the job stays refused and unsubmitted.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_cancel).performClick();

        edit.findViewById(R.id.etJobName).requestFocus();
        type(edit, R.id.etJobName, "河道清洁（含安全措施）");
        clickAgain(edit, R.id.btnSubmitApproval);
        // After an edit, submitting is refused until the form is saved.
        assertEquals("信息已修改，请先保存", prompt());
        // the job's types come checked and keep their names when one is added
        click(edit, R.id.tvJobType);
        CommonwealJobTypeSelect types = next(CommonwealJobTypeSelect.class);
        LinearLayout groups = types.findViewById(R.id.layoutCommonwealJobType);
        waitFor(() -> groups.getChildCount() == 3);
        tapRow(listIn(groups.getChildAt(1)), "文明劝导");
        click(types, R.id.btnSure);
        deliver(edit, types);
        // The job's own type stays checked, so the added type is joined to it with ", ".
        assertEquals("环保宣传, 文明劝导", text(edit, R.id.tvJobType));
        click(edit, R.id.imgTitleImage);
        shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, photo());
        click(edit, R.id.btnAddOtherImages);
        shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, photo());
        // Adding one other image shows one view in the image row.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.layoutOtherImages)).getChildCount());
        click(edit, R.id.btnSave);
        toast("保存成功");
        // Saving sets IsApproval back to 1, empties IsReason and appends the new type id to
        // TypeIDs.
        assertEquals("河道清洁（含安全措施）|1||2*22,21", fields(job("5"), "JobName", "IsApproval", "IsReason", "TypeIDs"));
        // JobID 5 now has two image rows: the title image and the added one.
        assertEquals(2, backend.data.where("CommonwealJobImage", "JobID", "5").size());

        // Once saved, submitting asks to confirm and sets IsApproval to 2.
        clickAgain(edit, R.id.btnSubmitApproval);
        confirm();
        toast("提交成功");
        assertEquals(2, job("5").getIntValue("IsApproval"));
    }

    @Test
    public void detailFollowsTheJobsStateAndRepublishesAnEndedJob() throws Exception {
        CommonwealJobDetail timed = detailFromTheList(R.id.tvStateType3, "西湖景区文明劝导");
        assertEquals("固定时长|需要|报名已结束", texts(timed, R.id.tvVolunteerHourTitle, R.id.tvIsUploadImage, R.id.tvEndSignUp));
        // This fixed-duration job shows no check-in layout.
        assertEquals(View.GONE, timed.findViewById(R.id.layoutCheck).getVisibility());
        // ended meanwhile on another device
        job("2").put("IsEnd", 2);
        click(timed, R.id.imgShowOperation);
        click(timed, R.id.tvEndJob);
        confirm();
        assertEquals("工作已结束", prompt());

        CommonwealJobDetail waiting = detailFromTheList(R.id.tvStateType2, "垃圾分类宣传");
        // A job in state tab 2 shows the bottom tip and hides the operations menu.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.tvBottomTip).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.imgShowOperation).getVisibility());

        CommonwealJobDetail ended = detailFromTheList(R.id.tvStateType4, "图书馆整理志愿");
        assertEquals(View.VISIBLE, ended.findViewById(R.id.layoutEndJob2).getVisibility());
        click(ended, R.id.imgShowOperation);
        click(ended, R.id.tvCommonwealJobRePublish);
        CommonwealJobEdit edit = next(CommonwealJobEdit.class);
        // Republishing passes IsRePub 1 to the form and closes the ended detail screen.
        assertEquals(1, edit.getIntent().getIntExtra("IsRePub", 0));
        assertTrue(ended.isFinishing());
        waitFor(() -> text(edit, R.id.etJobName).equals("图书馆整理志愿"));
        type(edit, R.id.etBeginTimeSignUp, "2099年01月01日 08:00");
        type(edit, R.id.etBeginTimeJob, "2099年01月05日 09:00");
        type(edit, R.id.etEndTimeJob, "2099年01月05日 17:00");
        click(edit, R.id.imgTitleImage);
        shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, photo());
        click(edit, R.id.btnSave);
        toast("保存成功");
        // The first save creates a second row with the same name next to the ended one.
        assertEquals(2, backend.data.where("CommonwealJob", "JobName", "图书馆整理志愿").size());
        // saved again, the republished job is updated, not made once more
        ShadowToast.reset();
        clickAgain(edit, R.id.btnSave);
        toast("保存成功");
        assertEquals(2, backend.data.where("CommonwealJob", "JobName", "图书馆整理志愿").size());
        // The original JobID 3 keeps IsEnd 2 after the republished copy is saved.
        assertEquals(2, job("3").getIntValue("IsEnd"));
    }

    @Test
    public void activityNoticesArePublishedDeletedAndEnded() throws Exception {
        // BusinessType 3 makes the list open CommonwealJobEdit3 for activity notices.
        CommonwealJobList list = open(CommonwealJobList.class, new Intent().putExtra("BusinessType", 3));
        click(list, R.id.tvPublish);
        CommonwealJobEdit3 edit = next(CommonwealJobEdit3.class);
        waitFor(() -> text(edit, R.id.tvSignUpMaxUnit).contains("100"));
        edit.findViewById(R.id.etJobName).requestFocus();
        type(edit, R.id.etJobName, "江边环保宣讲");
        click(edit, R.id.tvChildCompany);
        CompanyChildSelect children = next(CompanyChildSelect.class);
        ListView childList = children.findViewById(R.id.lvCompanyChild);
        waitFor(() -> rows(childList) == 2);
        tapRow(childList, "西湖义工协会总部");
        deliver(edit, children);
        type(edit, R.id.etBeginTimeJob, "2099年04月01日 09:00");
        type(edit, R.id.etEndTimeJob, "2099年04月01日 11:00");
        type(edit, R.id.etCheckRange, "1000");
        type(edit, R.id.etSignUpMax, "50");
        click(edit, R.id.imgTitleImage);
        shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, photo());
        click(edit, R.id.btnSave);
        toast("保存成功");
        // The notice is stored with BusinessType 3 and its start time as "yyyy-MM-dd HH:mm".
        assertEquals("3|2099-04-01 09:00|1000|50", fields(backend.data.find("CommonwealJob", "JobName", "江边环保宣讲"),
                "BusinessType", "BeginTimeJob", "CheckRange", "SignUpMax"));
        click(edit, R.id.btnDelete);
        confirm();
        toast("删除成功");
        // Deleting removes the row and closes the form, so only the existing notice stays in the
        // list.
        assertNull(backend.data.find("CommonwealJob", "JobName", "江边环保宣讲"));
        assertTrue(edit.isFinishing());

        ListView lv = list.findViewById(R.id.lvCommonwealJob);
        waitFor(() -> rows(lv) == 1);
        tapRow(lv, "植树节活动通知");
        CommonwealJobDetail3 detail = next(CommonwealJobDetail3.class);
        waitFor(() -> text(detail, R.id.tvJobName).equals("植树节活动通知"));
        assertEquals("活动补贴 10.0 元|手动打卡", texts(detail, R.id.tvSubsidyWork, R.id.tvCheckType));
        click(detail, R.id.imgShowOperation);
        assertEquals(CommonwealJobCheckUser.class.getName(), started(detail, R.id.tvCommonwealJobCheckUser));
        click(detail, R.id.tvShare);
        // Notice share links use the CommonwealJob3 page with the notice's JobID 6.
        assertTrue(nextIntent().getStringExtra("WebPageUrl").endsWith("CommonwealJob3?jobid=6"));
        click(detail, R.id.tvEndJob);
        confirm();
        toast("活动已结束");
        // Ending the notice sets IsEnd 2; republishing then opens CommonwealJobEdit3 with IsRePub
        // 1.
        assertEquals(2, job("6").getIntValue("IsEnd"));
        click(detail, R.id.tvCommonwealJobRePublish);
        Intent again = nextIntent();
        assertEquals(CommonwealJobEdit3.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("IsRePub", 0));
    }
}

/*
 * Robolectric tests that drive the emergency-call and donation screens (list, edit, detail,
 * sign-up list, team picker) as a user would. They then check both the texts shown and the records
 * left in backend.data. The helpers read list rows through the adapter and choose view ids by the
 * class of the screen. They sleep 1.1 s past the app's tap guard before tapping again, and hand
 * activity results back themselves because each screen is built separately. Some tests move seed
 * begin times relative to today before opening the list, so time-based states and filters come out
 * the same on any day.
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest extends AppTestSupport {

    /**
     * Saves the login reply for the seed company account to preferences with user type 1, so
     * screens created afterwards find a signed-in company user.
     */
    private static void signIn() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // The reply comes from backend.answer for COMPANY_USER_LOGIN and is parsed into
        // CompanyUserInfoModel before saving.
        prefs.saveLoginUser(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"xihu@example.org\",\"password\":\"123456\"}"), 1), CompanyUserInfoModel.class));
        prefs.setLoginUserType(1);
    }

    /** The emergency calls list, opened from the manage tab of Main. */
    private static ActivityList callList() {
        // Signs in before Main is built so that Main starts with a signed-in user.
        signIn();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.mainTab1);
        // This click starts ActivityList; next() waits for that Intent and builds the screen from
        // it.
        click(main, R.id.layoutManageActivity2);
        ActivityList list = next(ActivityList.class);
        // The rows arrive from a worker thread, so the list is returned only once at least one
        // name is shown.
        waitFor(() -> !names(list).isEmpty());
        return list;
    }

    private static ListView rowsOf(Activity screen) {
        // Any screen that is neither ActivityList nor CompanyChildSelect, such as
        // ActivitySignUpUser, is read through lvSignUpUser and tvShowName.
        return screen.findViewById(screen instanceof ActivityList ? R.id.lvActivity
                : screen instanceof CompanyChildSelect ? R.id.lvCompanyChild : R.id.lvSignUpUser);
    }

    private static int nameOf(Activity screen) {
        return screen instanceof ActivityList ? R.id.tvActivityName
                : screen instanceof CompanyChildSelect ? R.id.tvCompanyName : R.id.tvShowName;
    }

    private static View row(Activity screen, int position) {
        ListView list = rowsOf(screen);
        // Passes no view to reuse and reads what the adapter builds, so rows can be read even
        // though the test never lays the ListView out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names the list shows, as its rows show them (header and footer rows left out). */
    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = rowsOf(screen).getAdapter();
        // A list with no adapter yet gives an empty result, which callList's wait treats as not
        // loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView name = row(screen, i).findViewById(nameOf(screen));
            // Positions whose view has no name field are skipped. In the first test position 0 is
            // such a row, so the three calls sit at positions 1 to 3.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the row showing the name, after the app's guard against fast taps has passed. */
    private static void tapRow(Activity screen, String name) throws InterruptedException {
        // 1100 ms is the same wait clickAgain uses, so a tap soon after an earlier one is not
        // swallowed.
        Thread.sleep(1100);
        ListAdapter adapter = rowsOf(screen).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(screen, i);
            TextView shown = row.findViewById(nameOf(screen));
            if (shown != null && shown.getText().toString().equals(name)) {
                // The click goes through the ListView with the row's position, which is what the
                // screen's item listener receives.
                rowsOf(screen).performItemClick(row, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Clicks a list filter and waits until the list shows the rows expected. */
    private static void filter(ActivityList list, int id, String... expected) {
        // loads registers its observer before the click, so a quick reload is not missed. The
        // names are then compared as an ordered list, and with no expected names the wait ends on
        // an empty list.
        loads(rowsOf(list), () -> click(list, id));
        waitFor(() -> names(list).equals(List.of(expected)));
    }

    /** Types into a field as a user does: focused first, so the screen sees the change. */
    private static void typeInto(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Picks a date and then a time in the pickers the field opens. */
    private static void pickTime(Activity screen, int id, Calendar c) {
        click(screen, id);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming the date runs the screen's date handler once the looper idles, which opens
        // the time picker that getLatestDialog returns next.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only hour and minute are set, so seconds and milliseconds stay as now. at(1, 9) is tomorrow
     * at 09:00 and at(-3, 9) three days ago at 09:00.
     */
    private static Calendar at(int daysFromToday, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /** Picks the team in CompanyChildSelect, whose result comes back to the edit screen. */
    private static void chooseChild(ActivityEdit edit, String name) throws InterruptedException {
        click(edit, R.id.tvChildCompany);
        Intent started = nextIntent();
        CompanyChildSelect select = open(CompanyChildSelect.class, started);
        // The team list loads on its own, so the wait is for the wanted name rather than for any
        // row.
        waitFor(() -> names(select).contains(name));
        tapRow(select, name);
        assertTrue(select.isFinishing());
        // The test passes the picker's result code and Intent to the edit screen itself, keyed by
        // the Intent that started the picker.
        shadowOf(edit).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** PhotoTaker gives back a picture file under "output". */
    private static void takePhoto(ActivityEdit edit, int id) throws IOException {
        click(edit, id);
        Intent started = nextIntent();
        assertEquals(PhotoTaker.class.getName(), started.getComponent().getClassName());
        // A 64 by 48 PNG in the cache directory gives the screen a real image file to read.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries the file's Uri under MediaStore.EXTRA_OUTPUT with RESULT_OK.
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)));
    }

    private static void confirm() {
        // Clicks OK in the app's own dialog layout rather than an AlertDialog button, then idles
        // so the confirmed action starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Only the newest toast is compared, so an earlier toast with the same text still showing
        // as latest would also end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONObject activity(String name) {
        // Gives null when no row matches, which the delete and validation checks rely on.
        return backend.data.find("Activity", "ActivityName", name);
    }

    private static String daysAgo(int days) {
        // The long literal keeps the product from overflowing int: 60 days is 5,184,000,000 ms,
        // above Integer.MAX_VALUE.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void callListFiltersTheOrganisationsCallsAndOpensDetailOrEdit() throws Exception {
        // The three begin times are set before the list loads: 60 days ago, today at 00:01 and 200
        // days ago. This makes each time filter below pick a fixed set of calls on any day.
        activity("寒潮应急送温暖").put("BeginTime", daysAgo(60));
        activity("台风过后清理街道").put("BeginTime", new SimpleDateFormat("yyyy-MM-dd 00:01").format(new Date()));
        activity("元旦夜间巡逻").put("BeginTime", daysAgo(200));
        ActivityList list = callList();
        assertEquals("紧急呼叫", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(List.of("元旦夜间巡逻", "台风过后清理街道", "寒潮应急送温暖"), names(list));
        // Positions start at 1 because position 0 is not a call row; the states read expired,
        // review not passed and in progress.
        assertEquals("已过期", text(row(list, 1), R.id.tvState));
        assertEquals("审核未通过", text(row(list, 2), R.id.tvState));
        assertEquals("进行中", text(row(list, 3), R.id.tvState));

        // Each state filter shows exactly one call; type 2 shows none and type 0 shows all three
        // again.
        filter(list, R.id.tvStateType3, "寒潮应急送温暖");
        filter(list, R.id.tvStateType4, "元旦夜间巡逻");
        filter(list, R.id.tvStateType1, "台风过后清理街道");
        filter(list, R.id.tvStateType2);
        filter(list, R.id.tvStateType0, "元旦夜间巡逻", "台风过后清理街道", "寒潮应急送温暖");

        // Today's call is in every time filter used here. The 60-day-old call is only in types 4
        // and 6, and the 200-day-old call only in type 6.
        filter(list, R.id.tvTimeType1, "台风过后清理街道");
        filter(list, R.id.tvTimeType4, "台风过后清理街道", "寒潮应急送温暖");
        filter(list, R.id.tvTimeType3, "台风过后清理街道");
        filter(list, R.id.tvTimeType6, "元旦夜间巡逻", "台风过后清理街道", "寒潮应急送温暖");

        click(list, R.id.tvSearchWords);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutSearch).getVisibility());
        // The words are padded with spaces and still match; confirming the search hides the search
        // panel again.
        type(list, R.id.etSearchWords, " 寒潮 ");
        filter(list, R.id.btnSearchSure, "寒潮应急送温暖");
        assertEquals(View.GONE, list.findViewById(R.id.layoutSearch).getVisibility());

        // The in-progress call opens ActivityDetail with its ID and type 2 for an emergency call.
        tapRow(list, "寒潮应急送温暖");
        Intent detail = nextIntent();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getCharSequenceExtra("ActivityID").toString());
        assertEquals(2, detail.getIntExtra("ActivityType", 0));

        // The search words stay in force across filter changes, so time filter 0 still shows only
        // the searched call.
        filter(list, R.id.tvTimeType0, "寒潮应急送温暖");
        type(list, R.id.etSearchWords, "");
        // clickAgain because the search field was clicked earlier in this test; clearing the words
        // and searching again restores all three.
        clickAgain(list, R.id.tvSearchWords);
        filter(list, R.id.btnSearchSure, "元旦夜间巡逻", "台风过后清理街道", "寒潮应急送温暖");
        // The call whose review did not pass opens ActivityEdit instead of the detail screen.
        tapRow(list, "台风过后清理街道");
        Intent edit = nextIntent();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getCharSequenceExtra("ActivityID").toString());
    }

    @Test
    public void aNewCallIsFilledInSavedWithItsImagesAndSubmitted() throws Exception {
        ActivityList list = callList();
        click(list, R.id.tvPublish);
        ActivityEdit edit = next(ActivityEdit.class);
        assertEquals("发布紧急呼叫", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        // A new call has no submit or delete button until it is saved.
        assertEquals(View.GONE, edit.findViewById(R.id.btnSubmitApproval).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnDelete).getVisibility());

        typeInto(edit, R.id.etActivityName, "社区防汛演练");
        chooseChild(edit, "西湖义工协会文三路分队");
        assertEquals("西湖义工协会文三路分队", ((TextView) edit.findViewById(R.id.tvChildCompany)).getText().toString());
        Calendar begin = at(1, 9);
        pickTime(edit, R.id.etBeginTime, begin);
        pickTime(edit, R.id.etEndTime, at(1, 17));
        // The field shows the date in Chinese year-month-day form, while the saved record uses
        // yyyy-MM-dd HH:mm.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 09:00").format(begin.getTime()),
                ((TextView) edit.findViewById(R.id.etBeginTime)).getText().toString());
        typeInto(edit, R.id.etInfoContent, "请带好雨具");
        takePhoto(edit, R.id.imgTitleImage);
        takePhoto(edit, R.id.btnAddOtherImages);
        // The title image does not go into layoutOtherImages; only the second photo adds a child
        // there.
        assertEquals(1, ((LinearLayout) edit.findViewById(R.id.layoutOtherImages)).getChildCount());

        click(edit, R.id.btnSave);
        waitForToast("保存成功");
        JSONObject saved = activity("社区防汛演练");
        // Saving stores type 2 and IsApproval 1; submitting later raises IsApproval to 2.
        assertEquals(2, saved.getIntValue("ActivityType"));
        assertEquals("西湖义工协会文三路分队", saved.getString("ChildCompanyName"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(begin.getTime()) + " 09:00", saved.getString("BeginTime"));
        assertEquals("请带好雨具", saved.getString("InfoContentNOHtml"));
        assertEquals(1, saved.getIntValue("IsApproval"));
        // The first image row matches the call's TitleImage and the second its OtherImages,
        // compared by file name.
        List<JSONObject> images = backend.data.where("ActivityImage", "ActivityID", saved.getString("ActivityID"));
        assertEquals(List.of(saved.getString("TitleImage"), saved.getString("OtherImages")),
                List.of(images.get(0).getString("FileName"), images.get(1).getString("FileName")));
        assertFalse(images.get(1).getString("ImageData").isEmpty());
        // Submit becomes available only after a successful save.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnSubmitApproval).getVisibility());

        click(edit, R.id.btnSubmitApproval);
        confirm();
        waitForToast("提交成功");
        assertTrue(edit.isFinishing());
        assertEquals(2, activity("社区防汛演练").getIntValue("IsApproval"));
    }

    @Test
    public void aRefusedCallShowsItsReasonIsSavedAgainAndDeleted() throws Exception {
        ActivityList list = callList();
        tapRow(list, "台风过后清理街道");
        ActivityEdit edit = next(ActivityEdit.class);
        // The record loads on a worker thread, and the refusal reason panel shows only once it
        // has.
        waitFor(() -> edit.findViewById(R.id.layoutIsReason).getVisibility() == View.VISIBLE);
        assertEquals("请补充活动地点和安全措施", ((TextView) edit.findViewById(R.id.tvIsReason)).getText().toString());
        assertEquals("西湖义工协会总部", ((TextView) edit.findViewById(R.id.tvChildCompany)).getText().toString());
        assertEquals("2025年05月01日 08:00", ((TextView) edit.findViewById(R.id.etBeginTime)).getText().toString());

        typeInto(edit, R.id.etActivityName, "台风过后清理北山街");
        // An unsaved change blocks submitting with a prompt, so the name has to be saved first.
        click(edit, R.id.btnSubmitApproval);
        assertEquals("信息已修改，请先保存", prompt());
        click(edit, R.id.btnSave);
        waitForToast("保存成功");
        JSONObject saved = backend.data.find("Activity", "ActivityID", "2");
        assertEquals("台风过后清理北山街", saved.getString("ActivityName"));
        // Saving again leaves IsApproval at 1.
        assertEquals(1, saved.getIntValue("IsApproval"));

        click(edit, R.id.btnDelete);
        confirm();
        waitForToast("删除成功");
        assertTrue(edit.isFinishing());
        // Deleting removes the record from the data rather than marking it.
        assertNull(backend.data.find("Activity", "ActivityID", "2"));
    }

    @Test
    public void theEditScreenChecksItsFieldsInTurnAndAsksBeforeLeavingChanges() throws Exception {
        signIn();
        // An empty ActivityID with type 3 opens the screen for a new donation.
        ActivityEdit edit = open(ActivityEdit.class, new Intent().putExtra("ActivityID", "").putExtra("ActivityType", 3));
        assertEquals("发布捐赠信息", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        // Saving checks one field at a time and stops at the first that fails, so each fix reveals
        // the next prompt: name, team, begin, end, end after begin, end after now.
        click(edit, R.id.btnSave);
        assertEquals("请输入名称", prompt());
        typeInto(edit, R.id.etActivityName, "冬衣捐赠");
        // clickAgain, because a second save within the tap guard would be ignored.
        clickAgain(edit, R.id.btnSave);
        assertEquals("请选择所属专业团队", prompt());
        chooseChild(edit, "西湖义工协会总部");
        clickAgain(edit, R.id.btnSave);
        assertEquals("请选择开始时间", prompt());
        pickTime(edit, R.id.etBeginTime, at(2, 9));
        clickAgain(edit, R.id.btnSave);
        assertEquals("请选择结束时间", prompt());
        // The end is the same day at 09:00 as the begin, so it is not later than the begin.
        pickTime(edit, R.id.etEndTime, at(2, 9));
        clickAgain(edit, R.id.btnSave);
        assertEquals("结束时间必须大于开始时间", prompt());
        clickAgain(edit, R.id.etBeginTime);
        ShadowDialog.getLatestDialog().dismiss();
        // Begin three days ago and end two days ago pass the order check but fail the check
        // against the current time.
        pickTime(edit, R.id.etBeginTime, at(-3, 9));
        clickAgain(edit, R.id.etEndTime);
        ShadowDialog.getLatestDialog().dismiss();
        pickTime(edit, R.id.etEndTime, at(-2, 9));
        clickAgain(edit, R.id.btnSave);
        assertEquals("结束时间必须大于当前时间", prompt());
        // A failed check saves nothing.
        assertNull(activity("冬衣捐赠"));

        click(edit, R.id.btnBack);
        assertEquals("信息已修改，确定不保存直接返回吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_message)).getText().toString());
        // The screen stays open until the leave prompt is confirmed.
        assertFalse(edit.isFinishing());
        confirm();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theDetailListsTheSignUpsAndEndsTheCall() throws Exception {
        ActivityList list = callList();
        tapRow(list, "寒潮应急送温暖");
        ActivityDetail detail = next(ActivityDetail.class);
        // The operation menu becomes visible only after the call has loaded.
        waitFor(() -> detail.findViewById(R.id.imgShowOperation).getVisibility() == View.VISIBLE);
        TextView end = detail.findViewById(R.id.tvEndActivity);
        assertEquals("结束呼叫", end.getText().toString());

        click(detail, R.id.imgShowOperation);
        click(detail, R.id.tvSignUpInfo);
        ActivitySignUpUser signUps = next(ActivitySignUpUser.class);
        assertEquals("寒潮应急送温暖", ((TextView) signUps.findViewById(R.id.tvActivityName)).getText().toString());
        // Waits for exactly the three sign-ups in the seed data.
        waitFor(() -> names(signUps).size() == 3);
        assertEquals(List.of("张伟", "小陈", "vol_wu"), names(signUps));
        assertEquals(View.GONE, row(signUps, 0).findViewById(R.id.tvUserIsLogoff).getVisibility());
        // Only the third sign-up is marked as logged off.
        assertEquals(View.VISIBLE, row(signUps, 2).findViewById(R.id.tvUserIsLogoff).getVisibility());
        tapRow(signUps, "张伟");
        Intent friend = nextIntent();
        assertEquals(IMFriendInfo.class.getName(), friend.getComponent().getClassName());
        // Tapping a sign-up passes both the user's ID and IM ID as strings.
        assertEquals("1", friend.getStringExtra("UserIDFriend"));
        assertEquals("101", friend.getStringExtra("IMUserIDFriend"));

        // clickAgain, since the menu was opened earlier in this test.
        clickAgain(detail, R.id.imgShowOperation);
        click(detail, R.id.tvEndActivity);
        assertEquals("确定要结束该活动吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_message)).getText().toString());
        confirm();
        waitForToast("呼叫已结束");
        assertEquals("呼叫已结束", end.getText().toString());
        // After ending, the button shows the ended text and no longer reacts to clicks.
        assertFalse(end.hasOnClickListeners());
        assertEquals(0, activity("寒潮应急送温暖").getIntValue("IsEnd"));
    }

    @Test
    public void theDetailOfAnExpiredCallAnUnapprovedCallAndADonation() {
        signIn();
        ActivityDetail expired = open(ActivityDetail.class, new Intent().putExtra("ActivityID", "3").putExtra("ActivityType", 2));
        waitFor(() -> expired.findViewById(R.id.imgShowOperation).getVisibility() == View.VISIBLE);
        TextView end = expired.findViewById(R.id.tvEndActivity);
        // The expired call already shows the ended text and has no click handler.
        assertEquals("呼叫已结束", end.getText().toString());
        assertFalse(end.hasOnClickListeners());

        ActivityDetail refused = open(ActivityDetail.class, new Intent().putExtra("ActivityID", "2").putExtra("ActivityType", 2));
        // The call whose review did not pass shows the bottom tip and no operation menu.
        waitFor(() -> refused.findViewById(R.id.tvBottomTip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refused.findViewById(R.id.imgShowOperation).getVisibility());

        ActivityDetail donation = open(ActivityDetail.class, new Intent().putExtra("ActivityID", "4").putExtra("ActivityType", 3));
        // Type 3 switches the wording to donation and hides the sign-up section.
        assertEquals("捐赠信息详情", ((TextView) donation.findViewById(R.id.tvActivityTitle)).getText().toString());
        assertEquals(View.GONE, donation.findViewById(R.id.layoutSignUpInfo).getVisibility());
        waitFor(() -> donation.findViewById(R.id.imgShowOperation).getVisibility() == View.VISIBLE);
        click(donation, R.id.imgShowOperation);
        click(donation, R.id.tvEndActivity);
        // The end prompt uses the donation wording.
        assertEquals("确定要结束该捐赠吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_message)).getText().toString());
        confirm();
        waitForToast("捐赠已结束");
        assertEquals(0, backend.data.find("Activity", "ActivityID", "4").getIntValue("IsEnd"));
    }
}

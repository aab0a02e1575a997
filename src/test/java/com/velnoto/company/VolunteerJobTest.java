/*
 * Exercises the company's volunteer job screens under Robolectric against the backend fixture:
 * accepting sign-ups, QR check-in, accepted volunteers with their time and map, confirming hours
 * for a day picked on a calendar, reviewing timed-job submissions and adding a made-up day. Each
 * test opens a screen with a job intent, waits for the backend's data to fill its list, then taps
 * rows and buttons. Results of started screens are handed back to their callers by hand, and the
 * helpers at the end find rows by the text they show, wait out the fast-tap guard and run queued
 * main-thread work.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnoto.company.dao.VolunteerDao;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VolunteerJobTest extends AppTestSupport {

    private static final String JOB = "社区敬老院陪护";

    /**
     * Runs before every test and stores the backend's answer to a company login as the logged-in
     * user with type 1, so every screen acts for that company.
     */
    @Before
    public void signIn() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        prefs.saveLoginUser(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"xihu@example.org\",\"password\":\"123456\"}"), 1),
                CompanyUserInfoModel.class));
        prefs.setLoginUserType(1);
    }

    @Test
    public void signUpsAreAcceptedOneAndAllAndSearchedFromTheJobDetail() {
        CommonwealJobDetail detail = open(CommonwealJobDetail.class, new Intent().putExtra("JobID", "1"));
        // The job name appears only once the job's data has loaded, so the menu below acts on a
        // loaded job.
        waitFor(() -> JOB.equals(text(detail, R.id.tvJobName)));
        click(detail, R.id.imgShowOperation);
        click(detail, R.id.tvCommonwealJobSignUpUser);
        CommonwealJobSignUpUser signUps = next(CommonwealJobSignUpUser.class);
        ListView list = signUps.findViewById(R.id.lvSignUpUser);
        // All six sign-ups must load before any row can be looked up by name.
        waitFor(() -> rows(list) == 6);

        row(list, R.id.tvShowName, "小陈").findViewById(R.id.btnSignUpConfirm).performClick();
        waitFor(() -> "已确认".equals(shown(list, "小陈", R.id.tvSignUpConfirm)));
        // Accepting all sends the waiting volunteers but the closed account (vol_wu).
        click(signUps, R.id.btnConfirmAll);
        dialogOk();
        waitFor(() -> "已确认".equals(shown(list, "赵磊", R.id.tvSignUpConfirm)));
        // The closed account's tvIsSignUpConfirm text stays "1", and the refused sign-up is left
        // refused by accepting all.
        assertEquals("1", text(row(list, R.id.tvShowName, "vol_wu"), R.id.tvIsSignUpConfirm));
        assertEquals("已拒绝", shown(list, "王芳", R.id.tvSignUpConfirm));

        click(signUps, R.id.btnSearch);
        CommonwealJobSignUpUserSearch search = next(CommonwealJobSignUpUserSearch.class);
        type(search, R.id.etSearchWords, "赵");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvSignUpUser);
        waitFor(() -> rows(found) == 1);
        assertEquals("已确认", shown(found, "赵磊", R.id.tvSignUpConfirm));
    }

    @Test
    public void aScannedVolunteerCodeChecksInAndListsTheVolunteer() {
        CommonwealJobCheck check = open(CommonwealJobCheck.class, new Intent().putExtra("JobID", "1"));
        // Both the name and a count of zero must show first, so the count of one read next comes
        // from this scan.
        waitFor(() -> JOB.equals(text(check, R.id.tvJobName)) && "0".equals(text(check, R.id.tvCheckCount)));
        scan(check, "YGSJ-USER|V330100001");
        waitFor(() -> "1".equals(text(check, R.id.tvCheckCount)));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The check screen's time is five characters long, shorter than the dated times in the
        // list below.
        assertEquals(5, text(check, R.id.tvCheckTime).length());

        CommonwealJobCheckUser users = open(CommonwealJobCheckUser.class, job("1"));
        ListView list = users.findViewById(R.id.lvCheckUser);
        waitFor(() -> rows(list) == 2);
        // The new check-in is dated today, while the other one keeps its stored time.
        assertTrue(shown(list, "张伟", R.id.tvCheckTime).startsWith(LocalDate.now().toString()));
        assertEquals("2026-12-10 11:30", shown(list, "李娜", R.id.tvCheckTime));

        click(users, R.id.btnSearch);
        CommonwealJobCheckUserSearch search = next(CommonwealJobCheckUserSearch.class);
        type(search, R.id.etSearchWords, "V330100004");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvCheckUser);
        waitFor(() -> rows(found) == 1);
        assertEquals("李娜", text(row(found, 0), R.id.tvShowName));
    }

    @Test
    public void acceptedVolunteersShowWithTheirTimeAndOnTheMap() {
        // A volunteer with confirmed hours shows them beside the state; one without shows the
        // state alone.
        CommonwealJobUser users = open(CommonwealJobUser.class, job("1").putExtra("BusinessType", 1));
        ListView list = users.findViewById(R.id.lvSignUpUser);
        waitFor(() -> rows(list) == 2);
        assertEquals("已确认工时 2小时", shown(list, "张伟", R.id.tvState));
        assertEquals("已确认", shown(list, "李娜", R.id.tvState));

        CommonwealJobUserMap map = open(CommonwealJobUserMap.class, job("1").putExtra("BusinessType", 1)
                .putExtra("ChildLongitude", "120.13").putExtra("ChildLatitude", "30.26"));
        // The map screen keeps the job's volunteers in VolunteerDao; volunteer 1 appearing means
        // the load is done, and volunteer 4 is not stored for this job.
        waitFor(() -> new VolunteerDao(map).getModel("1") != null);
        assertEquals("工作地图", text(map, R.id.tvTitle));
        assertEquals(null, new VolunteerDao(map).getModel("4"));

        CommonwealJobUserTime time = open(CommonwealJobUserTime.class, job("1").putExtra("JobUserID", "1")
                .putExtra("UserID", "1").putExtra("VolunteerMinute", 240));
        ListView days = time.findViewById(R.id.lvCommonwealJobTime);
        // Two days of work load; the first is unconfirmed, and tapping the second opens its
        // confirmation view with hours, company reply, subsidy and prize.
        waitFor(() -> rows(days) == 2);
        assertEquals("未确认", shown(days, R.id.tvTimeJob, "2026-12-10", R.id.tvConfirm));
        clickRow(days, R.id.tvTimeJob, "2026-12-11");
        CommonwealJobConfirmUserView view = next(CommonwealJobConfirmUserView.class);
        assertEquals("2 小时", text(view, R.id.tvVolunteerHour));
        assertEquals("认真负责", text(view, R.id.tvReplyContentCompany));
        assertEquals("20.0 元", text(view, R.id.tvSubsidyWorkMoneyGet));
        assertEquals("社区超市10元代金券", text(view, R.id.tvPrize));
        waitFor(() -> "张伟".equals(text(view, R.id.tvShowName)));
    }

    @Test
    public void aDayOfWorkIsPickedOnTheCalendarAndConfirmedOneAndAll() {
        CommonwealJobConfirmUser confirm = open(CommonwealJobConfirmUser.class, job("1"));
        ListView list = confirm.findViewById(R.id.lvConfirmUser);
        waitFor(() -> rows(list) == 2);
        // Before any day is picked, the first volunteer is shown as an unconfirmed exception.
        assertEquals("异常未确认", shown(list, "张伟", R.id.tvConfirm));

        click(confirm, R.id.btnDate);
        Intent pick = nextIntent();
        CalendarPicker picker = open(CalendarPicker.class, pick);
        LocalDate now = LocalDate.now();
        // Steps the calendar back from the current month to the month holding the fixture's days;
        // two months later gives i = 2 and two presses of Previous, and at or before that month
        // the loop does nothing.
        for (int i = (now.getYear() - 2026) * 12 + now.getMonthValue() - 12; i > 0; i--) {
            clickAgain(picker, R.id.btnPrevMonth);
        }
        waitFor(() -> text(picker, R.id.tvYearMonth).startsWith("2026年12月"));
        GridView grid = picker.findViewById(R.id.gvCalender);
        // A day with stored work shows its tvHasData mark; a day without it keeps the mark
        // invisible rather than gone.
        assertEquals(View.VISIBLE, day(grid, "10").findViewById(R.id.tvHasData).getVisibility());
        assertEquals(View.INVISIBLE, day(grid, "11").findViewById(R.id.tvHasData).getVisibility());
        // Waits out the fast-tap guard before tapping the day cell.
        pause();
        grid.performItemClick(day(grid, "10"), position(grid, "10"), 0);
        // Hands the picked day back to the confirm screen, which then lists each volunteer's hours
        // for that day.
        returnResult(confirm, pick, picker);
        waitFor(() -> "2026-12-10".equals(text(confirm, R.id.btnDate)) && "4 小时".equals(shown(list, "张伟", R.id.tvHours)));
        assertEquals("2 小时 30 分", shown(list, "李娜", R.id.tvHours));

        clickRow(list, R.id.tvShowName, "张伟");
        Intent edit = nextIntent();
        CommonwealJobConfirmUserInfo info = open(CommonwealJobConfirmUserInfo.class, edit);
        // The edit screen is filled from the row: four hours and the stored start time.
        assertEquals("4", text(info, R.id.etVolunteerHour));
        assertEquals("08:00", text(info, R.id.etBeginTimeJob));
        click(info, R.id.tvJobCheckInfo);
        CommonwealJobUserCheckInfo checks = next(CommonwealJobUserCheckInfo.class);
        ListView checkList = checks.findViewById(R.id.lvCommonwealJobCheck);
        waitFor(() -> rows(checkList) == 2);
        assertEquals("2026-12-10 12:30:00", text(row(checkList, 1), R.id.tvCheckTime));
        type(info, R.id.etVolunteerHour, "3");
        type(info, R.id.etVolunteerMinute, "30");
        // Three stars for praise; the on-time rating is untouched and reads 5 after saving.
        rate(info.findViewById(R.id.rbPraiseCompany), 3);
        click(info, R.id.btnConfirm);
        dialogOk();
        // Once the edit screen's result reaches the confirm screen, the edited row shows its new
        // hours and ratings while the other row is still unconfirmed.
        returnResult(confirm, edit, info);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "已确认".equals(shown(list, "张伟", R.id.tvConfirm)));
        assertEquals("3 小时 30 分", shown(list, "张伟", R.id.tvHours));
        assertEquals("3", shown(list, "张伟", R.id.tvPraiseCompany));
        assertEquals("5", shown(list, "张伟", R.id.tvPraiseOnTimeCompany));
        assertEquals("未确认", shown(list, "李娜", R.id.tvConfirm));

        // Confirming all confirms the remaining volunteer with the hours already listed for them.
        click(confirm, R.id.btnConfirmAll);
        dialogOk();
        waitFor(() -> "已确认".equals(shown(list, "李娜", R.id.tvConfirm)));
        clickRow(list, R.id.tvShowName, "李娜");
        CommonwealJobConfirmUserView view = next(CommonwealJobConfirmUserView.class);
        assertEquals("2 小时 30 分", text(view, R.id.tvVolunteerHour));

        // The confirmed hours show again in the job's list of make-up check-ins.
        CommonwealJobConfirmRemedyCheck remedy = open(CommonwealJobConfirmRemedyCheck.class, job("1"));
        ListView volunteers = remedy.findViewById(R.id.lvSignUpUser);
        waitFor(() -> rows(volunteers) == 2);
        // Totals include earlier confirmed days: the volunteer shown with 2 hours before gains 3
        // hours 30 minutes, giving 5 hours 30 minutes.
        assertEquals("5 小时 30 分", shown(volunteers, "张伟", R.id.tvVolunteerHour));
        assertEquals("2 小时 30 分", shown(volunteers, "李娜", R.id.tvVolunteerHour));
    }

    @Test
    public void aTimedJobsSubmissionIsPassedThenConfirmed() {
        // Job 2's list holds three volunteers, one submitted but unconfirmed and one not
        // submitted.
        CommonwealJobConfirmUserTime timed = open(CommonwealJobConfirmUserTime.class, job("2"));
        ListView list = timed.findViewById(R.id.lvConfirmUser);
        waitFor(() -> rows(list) == 3);
        assertEquals("已提交未确认", shown(list, "张伟", R.id.tvConfirm));
        assertEquals("未提交", shown(list, "小陈", R.id.tvConfirm));

        clickRow(list, R.id.tvShowName, "张伟");
        Intent edit = nextIntent();
        CommonwealJobConfirmUserInfoTime info = open(CommonwealJobConfirmUserInfoTime.class, edit);
        assertEquals("在断桥入口劝导游客文明游览两小时", text(info, R.id.tvSubmitContent));
        // The confirm button stays hidden until the submission is marked qualified, which also
        // stamps today's review time and sets the value to 2.0.
        assertEquals(View.GONE, info.findViewById(R.id.btnConfirm).getVisibility());
        click(info, R.id.layoutSubmitQualified);
        waitFor(() -> info.findViewById(R.id.btnConfirm).getVisibility() == View.VISIBLE);
        assertTrue(text(info, R.id.tvSubmitReviewTime).startsWith("审核时间：" + LocalDate.now()));
        assertEquals("2.0", text(info, R.id.tvVolunteerValue));
        click(info, R.id.btnConfirm);
        dialogOk();
        returnResult(timed, edit, info);
        waitFor(() -> "已确认".equals(shown(list, "张伟", R.id.tvConfirm)));

        clickRow(list, R.id.tvShowName, "张伟");
        CommonwealJobConfirmUserViewTime view = next(CommonwealJobConfirmUserViewTime.class);
        assertEquals("2 小时", text(view, R.id.tvVolunteerHour));

        // The search opened from the list finds another volunteer, whose row opens the view screen
        // with that volunteer's own submission.
        click(timed, R.id.btnSearch);
        CommonwealJobConfirmUserTimeSearch search = next(CommonwealJobConfirmUserTimeSearch.class);
        type(search, R.id.etSearchWords, "王芳");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvConfirmUser);
        waitFor(() -> rows(found) == 1);
        clickRow(found, R.id.tvShowName, "王芳");
        CommonwealJobConfirmUserViewTime other = next(CommonwealJobConfirmUserViewTime.class);
        assertEquals("在苏堤劝导游客不要乱扔垃圾", text(other, R.id.tvSubmitContent));
        assertEquals("2.0", text(other, R.id.tvVolunteerValue));
    }

    @Test
    public void aSubmissionIsSentBackOnlyWithAReasonAndCantBeConfirmed() {
        CommonwealJobConfirmUserTimeSearch search = open(CommonwealJobConfirmUserTimeSearch.class, job("2"));
        type(search, R.id.etSearchWords, "张");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvConfirmUser);
        waitFor(() -> rows(found) == 1);
        clickRow(found, R.id.tvShowName, "张伟");
        CommonwealJobConfirmUserInfoTime info = next(CommonwealJobConfirmUserInfoTime.class);
        // The review bar is shown; sending back with an empty reason only toasts, so the dialog
        // must be opened again.
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutSubmitBottom).getVisibility());
        click(info, R.id.layoutSubmitBack);
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        assertEquals("请输入退回原因", ShadowToast.getTextOfLatestToast());
        clickAgain(info, R.id.layoutSubmitBack);
        Dialog reason = ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.control_dialog_input)).setText("照片看不清");
        reason.findViewById(R.id.control_dialog_ok).performClick();
        waitFor(() -> info.findViewById(R.id.layoutSubmitFail).getVisibility() == View.VISIBLE);
        assertEquals("照片看不清", text(info, R.id.tvSubmitFailReason));
        assertEquals(View.GONE, info.findViewById(R.id.btnConfirm).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvConfirmTip).getVisibility());
    }

    @Test
    public void aMadeUpDayIsAddedToAVolunteersTimeWithinItsSpan() {
        // A controller is kept so the list screen can be paused and resumed after the new day is
        // saved.
        ActivityController<CommonwealJobConfirmRemedyCheck> controller =
                Robolectric.buildActivity(CommonwealJobConfirmRemedyCheck.class, job("1").putExtra("VolunteerMinute", 240)).setup();
        CommonwealJobConfirmRemedyCheck remedy = controller.get();
        ListView list = remedy.findViewById(R.id.lvSignUpUser);
        waitFor(() -> rows(list) == 2);
        assertEquals("2 小时", shown(list, "张伟", R.id.tvVolunteerHour));

        clickRow(list, R.id.tvShowName, "张伟");
        CommonwealJobUserTime time = next(CommonwealJobUserTime.class);
        ListView days = time.findViewById(R.id.lvCommonwealJobTime);
        waitFor(() -> rows(days) == 2);
        click(time, R.id.tvAdd);
        Intent add = nextIntent();
        CommonwealJobConfirmUserInfo info = open(CommonwealJobConfirmUserInfo.class, add);
        click(info, R.id.etTimeJob);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 picks the twelfth month, the one the expected
        // row shows.
        date.updateDate(2026, 11, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setTime(info, R.id.etBeginTimeJob, 9);
        setTime(info, R.id.etEndTimeJob, 11);
        // A start at 9 and an end at 11 give a two-hour span, which fills the hours field with 2.
        assertEquals("2", text(info, R.id.etVolunteerHour));
        type(info, R.id.etVolunteerMinute, "30");
        // Adding 30 minutes makes 2 hours 30 minutes, longer than the span, so saving is refused;
        // closePrompt clears that prompt before the retry.
        click(info, R.id.btnConfirm);
        dialogOk();
        assertEquals("工作时长不能大于开始结束时间差", closePrompt());
        type(info, R.id.etVolunteerMinute, "0");
        clickAgain(info, R.id.btnConfirm);
        dialogOk();
        returnResult(time, add, info);
        waitFor(() -> rows(days) == 3);
        assertEquals("已确认", shown(days, R.id.tvTimeJob, "2026-12-14", R.id.tvConfirm));

        controller.pause().resume();
        // After pause and resume the total reads 4 hours: the earlier 2 plus the 2 just added.
        waitFor(() -> "4 小时".equals(shown(list, "张伟", R.id.tvVolunteerHour)));
        click(remedy, R.id.btnSearch);
        CommonwealJobConfirmRemedyCheckSearch search = next(CommonwealJobConfirmRemedyCheckSearch.class);
        type(search, R.id.etSearchWords, "李");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvSignUpUser);
        waitFor(() -> rows(found) == 1);
        assertEquals("李娜", text(row(found, 0), R.id.tvShowName));
    }

    // ---- driving the screens ----

    private static Intent job(String jobId) {
        // Job 1 gets JOB as its name and any other id gets the second job's name.
        return new Intent().putExtra("JobID", jobId).putExtra("JobName", "1".equals(jobId) ? JOB : "西湖景区文明劝导");
    }

    /** Hands QRCodeReader's result to the check-in screen the way Android does. */
    private static void scan(CommonwealJobCheck check, String code) {
        clickAgain(check, R.id.btnScan);
        Intent reader = nextIntent();
        // Fails at once if the scan button starts anything but the reader.
        assertEquals(QRCodeReader.class.getName(), reader.getComponent().getClassName());
        shadowOf(check).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("QRCode", code));
        idle();
    }

    /** Gives the caller the result the finishing screen set. */
    private static void returnResult(Activity caller, Intent started, Activity screen) {
        // Waits until the screen is finishing, so its result code and intent are set before they
        // are read.
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work posted by the caller's result handling, so the next step sees its effects.
        idle();
    }

    private static void setTime(Activity screen, int field, int hour) {
        // Opens the field's time picker, sets the hour with minute 0 and presses OK.
        clickAgain(screen, field);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Touches the right half of a star of a rating bar, as a finger gives that many stars. */
    private static void rate(View bar, int stars) {
        // Runs pending main-thread work before the star's position is read.
        idle();
        // Star n is child n - 1; for 3 stars the down and up land on child 2 at its left edge plus
        // three quarters of its width, halfway down.
        View star = ((ViewGroup) bar).getChildAt(stars - 1);
        float x = star.getLeft() + star.getWidth() * 0.75f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, star.getHeight() / 2f, 0));
        }
    }

    private static void dialogOk() {
        // Presses OK on the newest dialog and runs the work it posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        idle();
    }

    /** The newest prompt's message; the prompt is closed, so the next one can be told apart. */
    private static String closePrompt() {
        String message = prompt();
        // Walks a copy, so the list cannot change under the loop if dismissing removes entries
        // from it.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            dialog.dismiss();
        }
        idle();
        return message;
    }

    private static int rows(ListView list) {
        // A list without an adapter has not been filled and counts 0; otherwise headers and
        // footers are subtracted, so 8 items with one header and one footer give 6 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int index) {
        // Builds the row fresh from the adapter with no reused view, so it reflects the adapter's
        // current data even if the list has not laid it out.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static int index(ListView list, int key, String value) {
        // Returns the first row whose key view shows the value, and fails the test when no row
        // does.
        for (int i = 0; i < rows(list); i++) {
            if (value.equals(text(row(list, i), key))) {
                return i;
            }
        }
        throw new AssertionError("no row " + value);
    }

    private static View row(ListView list, int key, String value) {
        return row(list, index(list, key, value));
    }

    private static String shown(ListView list, String name, int id) {
        // Looks the row up by the name shown in tvShowName.
        return shown(list, R.id.tvShowName, name, id);
    }

    private static String shown(ListView list, int key, String value, int id) {
        return text(row(list, key, value), id);
    }

    /** Taps a row after the app's guard against fast taps on lists has passed. */
    private static void clickRow(ListView list, int key, String value) {
        pause();
        int i = index(list, key, value);
        // The click position adds the header count, which matches row i's adapter position.
        list.performItemClick(row(list, i), list.getHeaderViewsCount() + i, 0);
        idle();
    }

    private static int position(GridView grid, String day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Returns the first cell whose tvDay text matches, and fails the test otherwise.
            if (day.equals(text(grid.getAdapter().getView(i, null, grid), R.id.tvDay))) {
                return i;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static View day(GridView grid, String day) {
        return grid.getAdapter().getView(position(grid, day), null, grid);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pause() {
        try {
            // Waits a little over a second so the fast-tap guard has passed; an interruption fails
            // the test.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work is done before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

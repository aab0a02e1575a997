/*
 * Robolectric tests that drive the leader's screens against the shared test backend: asking for
 * preinstalled work with a date, time and head count, the home and account tabs, the storage
 * permission and location, the message-check thread, account editing, password change, and the job
 * list with filtering and confirmation. Most tests begin with signIn, which stores the backend's
 * login reply in preferences so RecipientMain can open without the login screen. Screens are
 * chained by taking the next started activity, and a finished screen's result reaches its caller
 * through returnResult. Assertions check both what the screens show and the rows the backend
 * keeps.
 */
package com.velnoto.company;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.velnoto.company.dao.LocationDao;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.model.LocationInfoModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test in Robolectric on the main looper, so UI work posted by the app only runs where a
 * helper or the test idles the looper or waits.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipientTest extends AppTestSupport {

    /**
     * Listed in the order RecipientMain requests them, since assertArrayEquals compares order and
     * the same array is passed back into onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds a fresh wrapper on the test application at each call. signIn writes through one
     * instance and later tests read through another, so they rely on both reaching the same stored
     * preferences.
     */
    private static SharedPreferencesUtil prefs() {
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    /** Saves the login reply of leader1 the way CompanyLogin does. */
    private static void signIn() {
        // Asks the backend for its COMPANY_USER_LOGIN reply to leader1's credentials and converts
        // it to a RecipientInfoModel before saving, so the stored recipient matches what a real
        // login would keep.
        prefs().saveLoginRecipient(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"leader1\",\"password\":\"123456\"}"), 1), RecipientInfoModel.class));
        prefs().setLoginUserType(2);
    }

    /** The region lists AppStart keeps in SQLite. */
    private static void regions() {
        // The province row starts with 33, and both city rows carry 33 as their second value. The
        // location test expects 3301 and 33 back, and the account test expects 3302 as CITY_ID
        // once the second city is picked.
        new RegionProvinceDao(RuntimeEnvironment.getApplication()).addOne(new Object[]{33, 1, 1, "浙江省", "zj", "zhejiang", 0, 120.153, 30.287, 3});
        RegionCityDao cities = new RegionCityDao(RuntimeEnvironment.getApplication());
        cities.addOne(new Object[]{3301, 33, 2, "杭州市", "hz", "hangzhou", 1, 120.155, 30.274, 3});
        cities.addOne(new Object[]{3302, 33, 2, "宁波市", "nb", "ningbo", 0, 121.55, 29.875, 4});
    }

    /**
     * setup() runs create, start and resume. The caller keeps the controller so it can later
     * pause, resume or destroy the screen.
     */
    private static ActivityController<RecipientMain> recipientMain(Intent intent) {
        ActivityController<RecipientMain> main = Robolectric.buildActivity(RecipientMain.class, intent).setup();
        // The leader's name in tvShowName is the sign that the account data has loaded, so later
        // steps do not act on a half-filled screen.
        waitFor(() -> ((TextView) main.get().findViewById(R.id.tvShowName)).getText().toString().equals("王队长"));
        return main;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The texts of one view in each row the list shows. */
    private static List<String> rows(ListView list, int id) {
        // Each row is built with a null convertView, so rows that are not laid out are counted
        // too. Rows lacking the view are skipped, and a null adapter gives an empty list, which
        // lets waitFor poll rows before the list is filled.
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(id) != null) {
                texts.add(text(row, id));
            }
        }
        return texts;
    }

    /** Taps the row showing the text, after the app's guard against fast taps has passed. */
    private static void tapRow(ListView list, int id, String shown) throws InterruptedException {
        // Real time passes here, so each tapRow adds more than a second to a test. Without the
        // pause, a second tap soon after another would be dropped by the app.
        Thread.sleep(1100);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Prefers the laid-out child so the click lands on the view the list draws and its
            // changes can be seen. getChildAt counts visible children only, so this matches
            // position i only while the list is unscrolled.
            View row = list.getChildAt(i) != null && list.getChildAt(i).findViewById(id) != null ? list.getChildAt(i) : adapter.getView(i, null, list);
            if (row.findViewById(id) != null && text(row, id).equals(shown)) {
                // The item id passed is 0 whatever the row. Idling afterwards lets work that the
                // click listener posts run before the caller checks anything.
                list.performItemClick(row, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row's view shows exactly the given text.
        throw new AssertionError("no row " + shown);
    }

    /** Gives the caller the result the finished screen set, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        // A screen that did not finish fails here, rather than handing its caller a result it
        // never set.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        // The finished screen's own intent stands for the request the caller made, and the result
        // code and intent are the ones the screen set before finishing.
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest prompt, which is then closed. */
    private static String promptClosed() {
        // Dismisses every shown AlertDialog so a later prompt() cannot return an older message.
        // ProgressDialog is a subclass of AlertDialog, so it is excluded by name and a loading
        // spinner stays up.
        String message = prompt();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                dialog.dismiss();
            }
        }
        return message;
    }

    /** The picker (date, time, people) shown last, or null. */
    private static View picker() {
        // Searches newest first and counts a dialog as a picker only if it is showing and holds at
        // least one NumberPicker. The cancel path asserts null from here.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !wheels(shown.get(i).getWindow().getDecorView()).isEmpty()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The picker's wheels in their order: year, month, day, hour, minute, then its extra ones. */
    private static List<NumberPicker> wheels(View view) {
        // Depth-first in child order, so wheel indexes follow the view tree. askFor depends on
        // index 0 being the year and 3 to 5 being hour, minute and people.
        List<NumberPicker> found = new ArrayList<>();
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Clicks every matching TextView in the tree, not just the first one, and idles the looper
     * after each visit.
     */
    private static void tapText(View view, String shown) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(shown)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), shown);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the work on the home tab and confirms it: the time screen opens for a result. */
    private static RecipientPreinstallTimeSelect timeSelectFor(ActivityController<RecipientMain> main, String work) throws Exception {
        // Waits for the named work to appear before tapping it, because the list fills
        // asynchronously after the screen opens.
        ListView list = main.get().findViewById(R.id.lvPreinstallJob);
        waitFor(() -> rows(list, R.id.tvJobName).contains(work));
        tapRow(list, R.id.tvJobName, work);
        clickAgain(main.get(), R.id.layoutSureRecipient);
        // Pausing the main screen puts it in the state it would be in while the time screen covers
        // it. askFor and the cancel path resume it after handing back the result.
        main.pause();
        return next(RecipientPreinstallTimeSelect.class);
    }

    /** The work, a date a year on in the time screen, then hour, minute and people in the picker. */
    private static void askFor(ActivityController<RecipientMain> main, String work, int hour, int minute, int people) throws Exception {
        RecipientPreinstallTimeSelect timeSelect = timeSelectFor(main, work);
        click(timeSelect, R.id.etBeginTimeJobDate);
        // Moves the date a year ahead so it is in the future whenever the test runs. The test
        // rebuilds the same date with Calendar to find the stored row.
        NumberPicker year = wheels(picker()).get(0);
        year.setValue(year.getValue() + 1);
        tapText(picker(), "确定");
        click(timeSelect, R.id.btnSure);
        // Once the time screen's result is handed back and the main screen resumes, the main
        // screen shows a picker with date wheels first, then hour, minute and people.
        returnResult(main.get(), timeSelect);
        main.resume();
        List<NumberPicker> wheels = wheels(picker());
        // Example: askFor(main, work, 9, 30, 6) sets hour 9, minute 30 and 6 people, which the
        // backend stores as BeginTimeJob "<date> 09:30" with SignUpMax 6.
        wheels.get(3).setValue(hour);
        wheels.get(4).setValue(minute);
        wheels.get(5).setValue(people);
        tapText(picker(), "确定");
    }

    @Test
    public void theLeaderAsksForPreinstalledWorkAtTheTimeAndNumberChosen() throws Exception {
        // Signs in through the real login screen, rather than with signIn, so the whole path into
        // RecipientMain is covered.
        CompanyLogin login = Robolectric.buildActivity(CompanyLogin.class).setup().get();
        click(login, R.id.imgSelectedWhite);
        type(login, R.id.etLoginName, "leader1");
        type(login, R.id.etPassword, "123456");
        clickAgain(login, R.id.btnLogin);
        ActivityController<RecipientMain> main = recipientMain(nextIntent());
        ListView list = main.get().findViewById(R.id.lvPreinstallJob);
        waitFor(() -> list.getAdapter() != null);
        // The backend offers two preinstalled works, and both the job names and the type names are
        // checked in list order.
        assertEquals(List.of("社区老人陪护", "小区垃圾分类督导"), rows(list, R.id.tvJobName));
        assertEquals(List.of("陪伴老人", "环保宣传"), rows(list, R.id.tvTypeName));

        // Confirming before any work is selected only shows a toast and opens no time screen.
        click(main.get(), R.id.layoutSureRecipient);
        assertEquals("请选择一项工作", ShadowToast.getTextOfLatestToast());
        // A cancelled time screen must leave the main screen with no picker showing.
        RecipientPreinstallTimeSelect cancelled = timeSelectFor(main, "社区老人陪护");
        click(cancelled, R.id.btnCancel);
        returnResult(main.get(), cancelled);
        main.resume();
        assertNull(picker());

        askFor(main, "小区垃圾分类督导", 9, 30, 6);
        assertEquals("提交成功", promptClosed());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
        // The stored job is found by its start time. The end time 11:00 is 90 minutes after the
        // chosen 09:30, so it comes from the chosen work, not from the picker.
        JSONObject job = backend.data.find("CommonwealJob", "BeginTimeJob", date + " 09:30");
        assertEquals("1", job.getString("RecipientID"));
        assertEquals("2", job.getString("PreinstallID"));
        assertEquals(6, job.getIntValue("SignUpMax"));
        assertEquals(date + " 11:00", job.getString("EndTimeJob"));
        assertEquals(2, job.getIntValue("IsApproval"));

        // Same work and start time again with a different head count, so only the time can trigger
        // the refusal.
        askFor(main, "小区垃圾分类督导", 9, 30, 4);
        assertEquals("该工作在此时间已提交过", promptClosed());
        // The refused second request must add no row, so exactly one job exists at that time.
        assertEquals(1, backend.data.where("CommonwealJob", "BeginTimeJob", date + " 09:30").size());
    }

    @Test
    public void theTabsSwitchAndTheStoragePermissionLeadsToSettingsOrToLocation() throws Exception {
        signIn();
        regions();
        RecipientMain main = recipientMain(null).get();
        ViewPager pager = main.findViewById(R.id.pagerTab);
        // The second tab hides the confirm bar, which belongs only to the home tab. Switching back
        // with the first tab's icon shows it again.
        click(main, R.id.tvTab1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.layoutSureRecipient).getVisibility());
        click(main, R.id.imgTab0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSureRecipient).getVisibility());
        click(main, R.id.layoutShare);
        Intent share = nextIntent();
        assertEquals(ShareTaker.class.getName(), share.getComponent().getClassName());
        // The share screen receives the app's name as its title.
        assertEquals(main.getString(R.string.app_name), share.getStringExtra("ShareTitle"));

        // The storage request is made when the screen opens, so it is still the last request after
        // the tab and share clicks.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(request.requestCode, STORAGE, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("义工时间需要访问您的文件夹，请前往应用授权设置中添加存储授权", text(dialog.getWindow().getDecorView(), R.id.control_dialog_message));
        // A second denial must reuse the open dialog and not stack a new one, which is why the
        // same instance is expected.
        main.onRequestPermissionsResult(request.requestCode, STORAGE, denied);
        assertTrue(dialog == ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.control_dialog_ok).performClick();
        Intent settings = nextIntent();
        // The dialog's OK button opens the app's own details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());

        // No location is stored until storage is granted.
        assertNull(new LocationDao(main).getModel());
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, a location is stored and resolved to the city and province rows that
        // regions() inserted.
        waitFor(() -> new LocationDao(main).getModel() != null);
        LocationInfoModel location = new LocationDao(main).getModel();
        assertEquals(3301, location.getCityRegionID());
        assertEquals(33, location.getProvinceRegionID());

        // a GPS fix carries no address: it is kept without a region, also after one like it
        Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(int.class, double.class,
                double.class, String.class, String.class, String.class, String.class);
        // The seven-argument constructor is not reachable from test code, so it is opened by
        // reflection to build a fix with chosen type, latitude and longitude.
        fix.setAccessible(true);
        // Two fixes in a row check that a second one like the first is stored the same way,
        // latitude kept and city region 0.
        for (int i = 0; i < 2; i++) {
            main.new MyLocationListenner().onReceiveLocation(fix.newInstance(BDLocation.TypeGpsLocation,
                    30.3, 120.2, "2026-12-18 10:00:00", null, null, null));
        }
        location = new LocationDao(main).getModel();
        assertEquals(30.3, location.getLatitude(), 0);
        assertEquals(0, location.getCityRegionID());
    }

    /** Threads running a RecipientMain's message check. */
    private static int messageChecks() {
        // Scans every live thread's stack, and the break counts each thread at most once even if
        // several frames match.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(RecipientMain.class.getName() + "$LoadNewMessageThread")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void theMessageCheckEndsWithTheScreen() {
        // RefreshTime is changed on the first SysInitInfo row before the screen opens, so the
        // screen reads the new value when it starts.
        backend.data.table("SysInitInfo").get(0).put("RefreshTime", 1);
        signIn();
        // Counts are taken relative to the threads already running, since checks left over from
        // other screens may still exist.
        int before = messageChecks();
        ActivityController<RecipientMain> main = recipientMain(null);
        waitFor(() -> messageChecks() == before + 1);
        // Taking the screen through pause, stop and destroy must end its check thread, bringing
        // the count back to where it started.
        main.pause().stop().destroy();
        waitFor(() -> messageChecks() == before);
    }

    @Test
    public void aWorkTappedWhileThePullDownReloadsStaysDrawnSelected() throws Exception {
        signIn();
        RecipientMain main = recipientMain(null).get();
        ListView list = main.findViewById(R.id.lvPreinstallJob);
        waitFor(() -> list.getAdapter() != null);
        // The tap happens while the pull-down reload is running, and the waitFor below sees the
        // reload finish by the adapter being replaced.
        pullToRefresh(main.findViewById(R.id.pullRefreshView));
        ListAdapter before = list.getAdapter();
        tapRow(list, R.id.tvJobName, "社区老人陪护");
        waitFor(() -> list.getAdapter() != before);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("社区老人陪护", text(row, R.id.tvJobName));
        // Drawables are compared by constant state, because each getDrawable call returns a
        // separate instance.
        assertEquals(main.getDrawable(R.mipmap.icon_selected).getConstantState(),
                ((ImageView) row.findViewById(R.id.imgRadioSelect)).getDrawable().getConstantState());
    }

    @Test
    public void theAccountIsEditedWithRegionCommunityAndPlace() throws Exception {
        signIn();
        regions();
        RecipientMain main = recipientMain(null).get();
        click(main, R.id.tvTab1);
        click(main, R.id.layoutAccount);
        RecipientAccountInfo info = next(RecipientAccountInfo.class);
        // The account screen loads its data asynchronously, so the name is awaited before the
        // other fields are read.
        waitFor(() -> text(info, R.id.tvRecipientName).equals("王队长"));
        assertEquals("男", text(info, R.id.tvRecipientSex));
        assertEquals("浙江省 - 杭州市", text(info, R.id.tvRegion));
        assertEquals("西湖义工协会", text(info, R.id.tvCompanyName));

        click(info, R.id.layoutEditInfo);
        RecipientAccountEdit edit = next(RecipientAccountEdit.class);
        assertEquals("西湖义工协会", text(edit, R.id.etCompany));
        click(edit, R.id.rbFemale);

        click(edit, R.id.tvRegion);
        RegionSelect region = next(RegionSelect.class);
        tapRow(region.findViewById(R.id.lvProvince), R.id.tvRegionName, "浙江省");
        tapRow(region.findViewById(R.id.lvCity), R.id.tvRegionName, "宁波市");
        returnResult(edit, region);
        assertEquals("浙江省 - 宁波市", text(edit, R.id.tvRegion));
        // Picking a different city empties the community field, and submitting without a community
        // is refused with a toast.
        assertEquals("", text(edit, R.id.etCompany));
        clickAgain(edit, R.id.btnSubmit);
        assertEquals("请选择所在社区", ShadowToast.getTextOfLatestToast());

        click(edit, R.id.etCompany);
        RecipientCompanySelect company = next(RecipientCompanySelect.class);
        // The community picker receives the chosen city's id, which is 3302 as inserted by
        // regions().
        assertEquals(3302, company.getIntent().getIntExtra("CITY_ID", 0));
        click(company, R.id.btnSearch);
        // Searching with no words is refused with a toast before any request is made.
        assertEquals("请输入社区名称搜索", ShadowToast.getTextOfLatestToast());
        type(company, R.id.etSearchWords, "志愿者");
        clickAgain(company, R.id.btnSearch);
        // In the second city the search finds nothing, so the no-data view appears.
        waitFor(() -> company.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        click(company, R.id.btnBack);

        // Back in the first city, the same search words return two communities in backend order.
        clickAgain(edit, R.id.tvRegion);
        region = next(RegionSelect.class);
        tapRow(region.findViewById(R.id.lvProvince), R.id.tvRegionName, "浙江省");
        tapRow(region.findViewById(R.id.lvCity), R.id.tvRegionName, "杭州市");
        returnResult(edit, region);
        clickAgain(edit, R.id.etCompany);
        RecipientCompanySelect hangzhou = next(RecipientCompanySelect.class);
        type(hangzhou, R.id.etSearchWords, "志愿者");
        click(hangzhou, R.id.btnSearch);
        ListView companies = hangzhou.findViewById(R.id.lvCompany);
        waitFor(() -> companies.getAdapter() != null);
        assertEquals(List.of("杭州市志愿者联合会", "拱墅区志愿者协会"), rows(companies, R.id.tvCompanyName));
        tapRow(companies, R.id.tvCompanyName, "杭州市志愿者联合会");
        returnResult(edit, hangzhou);
        assertEquals("杭州市志愿者联合会", text(edit, R.id.etCompany));
        clickAgain(edit, R.id.btnSubmit);
        // With a community set, the next missing field the submit reports is the address.
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());

        click(edit, R.id.tvAddressPosition);
        MapPositionSelect map = next(MapPositionSelect.class);
        click(map, R.id.btnLocation);
        // The map screen has located itself once the position text no longer shows the prompt to
        // pick on the map.
        waitFor(() -> !text(map, R.id.tvPositionName).startsWith("请在地图上"));
        click(map, R.id.btnSure);
        returnResult(edit, map);
        String address = text(edit, R.id.etAddress);
        assertTrue(address.length() > 0);

        clickAgain(edit, R.id.btnSubmit);
        // A successful save shows a toast and finishes the edit screen, and its result makes the
        // account screen reload.
        waitFor(() -> "信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        returnResult(info, edit);
        waitFor(() -> text(info, R.id.tvCompanyName).equals("杭州市志愿者联合会"));
        assertEquals("女", text(info, R.id.tvRecipientSex));
        assertEquals(address, text(info, R.id.tvAddress));
        JSONObject recipient = backend.data.find("Recipient", "RecipientID", "1");
        // The backend row keeps the new community id, sex 2 for the female choice, the city region
        // and a latitude near the located one. The saved login recipient is updated with the same
        // community id.
        assertEquals("2", recipient.getString("CompanyID"));
        assertEquals(2, recipient.getIntValue("RecipientSex"));
        assertEquals("3301", recipient.getString("CityRegionID"));
        assertEquals(30.2741, recipient.getDoubleValue("Latitude"), 0.001);
        assertEquals("2", prefs().getLoginRecipient().getCompanyID());
    }

    @Test
    public void aBirthdayAfterTodayIsRefused() {
        signIn();
        // Opens the account screen directly with an empty intent, since the birthday path needs no
        // main screen.
        RecipientAccountInfo info = open(RecipientAccountInfo.class, new Intent());
        waitFor(() -> text(info, R.id.tvRecipientName).equals("王队长"));
        click(info, R.id.layoutEditInfo);
        RecipientAccountEdit edit = next(RecipientAccountEdit.class);
        click(edit, R.id.etBirthdayDate);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog and confirmed with its positive button, the same way a
        // user would accept it.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.btnSubmit);
        assertEquals("生日不能大于今天", ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the backend's birthday unchanged.
        assertEquals("1978-6-15", backend.data.find("Recipient", "RecipientID", "1").getString("BirthdayDate"));
    }

    @Test
    public void thePasswordIsChangedFromTheSettingsAndTheNewOneSignsIn() {
        signIn();
        RecipientMain main = recipientMain(null).get();
        click(main, R.id.tvTab1);
        click(main, R.id.imgSetting);
        click(next(CompanySetting.class), R.id.layoutChangePassword);
        AccountChangePassword change = next(AccountChangePassword.class);
        type(change, R.id.etPasswordOld, "654321");
        type(change, R.id.etPassword, "abcdef");
        type(change, R.id.etPasswordV, "abcdef");
        click(change, R.id.btnSubmit);
        // A wrong old password comes back as a prompt, which is closed so the next prompt can be
        // told apart.
        assertEquals("原密码错误", promptClosed());
        type(change, R.id.etPasswordOld, "123456");
        clickAgain(change, R.id.btnSubmit);
        // The new password is stored in the backend before the dialog that leads back to login
        // appears.
        waitFor(() -> "abcdef".equals(backend.data.find("Recipient", "RecipientID", "1").getString("RecipientPassword")));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        assertEquals(CompanyLogin.class.getName(), nextIntent().getComponent().getClassName());

        // Logging in afresh with the new password must succeed and open RecipientMain.
        CompanyLogin login = Robolectric.buildActivity(CompanyLogin.class).setup().get();
        click(login, R.id.imgSelectedWhite);
        type(login, R.id.etLoginName, "leader1");
        type(login, R.id.etPassword, "abcdef");
        clickAgain(login, R.id.btnLogin);
        assertEquals(RecipientMain.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** The leader's jobs, opened from the account tab. */
    private static RecipientCommonwealJob jobList() {
        signIn();
        RecipientMain main = recipientMain(null).get();
        click(main, R.id.tvTab1);
        click(main, R.id.layoutPreinstall);
        RecipientCommonwealJob jobs = next(RecipientCommonwealJob.class);
        // The list is ready once it shows four jobs, the full unfiltered set.
        waitFor(() -> rows(jobs.findViewById(R.id.lvCommonwealJob), R.id.tvJobName).size() == 4);
        return jobs;
    }

    /** Picks a state in the filter panel and waits for the jobs the backend gives for it. */
    private static void filter(RecipientCommonwealJob jobs, int id, String... expected) {
        // Opens the filter panel first, because the state buttons are inside it.
        click(jobs, R.id.tvSearch);
        ListView list = jobs.findViewById(R.id.lvCommonwealJob);
        // The state tap runs inside loads on the list, and the wait then needs the names to equal
        // the expected ones exactly and in order.
        loads(list, () -> click(jobs, id));
        waitFor(() -> rows(list, R.id.tvJobName).equals(List.of(expected)));
    }

    @Test
    public void theJobsAreFilteredByStateAndARefusedOneShowsItsReason() throws Exception {
        RecipientCommonwealJob jobs = jobList();
        ListView list = jobs.findViewById(R.id.lvCommonwealJob);
        // The four jobs show four different states, in the order the backend lists them.
        assertEquals(List.of("审核失败", "进行中", "未确认", "已过期"), rows(list, R.id.tvStateType));
        filter(jobs, R.id.tvStateType2, "社区老人陪护");
        // Picking a state also changes the list title to name that state.
        assertEquals("我的求助（未确认）", text(jobs, R.id.tvJobListTitle));
        filter(jobs, R.id.tvStateType5, "小区垃圾分类督导");

        tapRow(list, R.id.tvJobName, "小区垃圾分类督导");
        RecipientCommonwealJobDetail detail = next(RecipientCommonwealJobDetail.class);
        View shown = detail.getWindow().getDecorView();
        waitFor(() -> text(shown, R.id.tvStateType).equals("审核失败"));
        assertEquals("所需人数过多，请调整后再提交", text(shown, R.id.tvIsReason));
        // A refused job shows its reason and hides the confirm button, so only jobs waiting for
        // confirmation can be confirmed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvIsReason).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnConfirmJob).getVisibility());
        assertEquals("环保宣传", text(shown, R.id.tvTypeName));
        assertEquals("西湖区文三路90号", text(shown, R.id.tvAddress));
        // The duration is shown in hours and minutes, 1 hour 30 minutes for this job.
        assertEquals("1 小时 30 分", text(shown, R.id.tvVolunteerHour));
    }

    @Test
    public void anEndedJobIsConfirmedWithTheRatingOfTheOrganisation() throws Exception {
        RecipientCommonwealJob jobs = jobList();
        filter(jobs, R.id.tvStateType2, "社区老人陪护");
        tapRow(jobs.findViewById(R.id.lvCommonwealJob), R.id.tvJobName, "社区老人陪护");
        // The detail screen is built from the started intent as a controller, so it can be paused
        // while the confirm screen covers it and resumed afterwards.
        ActivityController<RecipientCommonwealJobDetail> detail = Robolectric.buildActivity(RecipientCommonwealJobDetail.class, nextIntent()).setup();
        View shown = detail.get().getWindow().getDecorView();
        waitFor(() -> text(shown, R.id.tvStateType).equals("未确认"));
        assertEquals("2 小时", text(shown, R.id.tvVolunteerHour));
        click(detail.get(), R.id.btnConfirmJob);
        detail.pause();

        RecipientCommonwealJobConfirm confirm = next(RecipientCommonwealJobConfirm.class);
        View stars = confirm.findViewById(R.id.rbPraiseCompany);
        View third = ((ViewGroup) stars).getChildAt(2);
        // A touch released just inside the right edge of the third star gives a rating of 3, which
        // the stored PraiseCompany confirms.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, third.getRight() - 1, 1, 0));
        type(confirm, R.id.etReplyContentCompany, "志愿者来得晚了一些");
        click(confirm, R.id.btnConfirm);
        // Submitting opens a dialog whose OK button sends the confirmation, after which the
        // confirm screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        waitFor(confirm::isFinishing);
        JSONObject given = backend.data.find("RecipientJobConfirm", "JobID", "101");
        assertEquals(3, given.getIntValue("PraiseCompany"));
        assertEquals("志愿者来得晚了一些", given.getString("ReplyContentCompany"));
        // The stored confirmation is found by its job id and carries the rating, the comment and
        // the leader's recipient id.
        assertEquals("1", given.getString("RecipientID"));

        // Resuming makes the detail screen reload, so it shows the confirmed state and hides the
        // confirm button.
        detail.resume();
        waitFor(() -> text(shown, R.id.tvStateType).equals("已确认"));
        assertEquals(View.GONE, detail.get().findViewById(R.id.btnConfirmJob).getVisibility());
    }
}

/*
 * Drives the organisation app end to end under Robolectric against the backend's data tables, each
 * test starting from signIn. signIn goes through the start, guide and login screens and returns
 * Main once its home list has rows and the located city is stored. Each test then works one area:
 * the tabs, backend messages and logout, the home list and its data menu, the map, the city
 * picker, the manage tab, the account centre, or settings. A screen started for a result is built
 * from the intent Main recorded, driven, and its result handed back with answer. List rows are
 * clicked through clickRow so the app's fast-click guard has passed first.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;
import com.velnoto.company.dao.LocationDao;
import com.velnoto.company.dao.VolunteerDao;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAccountTest extends AppTestSupport {

    /**
     * Location and storage permissions, granted to the application in signIn before AppStart is
     * built, so the start screen and Main can locate the device and read storage.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds a new wrapper over the application's shared preferences on each call, so every read
     * sees what the app itself last stored, such as the city or the logged-in organisation.
     */
    private static SharedPreferencesUtil prefs() {
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    /**
     * The app as a user first starts it: the start screen stores the regions, the company signs in
     * and Main opens with its home list loaded and the device located.
     */
    private static Main signIn() {
        // The accepted agreement and the current version code are stored before AppStart is built,
        // so that the start screen's next screen is the guide.
        prefs().setIsServiceAgreement(true);
        prefs().setLastVersionCode(BuildConfig.VERSION_CODE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(AppStart.class).setup();
        // The guide itself is not driven: the login screen is built directly, as the guide would
        // lead to it.
        assertEquals(AppGuide.class.getName(), nextIntent().getComponent().getClassName());
        CompanyLogin login = Robolectric.buildActivity(CompanyLogin.class).setup().get();
        click(login, R.id.imgSelectedWhite);
        type(login, R.id.etLoginName, "xihu@example.org");
        type(login, R.id.etPassword, "123456");
        // The credentials are typed first so the login request carries them; on success the next
        // started screen must be Main.
        clickAgain(login, R.id.btnLogin);
        Main main = next(Main.class);
        // rows(main) is empty until the floating layer is visible, so this waits both for a loaded
        // home list and for the located city name, the state every test expects Main to be in.
        waitFor(() -> rows(main).size() > 0 && "杭州市".equals(prefs().getCityName()));
        return main;
    }

    /**
     * Fails the test with a ClassCastException if the id is not a TextView, or with a
     * NullPointerException if the screen has no such view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows a list shows. */
    private static List<View> rows(Activity screen, int listId) {
        // Each row is built fresh from the adapter with a null convert view, so the views are not
        // the ones on screen but show the same data; with no adapter yet the result is an empty
        // list.
        ListView list = screen.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static List<View> rows(Main main) {
        // Main counts as showing no rows unless viewFloatingLayer is visible, so any wait on these
        // rows also waits for that layer.
        return main.findViewById(R.id.viewFloatingLayer).getVisibility() == View.VISIBLE
                ? rows(main, R.id.mListView) : new ArrayList<>();
    }

    /** Clicks a row, after the app's guard against fast clicks has passed. */
    private static void clickRow(Activity screen, int listId, int position) {
        try {
            // 1100 ms is just over the one-second window in which the app drops a second click; an
            // interrupt becomes an AssertionError so the test fails instead of clicking too early.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ListView list = screen.findViewById(listId);
        // The freshly built row stands for the clicked view, and the position is passed as the row
        // id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Returns what a screen started for a result to the screen that started it. */
    private static void answer(Activity caller, Intent request, Activity callee) {
        // Robolectric does not deliver a finished screen's result on its own; this hands the
        // callee's result code and data to the caller, matched by the request intent, so the
        // callee must have set its result first.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant; the event is recycled after dispatch,
        // since MotionEvent.obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The last notification in the manager's list is taken as the newest; null when none has
        // been shown, which the waits on notification() rely on.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** A message other programs leave for the organisation's account, not yet given to the app. */
    private static void newMessage(int typeId, String name, String businessId) {
        // The message belongs to CompanyUserID 1, the account signIn logs in with.
        JSONObject message = new JSONObject();
        message.put("CompanyUserID", "1");
        message.put("TypeID", typeId);
        message.put("MessageName", name);
        message.put("BusinessID", businessId);
        // The minute digit is the type id, so type 1 gets 10:01 and type 4 gets 10:04, which
        // orders these messages by type among themselves.
        message.put("CreateTime", "2099-01-01 10:0" + typeId + ":00");
        // IsNew 1 marks the message as not yet handed out; the message test later expects no row
        // to keep this flag.
        message.put("IsNew", 1);
        backend.data.insert("CompanyMessage", "MessageID", message);
    }

    @Test
    public void tabsSwitchThePagesAndTheirColours() {
        Main main = signIn();
        ViewPager pager = main.findViewById(R.id.pagerTab);
        // Tab 3 is chosen by its label and tab 1 by its icon: both kinds of control move the
        // pager, and the selected label turns bar_blue while the one left turns bar_gray.
        click(main, R.id.tvTab3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.bar_blue), ((TextView) main.findViewById(R.id.tvTab3)).getCurrentTextColor());
        click(main, R.id.imgTab1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.bar_blue), ((TextView) main.findViewById(R.id.tvTab1)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.bar_gray), ((TextView) main.findViewById(R.id.tvTab3)).getCurrentTextColor());
    }

    @Test
    public void messageCheckNotifiesEachKindAndOpensTheMessages() {
        // RefreshTime is changed in the init info before signIn, so the app starts with it; both
        // tests that wait for backend messages set it to 1.
        backend.data.table("SysInitInfo").get(0).put("RefreshTime", 1);
        Main main = signIn();
        // Each row holds the type id, the message name expected as the notification title, and the
        // BusinessInfo extra expected on the notification's intent, whose part after the comma is
        // the BusinessID stored.
        String[][] kinds = {{"1", "张伟报名了“社区敬老院陪护”", "JOBSIGNUP_MESSAGE,1"},
                {"2", "“社区敬老院陪护”的计时已提交", "JOBSUBMIT_MESSAGE,1"},
                {"3", "您的机构认证已通过", "COMPANYAPPLY_MESSAGE,1"},
                {"4", "“植树节活动通知”已通过审核", "JOBAPPLY_MESSAGE,6"}};
        for (String[] kind : kinds) {
            // split(",")[1] takes the id part, e.g. "JOBAPPLY_MESSAGE,6" gives "6".
            newMessage(Integer.parseInt(kind[0]), kind[1], kind[2].split(",")[1]);
            // Waits for the newest notification to carry this message's title, since the
            // notifications of earlier kinds stay in the manager's list.
            waitFor(() -> notification() != null
                    && kind[1].equals(notification().extras.getString(Notification.EXTRA_TITLE)));
            Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
            assertEquals(CompanyMessage.class.getName(), opens.getComponent().getClassName());
            assertEquals(kind[2], opens.getStringExtra("BusinessInfo"));
        }
        // After the four notifications, no message in the backend still has IsNew 1.
        assertTrue(backend.data.where("CompanyMessage", "IsNew", 1).isEmpty());

        click(main, R.id.tvTab3);
        // The account tab marks unread messages, and the marker hides once the messages entry is
        // opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNewMessage).getVisibility());
        click(main, R.id.layoutMessage);
        assertEquals(View.GONE, main.findViewById(R.id.layoutNewMessage).getVisibility());
        CompanyMessage messages = next(CompanyMessage.class);
        // Six rows: the four added here plus two already in the backend; the type 4 message is
        // newest and first, and the oldest one already present is last.
        waitFor(() -> rows(messages, R.id.lvMessage).size() == 6);
        assertEquals("“植树节活动通知”已通过审核", text(rows(messages, R.id.lvMessage).get(0), R.id.tvMessageName));
        assertEquals("2025-01-05 10:00:00", text(rows(messages, R.id.lvMessage).get(5), R.id.tvCreateTime));
    }

    @Test
    public void aLogOffFromTheBackendLeadsToAppLogout() {
        backend.data.table("SysInitInfo").get(0).put("RefreshTime", 1);
        Main main = signIn();
        // the manage and account tabs have stored the organisation they loaded, as the logout clears it
        waitFor(() -> ((ViewPager) main.findViewById(R.id.viewPagerBanner)).getAdapter() != null);
        click(main, R.id.tvTab3);
        // The account tab shows the organisation code once it has loaded the organisation.
        waitFor(() -> text(main, R.id.tvCompanyCode).startsWith("机构编号"));
        // A type 5 message ends the session: its name becomes the LogoutInfo extra of AppLogout,
        // the stored login is cleared and Main finishes.
        newMessage(5, "您的机构帐号已在后台注销", "");
        Intent logout = nextIntent();
        assertEquals(AppLogout.class.getName(), logout.getComponent().getClassName());
        assertEquals("您的机构帐号已在后台注销", logout.getStringExtra("LogoutInfo"));
        assertNull(prefs().getLoginCompany());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeListsJobsAndActivitiesByTheDataMenuAndOpensTheirDetails() {
        Main main = signIn();
        // With no choice made, the home shows the commonweal jobs under this title.
        assertEquals("公益工作", text(main, R.id.tvShowTitle));
        List<String> jobs = names(main, R.id.tvJobName);
        assertTrue(jobs.containsAll(List.of("社区敬老院陪护", "西湖景区文明劝导", "图书馆整理志愿")));
        // Names from the other data types, and jobs not listed for this account, must not appear
        // among the default rows.
        assertFalse(jobs.contains("垃圾分类宣传") || jobs.contains("河道清洁") || jobs.contains("滨江防汛巡查")
                || jobs.contains("植树节活动通知"));
        // The row is found by name because this test does not fix the list's order; the detail
        // screen gets JobID as a CharSequence extra.
        clickRow(main, R.id.mListView, jobs.indexOf("社区敬老院陪护"));
        Intent detail = nextIntent();
        assertEquals(CommonwealJobDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getCharSequenceExtra("JobID").toString());

        // Each menu entry changes what the list shows and which detail a row opens:
        // layoutActivity1 gives notices opening CommonwealJobDetail3, layoutActivity2 activities
        // opening ActivityDetail with ActivityType 2, layoutActivity3 the donation list.
        chooseDataType(main, R.id.layoutActivity1, "植树节活动通知");
        assertEquals("活动通知", text(main, R.id.tvShowTitle));
        clickRow(main, R.id.mListView, 0);
        detail = nextIntent();
        assertEquals(CommonwealJobDetail3.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getCharSequenceExtra("JobID").toString());

        chooseDataType(main, R.id.layoutActivity2, "寒潮应急送温暖");
        assertEquals(List.of("元旦夜间巡逻", "寒潮应急送温暖"), names(main, R.id.tvActivityName));
        clickRow(main, R.id.mListView, 1);
        detail = nextIntent();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getCharSequenceExtra("ActivityID").toString());
        assertEquals(2, detail.getIntExtra("ActivityType", 0));

        chooseDataType(main, R.id.layoutActivity3, "旧衣物捐赠");
        assertEquals("捐赠信息", text(main, R.id.tvShowTitle));
        assertEquals(List.of("旧衣物捐赠"), names(main, R.id.tvActivityName));
    }

    /** Picks a data type in the home's data menu and waits for the list to show the name given. */
    private static void chooseDataType(Main main, int entry, String shows) {
        // Tapping the title starts TabHomeDataMenu for a result; the menu is built from that
        // request, the entry picked finishes it, and answer hands its result back to Main.
        click(main, R.id.tvShowTitle);
        Intent request = nextIntent();
        TabHomeDataMenu menu = Robolectric.buildActivity(TabHomeDataMenu.class, request).setup().get();
        click(menu, entry);
        assertTrue(menu.isFinishing());
        answer(main, request, menu);
        // Job rows and activity rows use different name views, so the wait accepts the name in
        // either.
        waitFor(() -> names(main, R.id.tvJobName).contains(shows) || names(main, R.id.tvActivityName).contains(shows));
    }

    /** The texts of one view of every row of the home list. */
    private static List<String> names(Main main, int id) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main)) {
            // Rows of the other layout have no view with that id and are skipped rather than
            // failing the cast.
            if (row.findViewById(id) != null) {
                names.add(text(row, id));
            }
        }
        return names;
    }

    @Test
    public void aVolunteerOnTheMapOpensTheFriendInfo() {
        Main main = signIn();
        MapView map = main.findViewById(R.id.bmapView);
        // A fixed coordinate is projected to map pixels and must fall inside the map, more than 60
        // px below its top, so a tap 30 px above it still lands on the map.
        Point at = map.getMap().getProjection().toScreenLocation(new LatLng(30.277, 120.158));
        assertTrue(at.x > 0 && at.x < map.getWidth() && at.y > 60 && at.y < map.getHeight());
        Intent[] opened = new Intent[1];
        // Each poll taps twice just above the projected point until some screen has been started,
        // as the markers may not be placed on the first try; the one-slot array lets the lambda
        // hand the intent out.
        waitFor(() -> {
            for (int tap = 0; tap < 2; tap++) {
                touch(map, MotionEvent.ACTION_DOWN, at.x, at.y - 30);
                touch(map, MotionEvent.ACTION_UP, at.x, at.y - 30);
            }
            return (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        assertEquals(IMFriendInfo.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("1", opened[0].getStringExtra("UserIDFriend"));
        assertEquals("user_1", opened[0].getStringExtra("IMUserName"));
        // the closed account of the same city is not on the map
        assertNull(new VolunteerDao(main).getModel("3"));
    }

    @Test
    public void theCityComesFromTheLocationAndFromThePicker() {
        Main main = signIn();
        // The city comes from the device's location at sign-in: it is shown, stored as id 3301 in
        // the preferences and written to the location table.
        assertEquals("杭州市", text(main, R.id.tvShowArea));
        assertEquals("3301", prefs().getCityID());
        assertEquals("杭州市", new LocationDao(main).getModel().getCityRegionName());

        click(main, R.id.tvShowArea);
        Intent request = nextIntent();
        CityPicker picker = Robolectric.buildActivity(CityPicker.class, request).setup().get();
        ListView cities = picker.findViewById(R.id.lvCity);
        // The scan starts at position 1 and walks until the row's RegionCityModel has the wanted
        // name; if none matches, getItem fails past the end.
        int ningbo = 1;
        while (!"宁波市".equals(((RegionCityModel) cities.getAdapter().getItem(ningbo)).getRegionName())) {
            ningbo++;
        }
        clickRow(picker, R.id.lvCity, ningbo);
        assertTrue(picker.isFinishing());
        answer(main, request, picker);
        assertEquals("宁波市", text(main, R.id.tvShowArea));
        assertEquals("3302", prefs().getCityID());
        // Choosing another city reloads the volunteers: one from the new city appears and
        // volunteer 1 of the old city is gone.
        waitFor(() -> new VolunteerDao(main).getModel("2") != null);
        assertNull(new VolunteerDao(main).getModel("1"));
    }

    @Test
    public void manageTabShowsTheNewsAndOpensItsEntries() {
        Main main = signIn();
        click(main, R.id.tvTab1);
        ViewPager banners = main.findViewById(R.id.viewPagerBanner);
        // Two banners are loaded; the page whose left edge equals the pager's scroll offset is the
        // one on screen, and clicking it opens the news with InfoID 2.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        Intent news = nextIntent();
        assertEquals("2", news.getStringExtra("InfoID"));
        NewsInfoDetail detail = Robolectric.buildActivity(NewsInfoDetail.class, news).setup().get();
        waitFor(() -> text(detail, R.id.tvNewsTitle).equals("2025年度优秀志愿服务组织评选开始"));
        assertEquals("2025-04-10 09:00:00", text(detail, R.id.tvNewsTime));

        // Each pair is an entry's control id and the type extra expected; the two job entries
        // start CommonwealJobList with BusinessType, the others ActivityList with ActivityType.
        int[][] entries = {{R.id.layoutManageJob, 1}, {R.id.layoutManageJob3, 3}, {R.id.layoutManageActivity2, 2},
                {R.id.layoutManageActivity3, 3}};
        for (int[] entry : entries) {
            click(main, entry[0]);
            Intent list = nextIntent();
            boolean jobs = entry[0] == R.id.layoutManageJob || entry[0] == R.id.layoutManageJob3;
            assertEquals((jobs ? CommonwealJobList.class : ActivityList.class).getName(), list.getComponent().getClassName());
            assertEquals(entry[1], list.getIntExtra(jobs ? "BusinessType" : "ActivityType", 0));
        }

        // once the organisation is no longer authenticated, the entries lead to its information
        backend.data.find("Company", "CompanyID", "1").put("CompanyAuthentication", 0);
        // Climbs from the banner pager through its parents to the enclosing PullRefreshView, which
        // receives the drag below.
        View pull = main.findViewById(R.id.viewPagerBanner);
        while (!(pull instanceof PullRefreshView)) {
            pull = (View) pull.getParent();
        }
        // A press, a short move, a long drag to 1000 px and a release make the pull-to-refresh
        // reload, which stores the organisation again with its authentication now 0.
        touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pull, MotionEvent.ACTION_MOVE, 100, 130);
        touch(pull, MotionEvent.ACTION_MOVE, 100, 1000);
        touch(pull, MotionEvent.ACTION_UP, 100, 1000);
        waitFor(() -> prefs().getLoginCompany().getCompanyAuthentication() == 0);
        // The same entry clicked earlier now opens CompanyInfo instead of a list.
        clickAgain(main, R.id.layoutManageActivity2);
        assertEquals(CompanyInfo.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void accountCentreShowsTheOrganisationAndTakesANewTitleImage() throws Exception {
        Main main = signIn();
        click(main, R.id.tvTab3);
        waitFor(() -> text(main, R.id.tvShowName).equals("西湖义工协会"));
        // The code line is read only after the name has loaded, as both come from the same
        // organisation.
        assertEquals("机构编号：HZ3301-0001-01", text(main, R.id.tvCompanyCode));

        click(main, R.id.layoutProduct);
        FunctionList functions = next(FunctionList.class);
        // FunctionInfo opened from layoutActivity3 shows that section and hides the job section.
        click(functions, R.id.layoutActivity3);
        FunctionInfo info = next(FunctionInfo.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutCommonwealActivity3).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layoutCommonwealJob).getVisibility());

        click(main, R.id.layoutAccount);
        AccountInfo account = next(AccountInfo.class);
        waitFor(() -> text(account, R.id.tvLoginName).equals("xihu@example.org"));
        assertEquals("13800000001", text(account, R.id.tvMobile));
        assertEquals("未关联", text(account, R.id.tvParentCompanyName));

        // The photo flow: PhotoTaker is built from its request, the pick it starts is answered
        // with a 60x60 PNG written to the cache directory, and PhotoTaker's result is handed to
        // the account screen, which uploads the image.
        click(account, R.id.imgTitleImage);
        Intent photoRequest = nextIntent();
        PhotoTaker photo = Robolectric.buildActivity(PhotoTaker.class, photoRequest).setup().get();
        click(photo, R.id.btnPickPhoto);
        Intent pick = nextIntent();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(photo.isFinishing());
        answer(account, photoRequest, photo);
        // The upload is done once the backend's image table has a row; the company's TitleImage
        // then names that file, and the stored login catches up with it.
        waitFor(() -> !backend.data.table("CompanyImage").isEmpty());
        String titleImage = backend.data.find("Company", "CompanyID", "1").getString("TitleImage");
        assertTrue(titleImage.endsWith(".png"));
        assertEquals(titleImage, backend.data.table("CompanyImage").get(0).getString("FileName"));
        waitFor(() -> titleImage.equals(prefs().getLoginCompany().getTitleImage()));
    }

    private static CompanySetting setting(Main main) {
        // The settings entry is used only after the account tab shows the organisation's name,
        // that is, after the tab has loaded.
        click(main, R.id.tvTab3);
        waitFor(() -> text(main, R.id.tvShowName).equals("西湖义工协会"));
        click(main, R.id.imgSetting);
        return next(CompanySetting.class);
    }

    @Test
    public void aCompanyChangesItsPasswordGivenTheCurrentOne() {
        Main main = signIn();
        click(setting(main), R.id.layoutChangePassword);
        AccountChangePassword screen = next(AccountChangePassword.class);
        type(screen, R.id.etPasswordOld, "123456");
        type(screen, R.id.etPassword, "abcdef");
        // A confirmation that differs from the new password is refused with password_v_tip before
        // any request reaches the backend.
        type(screen, R.id.etPasswordV, "abcdeg");
        click(screen, R.id.btnSubmit);
        assertEquals(screen.getString(R.string.password_v_tip), prompt());
        // closed, so that the next prompt read is the backend's answer
        ShadowDialog.getLatestDialog().dismiss();

        // With a wrong current password the backend's error is shown and the stored password is
        // unchanged.
        type(screen, R.id.etPasswordOld, "654321");
        type(screen, R.id.etPasswordV, "abcdef");
        clickAgain(screen, R.id.btnSubmit);
        assertEquals("当前密码错误", prompt());
        assertEquals("123456", backend.data.find("CompanyUser", "CompanyUserID", "1").getString("Password"));

        // With the right current password and a matching confirmation, the backend stores the new
        // password, a custom dialog appears, and confirming it clears the login, returns to
        // CompanyLogin and finishes Main.
        type(screen, R.id.etPasswordOld, "123456");
        clickAgain(screen, R.id.btnSubmit);
        waitFor(() -> "abcdef".equals(backend.data.find("CompanyUser", "CompanyUserID", "1").getString("Password")));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogCustom);
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        assertEquals(CompanyLogin.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(prefs().getLoginCompany());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMainAccountLogsTheOrganisationOff() {
        // A settings screen opened with UserType 2 hides the logoff button; the account signed in
        // by signIn sees it.
        CompanySetting other = open(CompanySetting.class, new Intent().putExtra("UserType", 2));
        assertEquals(View.GONE, other.findViewById(R.id.btnLogoff).getVisibility());

        Main main = signIn();
        CompanySetting screen = setting(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLogoff).getVisibility());
        click(screen, R.id.btnLogoff);
        // Two confirmations in a row, the second dialog being the latest once the first is
        // accepted; afterwards the company and its users are gone from the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();
        assertEquals(CompanyLogin.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(backend.data.find("Company", "CompanyID", "1"));
        assertNull(backend.data.find("CompanyUser", "CompanyID", "1"));
        assertNull(prefs().getLoginCompany());
        assertTrue(main.isFinishing());
    }
}

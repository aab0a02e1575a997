/*
 * Exercises the organisation app's IM features under Robolectric: the conversation tab, chats and
 * drafts, contacts, friend info, forwarding, notifications, and sending pictures, files, locations
 * and video. startApp seeds one province and city, saves a login answered by the backend for the
 * seed company, and runs AppStart until it starts Main. openTab then builds Main and switches to
 * the conversation tab. It keeps the controller in mainScreen so tests can pause Main before a
 * chat and resume it afterwards. Incoming messages are made with JMessageClient by imSend.
 * MediaStoreProvider, registered under the media store authority, supplies the album and file
 * pickers with rows written by deviceFile.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.alibaba.fastjson.JSONObject;
import com.velnoto.company.controls.stickylist.SideBar;
import com.velnoto.company.controls.stickylist.StickyListHeadersListView;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.im.JMessageService;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends AppTestSupport {

    /** Starts the app with the seed company signed in, up to the Main screen it opens. */
    private static Intent startApp() {
        // The accepted agreement and the current version code are stored so AppStart does not stop
        // at the guide.
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        prefs.setIsServiceAgreement(true);
        prefs.setLastVersionCode(BuildConfig.VERSION_CODE);
        // One province and its city are written straight into the region tables, the city row
        // pointing at the province by its second field, 33.
        new RegionProvinceDao(RuntimeEnvironment.getApplication()).addOne(new Object[]{33, 1, 1, "浙江省", "zj", "zhejiang", 0, 120.1, 30.2, 1});
        new RegionCityDao(RuntimeEnvironment.getApplication()).addOne(new Object[]{3301, 33, 2, "杭州市", "hz", "hangzhou", 1, 120.1, 30.2, 1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The login is the backend's answer to the same request the login screen sends, saved as
        // the app saves it, with user type 1, so the app starts already signed in.
        prefs.saveLoginUser(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"xihu@example.org\",\"password\":\"123456\"}"), 1), CompanyUserInfoModel.class));
        prefs.setLoginUserType(1);
        Robolectric.buildActivity(AppStart.class).setup();
        Intent main = nextIntent();
        // With a saved login AppStart's next screen is Main; its intent is returned so openTab can
        // build Main from it.
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /**
     * Controller of the Main built by openTab; tests pause it before opening a chat and resume it
     * afterwards, so the conversation list is refreshed as the later assertions expect.
     */
    private ActivityController<Main> mainScreen;

    /** Builds Main and switches to the conversation tab as a user does. */
    private Main openTab(Intent intent) {
        mainScreen = Robolectric.buildActivity(Main.class, intent).setup();
        Main main = mainScreen.get();
        click(main, R.id.mainTab2);
        return main;
    }

    private Main conversationTab() {
        Main main = openTab(startApp());
        // layoutLoading covers the tab until its IM sign-in has finished; while it shows, the tab
        // refuses to open contacts.
        waitFor(() -> tab(main).findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        return main;
    }

    /** The conversation tab's page (the other tabs use some of the same view ids). */
    private static View tab(Main main) {
        // Climbs from lvConversation to the ancestor whose parent is pagerTab, so later lookups by
        // shared ids stay within this page.
        View page = main.findViewById(R.id.lvConversation);
        while (page.getParent() != main.findViewById(R.id.pagerTab)) {
            page = (View) page.getParent();
        }
        return page;
    }

    /** None of the screens started since the last look is the given one. */
    private static void assertNotStarted(Class<? extends Activity> screen) {
        Intent started;
        // Reads every started intent recorded since the last read, so it also uses them up; an
        // intent without a component compares as an empty name.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(screen.getName().equals(started.getComponent() == null ? "" : started.getComponent().getClassName()));
        }
    }

    /** Another IM account sends text to the company's one, as the IM service's header describes. */
    private static void imSend(String from, String text) {
        // The message is created while signed in as the sender, so it carries that sender, and is
        // sent after logging in as company_1 with im1, the account the app uses; each send is
        // followed by a short pause.
        JMessageClient.login(from, "pw", null);
        Message msg = JMessageClient.createSingleTextMessage("company_1", text);
        JMessageClient.logout();
        JMessageClient.login("company_1", "im1", null);
        JMessageClient.sendMessage(msg);
        pause(5);
    }

    private static void pause(long millis) {
        // An interrupt becomes an AssertionError so the test fails instead of going on early.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of a list as its adapter shows it. */
    private static View row(ListView list, int position) {
        // Built fresh with a null convert view: not the view on screen, but bound to the same
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row (the lists drop a tap within 1s of the last one). */
    private static void tapRow(ListView list, int position) {
        // 1100 ms passes the one-second window first, so the tap is not dropped.
        pause(1100);
        list.performItemClick(row(list, position), position, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedMessagesListTheirSendersNewestFirstAndOpenTheirChat() {
        Main main = conversationTab();
        ListView list = main.findViewById(R.id.lvConversation);
        // The tab starts with no conversations.
        assertEquals(0, list.getCount());

        // Two messages from user_1 and one from user_2 give two conversations: user_2's, the
        // newest, first, and user_1's second with an unread count of 2 and its latest text.
        imSend("user_1", "明天几点集合？");
        imSend("user_1", "我带两位朋友");
        imSend("user_2", "收到活动通知了");
        // each sender's name comes with its own answer: both are waited for
        waitFor(() -> list.getCount() == 2 && text(row(list, 1), R.id.conv_item_name).equals("张伟")
                && text(row(list, 0), R.id.conv_item_name).equals("小陈"));
        View first = row(list, 0);
        assertEquals("收到活动通知了", text(first, R.id.conv_item_content));
        assertEquals("1", text(first, R.id.conv_item_unread));
        View second = row(list, 1);
        assertEquals("我带两位朋友", text(second, R.id.conv_item_content));
        assertEquals("2", text(second, R.id.conv_item_unread));

        // Main is paused before the chat is built; the chat shows user_1's two messages in sending
        // order, and once back and resumed the row's unread count is hidden.
        tapRow(list, 1);
        mainScreen.pause();
        IMChat chat = next(IMChat.class);
        assertEquals("张伟", text(chat, R.id.tvTitle));
        ListView messages = chat.findViewById(R.id.lvChat);
        assertEquals(2, messages.getCount());
        assertEquals("明天几点集合？", text(row(messages, 0), R.id.tvChatContent));
        assertTrue(text(row(messages, 0), R.id.tvChatName).startsWith("张伟"));

        click(chat, R.id.btnBack);
        assertTrue(chat.isFinishing());
        mainScreen.resume();
        waitFor(() -> row(list, 1).findViewById(R.id.conv_item_unread).getVisibility() == View.GONE);
        assertEquals("张伟", text(row(list, 1), R.id.conv_item_name));
    }

    @Test
    public void textLeftInAChatIsTheConversationsDraftUntilItIsSent() {
        Main main = conversationTab();
        ListView list = main.findViewById(R.id.lvConversation);
        imSend("user_1", "明天几点集合？");
        waitFor(() -> list.getCount() == 1 && text(row(list, 0), R.id.conv_item_name).equals("张伟"));

        tapRow(list, 0);
        mainScreen.pause();
        ActivityController<IMChat> chat = Robolectric.buildActivity(IMChat.class, nextIntent()).setup();
        // Text typed and left by going back, without sending, becomes the conversation's draft,
        // shown with the draft prefix once Main resumes.
        type(chat.get(), R.id.etContent, "九点，在");
        click(chat.get(), R.id.btnBack);
        chat.pause();
        mainScreen.resume();
        waitFor(() -> text(row(list, 0), R.id.conv_item_content).equals("[草稿] 九点，在"));

        tapRow(list, 0);
        mainScreen.pause();
        chat = Robolectric.buildActivity(IMChat.class, nextIntent()).setup();
        // Reopening the chat puts the draft back into the input.
        assertEquals("九点，在", text(chat.get(), R.id.etContent));
        type(chat.get(), R.id.etContent, "九点，在西湖边");
        // Sending replaces the draft in the list with the sent text.
        click(chat.get(), R.id.btnSend);
        click(chat.get(), R.id.btnBack);
        chat.pause();
        mainScreen.resume();
        waitFor(() -> text(row(list, 0), R.id.conv_item_content).equals("九点，在西湖边"));
    }

    @Test
    public void longPressDeletesAConversationAndPullRefreshTakesTheSendersNewNames() {
        Main main = conversationTab();
        ListView list = main.findViewById(R.id.lvConversation);
        imSend("user_1", "你好");
        imSend("user_2", "在吗");
        waitFor(() -> list.getCount() == 2 && text(row(list, 0), R.id.conv_item_name).equals("小陈"));

        View view = row(list, 0);
        // The long press goes straight to the list's listener; the dialog is titled with the
        // sender's name, and its delete button closes it and removes the conversation from the
        // list and from the IM client.
        list.getOnItemLongClickListener().onItemLongClick(list, view, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("小陈", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog.findViewById(R.id.btnDelConversation).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getCount());
        assertEquals(1, JMessageClient.getConversationList().size());
        assertNull(JMessageClient.getSingleConversation("user_2"));

        // the volunteer changes its name in the volunteers' app
        backend.data.find("User", "UserID", "1").put("UserName", "张大伟");
        // A pull reads the senders' names from the backend again, so the renamed volunteer's row
        // changes.
        pullToRefresh(tab(main).findViewById(R.id.pullRefreshView));
        waitFor(() -> text(row(list, 0), R.id.conv_item_name).equals("张大伟"));
    }

    @Test
    public void aMessageWaitingAtSignInAndAVolunteerAndAnOrganisationWritingKeepTheirNamesAfterAPull() {
        Intent intent = startApp();
        // 李娜 wrote while the company was signed out of the IM service
        JMessageClient.register("company_1", "im1", null);
        JMessageClient.login("user_4", "pw", null);
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage("company_1", "我明天请假"));
        JMessageClient.logout();
        Main main = openTab(intent);
        ListView list = main.findViewById(R.id.lvConversation);
        waitFor(() -> list.getCount() == 1 && text(row(list, 0), R.id.conv_item_name).equals("李娜"));

        imSend("user_2", "收到");
        // The message from another organisation's account, company_2, is the newest and sorts
        // first; after the pull all three rows must keep their names.
        imSend("company_2", "周末联合活动请回复");
        waitFor(() -> list.getCount() == 3 && text(row(list, 0), R.id.conv_item_name).equals("杭州市志愿者联合会"));
        pullToRefresh(tab(main).findViewById(R.id.pullRefreshView));
        // the pull-down header hides again once the answer has arrived
        ViewGroup pull = tab(main).findViewById(R.id.pullRefreshView);
        // The pull header is the view's first child; a negative top margin means it has slid back
        // above the view.
        waitFor(() -> ((ViewGroup.MarginLayoutParams) pull.getChildAt(0).getLayoutParams()).topMargin < 0);
        assertEquals("杭州市志愿者联合会", text(row(list, 0), R.id.conv_item_name));
        assertEquals("小陈", text(row(list, 1), R.id.conv_item_name));
        assertEquals("李娜", text(row(list, 2), R.id.conv_item_name));
    }

    @Test
    public void aFailedIMSignInKeepsTheTabLocked() {
        Intent intent = startApp();
        // company_1 is registered with a password other than im1, the one the other tests sign in
        // with, so the IM sign-in fails; idling the main looper runs that attempt.
        JMessageClient.register("company_1", "another", null);
        Main main = openTab(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.layoutLoading).getVisibility());

        // Contacts refuse to open while the tab is locked, with a toast and no screen started.
        click(main, R.id.layoutContacts);
        assertEquals("正在初始化，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertNotStarted(IMContact.class);

        // A pull in this state reports that loading failed, and the IM client has no signed-in
        // user.
        pullToRefresh(tab(main).findViewById(R.id.pullRefreshView));
        waitFor(() -> "数据加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(JMessageClient.getMyInfo());
    }

    @Test
    public void contactsListTheFriendsByLetterAndOpenTheirProfileAndChat() {
        Main main = conversationTab();
        click(main, R.id.layoutContacts);
        IMContact contact = next(IMContact.class);
        StickyListHeadersListView friends = contact.findViewById(R.id.lvSticky);
        waitFor(() -> friends.getAdapter() != null);
        // the closed account is left out; the header row comes first
        assertEquals(3, friends.getCount());
        View a = row(friends, 1);
        assertEquals("阿伟", text(a, R.id.control_sticky_name));
        assertEquals("A", text(a, R.id.control_sticky_letter));
        assertEquals("X", text(row(friends, 2), R.id.control_sticky_letter));

        SideBar sideBar = contact.findViewById(R.id.sideBar);
        // A press at 23.5/27 of the side bar's height picks a section, and the list is expected to
        // select position 2, the row lettered X.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5,
                sideBar.getHeight() * 23.5f / 27, 0));
        assertEquals(2, friends.getSelectedItemPosition());

        // The row view's own click handler opens IMFriendInfo for that friend.
        a.performClick();
        IMFriendInfo info = next(IMFriendInfo.class);
        waitFor(() -> text(info, R.id.tvShowName).equals("阿伟"));
        assertEquals("三星义工", text(info, R.id.tvLevelName));
        assertEquals("志愿者编号: V330100001", text(info, R.id.tvVolunteerCode));
        assertEquals("男", text(info, R.id.tvUserSex));
        assertEquals("浙江省 - 杭州市", text(info, R.id.tvRegion));
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.wwvUserCommonwealType)).getChildCount());
        // the volunteer shows its phone to the organisations it follows, this one among them
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutMobileCall).getVisibility());

        // Send message opens a chat titled with the friend's name and aimed at that friend's IM
        // user.
        click(info, R.id.layoutSendMsg);
        IMChat chat = next(IMChat.class);
        assertEquals("阿伟", text(chat, R.id.tvTitle));
        assertEquals("user_1", chat.getIntent().getStringExtra("TargetUserName"));
    }

    @Test
    public void friendInfoHidesWhatTheVolunteerKeepsAndNeedsAnAuthenticatedCompany() {
        // conversationTab runs only to sign in; its Main is not used.
        conversationTab();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMFriendInfo.class);
        intent.putExtra("UserIDFriend", "2");
        intent.putExtra("IMUserName", "user_2");
        IMFriendInfo info = open(IMFriendInfo.class, intent);
        waitFor(() -> text(info, R.id.tvShowName).equals("小陈"));
        // the volunteer hides its phone
        assertEquals(View.GONE, info.findViewById(R.id.layoutMobileCall).getVisibility());

        // no such volunteer: the screen binds nothing
        intent.putExtra("UserIDFriend", "99");
        IMFriendInfo unknown = open(IMFriendInfo.class, intent);
        // Waits until the loading dialog has closed; the name field then stays empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(unknown, R.id.tvShowName));

        // Authentication 0 is written into the saved login, so the friend info screen refuses to
        // send, with a toast, and starts no chat.
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        CompanyUserInfoModel company = prefs.getLoginCompany();
        company.setCompanyAuthentication(0);
        prefs.saveLoginUser(company);
        IMFriendInfo notAuthenticated = open(IMFriendInfo.class, intent);
        click(notAuthenticated, R.id.layoutSendMsg);
        assertEquals("您需认证后，才可以发消息", ShadowToast.getTextOfLatestToast());
        assertNotStarted(IMChat.class);
    }

    @Test
    public void chatSendsAndShowsMessagesOfASingleAndAGroupConversation() {
        conversationTab();
        // the volunteer has signed in to the IM service from its own app
        JMessageClient.register("user_1", "pw", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChat.class);
        intent.putExtra("ConvTitle", "阿伟");
        intent.putExtra("TargetUserName", "user_1");
        intent.putExtra("TargetAppKey", "velnoto");
        IMChat chat = open(IMChat.class, intent);
        ListView messages = chat.findViewById(R.id.lvChat);

        // An empty input gives a toast and adds no message.
        click(chat, R.id.btnSend);
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.getCount());

        // Sent text shows as the company's own row, prefixed with "我", and the input is cleared.
        type(chat, R.id.etContent, "周六上午九点集合");
        clickAgain(chat, R.id.btnSend);
        assertEquals(1, messages.getCount());
        assertTrue(text(row(messages, 0), R.id.tvChatName).startsWith("我"));
        assertEquals("", text(chat, R.id.etContent));

        // A reply arriving while the chat is open is appended, and the conversation is left with
        // no unread messages.
        imSend("user_1", "好的，准时到");
        waitFor(() -> messages.getCount() == 2);
        assertTrue(text(row(messages, 1), R.id.tvChatName).startsWith("阿伟"));
        assertEquals("好的，准时到", text(row(messages, 1), R.id.tvChatContent));
        assertEquals(0, JMessageClient.getSingleConversation("user_1").getUnReadMsgCnt());

        // A GroupID extra opens a group conversation instead of a single one; the text sent lands
        // in group 88's messages.
        Intent group = new Intent(RuntimeEnvironment.getApplication(), IMChat.class);
        group.putExtra("ConvTitle", "周六活动群");
        group.putExtra("GroupID", 88L);
        IMChat groupChat = open(IMChat.class, group);
        type(groupChat, R.id.etContent, "大家好");
        click(groupChat, R.id.btnSend);
        ListView groupMessages = groupChat.findViewById(R.id.lvChat);
        assertEquals("大家好", text(row(groupMessages, 0), R.id.tvChatContent));
        assertEquals(1, JMessageClient.getGroupConversation(88).getAllMessage().size());

        // the volunteer finds the company's message in its own conversation
        JMessageClient.login("user_1", "pw", null);
        Conversation received = JMessageClient.getSingleConversation("company_1");
        assertEquals("周六上午九点集合", ((TextContent) received.getAllMessage().get(0).getContent()).getText());
    }

    @Test
    public void aLongPressedMessageIsForwardedToTheChosenFriend() {
        conversationTab();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChat.class);
        intent.putExtra("ConvTitle", "张伟");
        intent.putExtra("TargetUserName", "user_1");
        intent.putExtra("TargetAppKey", "velnoto");
        // The message is sent before the chat opens, so the chat loads it as its only row.
        imSend("user_1", "请转告小陈带水");
        IMChat chat = open(IMChat.class, intent);
        ListView messages = chat.findViewById(R.id.lvChat);
        waitFor(() -> messages.getCount() == 1);

        // A long-pressed message starts IMForward for a result; its list has two rows, and tapping
        // the second sends the message to user_2 and finishes the screen.
        messages.getOnItemLongClickListener().onItemLongClick(messages, row(messages, 0), 0, 0);
        Intent forwardIntent = nextIntent();
        IMForward forward = open(IMForward.class, forwardIntent);
        ListView friends = forward.findViewById(R.id.lvFroward);
        waitFor(() -> friends.getAdapter() != null);
        assertEquals(2, friends.getCount());
        assertEquals("小陈", text(row(friends, 1), R.id.tvShowName));
        tapRow(friends, 1);
        assertTrue(forward.isFinishing());
        Message sent = JMessageClient.getSingleConversation("user_2").getLatestMessage();
        assertEquals("请转告小陈带水", ((TextContent) sent.getContent()).getText());

        // forwarded back to the one the chat is with: the chat sends it itself
        IMForward again = open(IMForward.class, forwardIntent);
        ListView friendsAgain = again.findViewById(R.id.lvFroward);
        waitFor(() -> friendsAgain.getAdapter() != null);
        tapRow(friendsAgain, 0);
        // Choosing the chat's own partner ends IMForward with result code 428; given that result,
        // the chat sends the message itself, so it shows a second row and user_1's conversation
        // holds two messages.
        assertEquals(428, shadowOf(again).getResultCode());
        shadowOf(chat).receiveResult(forwardIntent, 428, shadowOf(again).getResultIntent());
        assertEquals(2, messages.getCount());
        assertEquals("请转告小陈带水", text(row(messages, 1), R.id.tvChatContent));
        assertEquals(2, JMessageClient.getSingleConversation("user_1").getAllMessage().size());
    }

    @Test
    public void theNotificationOfANewMessageOpensItsConversation() throws Exception {
        Main main = conversationTab();
        // Switching to tab 0 leaves the conversation tab; the new message then raises one
        // notification and shows the tab-2 marker.
        click(main, R.id.mainTab0);
        imSend("user_1", "报名表已交");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        waitFor(() -> main.findViewById(R.id.layoutTab2NewMessage).getVisibility() == View.VISIBLE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("报名表已交", shadowOf(notification).getContentText().toString());

        // Sending the notification's PendingIntent starts IMChat with user_1, which shows the
        // message and leaves no unread count.
        notification.contentIntent.send();
        IMChat chat = next(IMChat.class);
        assertEquals("user_1", chat.getIntent().getStringExtra("TargetUserName"));
        assertEquals("报名表已交", text(row((ListView) chat.findViewById(R.id.lvChat), 0), R.id.tvChatContent));
        assertEquals(0, JMessageClient.getSingleConversation("user_1").getUnReadMsgCnt());
    }

    /** The device's media store: files listed in one table, images of it under the images URI. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in memory by SQLiteDatabase.create(null), with a single files table that lives
         * as long as this provider.
         */
        private SQLiteDatabase database;

        @Override
        public boolean onCreate() {
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Image URIs are answered from the same table, filtered by MIME type: e.g. selection
            // "x=?" with args ["1"] becomes "mime_type LIKE ? AND (x=?)" with ["image/%","1"], the
            // image argument first to match the first placeholder.
            if (uri.getPath().contains("/images/")) {
                selection = "mime_type LIKE ?" + (selection == null ? "" : " AND (" + selection + ")");
                selectionArgs = Stream.concat(Stream.of("image/%"),
                        selectionArgs == null ? Stream.empty() : Arrays.stream(selectionArgs)).toArray(String[]::new);
            }
            return database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the given URI, as the resolver's insert returns it.
            return ContentUris.withAppendedId(uri, database.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups, deletes and updates are not served: they return null or 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A file on the device, in the media store. */
    private static File deviceFile(String folder, String name, String mime, long modified) throws IOException {
        // Writes 2048 zero bytes under the cache folder given and inserts a files row with its
        // path, name, MIME type and modified time; 2048 bytes is what the file list later shows as
        // 2.05 kB (2048 / 1000 rounded).
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("date_modified", modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** The company's chat with user_1, opened from the conversation tab after user_1 wrote. */
    private IMChat chatFromTab() {
        // user_1's greeting is the chat's first row, so sent items start at position 1.
        Main main = conversationTab();
        imSend("user_1", "你好");
        ListView list = main.findViewById(R.id.lvConversation);
        waitFor(() -> list.getCount() == 1);
        tapRow(list, 0);
        return next(IMChat.class);
    }

    /** Hands the result of a finished screen to the one that started it with intent. */
    private static void passResult(Activity from, Activity to, Intent intent) {
        // The finished screen's code and data reach the screen that started it, matched by the
        // request intent.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The messages of user_1's conversation with the company, as user_1 sees them. */
    private static List<Message> receivedByUser1() {
        // Leaves the IM client signed in as user_1, so a test that sends again as the company must
        // log back in.
        JMessageClient.login("user_1", "pw", null);
        return JMessageClient.getSingleConversation("company_1").getAllMessage();
    }

    @Test
    public void picturesChosenFromAnAlbumArriveAsImageMessages() throws Exception {
        // The provider is registered before any file is added or any picker queries the media
        // store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // One screenshot, two camera pictures with modified times 200 and 300, and a PDF: the PDF
        // is not an image, so the album list holds two albums, Camera first with a count of 2.
        deviceFile("Screenshots", "s1.png", "image/png", 100);
        File first = deviceFile("Camera", "c1.jpg", "image/jpeg", 200);
        File second = deviceFile("Camera", "c2.jpg", "image/jpeg", 300);
        deviceFile("Download", "a.pdf", "application/pdf", 400);
        IMChat chat = chatFromTab();
        ListView messages = chat.findViewById(R.id.lvChat);

        click(chat, R.id.btnPicture);
        Intent totalIntent = nextIntent();
        IMPickPictureTotal total = open(IMPickPictureTotal.class, totalIntent);
        ListView albums = total.findViewById(R.id.lvAlbum);
        waitFor(() -> albums.getAdapter() != null);
        assertEquals(2, albums.getCount());
        assertEquals("Camera", text(row(albums, 0), R.id.group_title));
        assertEquals("(2)", text(row(albums, 0), R.id.group_count));

        tapRow(albums, 0);
        Intent detailIntent = nextIntent();
        IMPickPictureDetail detail = open(IMPickPictureDetail.class, detailIntent);
        // Send with nothing chosen gives a toast and keeps the screen open.
        click(detail, R.id.btnSend);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        GridView pictures = detail.findViewById(R.id.gvPicture);
        // Both camera pictures are selected, and the send button counts them.
        for (int i = 0; i < 2; i++) {
            pictures.performItemClick(pictures.getAdapter().getView(i, null, pictures), i, i);
        }
        assertEquals("发送(2)", text(detail, R.id.btnSend));

        click(detail, R.id.btnPreview);
        Intent browserIntent = nextIntent();
        IMPickPictureBrowser browser = open(IMPickPictureBrowser.class, browserIntent);
        assertEquals("1/2", text(browser, R.id.tvTitle));
        // Send in the preview is passed back down the chain, browser to detail to album list to
        // chat, each screen having finished; the album list ends with RESULT_CODE_SELECT_ALBUM.
        click(browser, R.id.btnSend);
        passResult(browser, detail, browserIntent);
        passResult(detail, total, detailIntent);
        passResult(total, chat, totalIntent);
        assertEquals(JMessageService.RESULT_CODE_SELECT_ALBUM, shadowOf(total).getResultCode());
        // Three rows: the greeting received and the two images sent, the last showing its picture.
        assertEquals(3, messages.getCount());
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.ivChatPicture).getVisibility());

        List<Message> received = receivedByUser1();
        assertEquals(3, received.size());
        // user_1 receives the newer picture, modified at 300, before the older one.
        assertEquals(second.getAbsolutePath(), ((ImageContent) received.get(1).getContent()).getLocalPath());
        assertEquals(first.getAbsolutePath(), ((ImageContent) received.get(2).getContent()).getLocalPath());
    }

    @Test
    public void aFileAndTheLocationArriveAndAReceivedVideoPlays() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        deviceFile("Camera", "c1.jpg", "image/jpeg", 100);
        deviceFile("Download", "报名表.pdf", "application/pdf", 200);
        IMChat chat = chatFromTab();
        ListView messages = chat.findViewById(R.id.lvChat);

        click(chat, R.id.btnFile);
        Intent fileIntent = nextIntent();
        IMSendFile sendFile = open(IMSendFile.class, fileIntent);
        ListView files = sendFile.findViewById(R.id.lvFile);
        // The file screen first lists the single image; tvFileDocument switches it to documents,
        // where the PDF shows with its 2048 bytes as 2.05 kB.
        waitFor(() -> files.getCount() == 1);
        assertEquals("c1.jpg", text(row(files, 0), R.id.tvFileName));
        click(sendFile, R.id.tvFileDocument);
        waitFor(() -> files.getCount() == 1 && text(row(files, 0), R.id.tvFileName).equals("报名表.pdf"));
        assertEquals("2.05 kB", text(row(files, 0), R.id.tvFileSize));
        tapRow(files, 0);
        passResult(sendFile, chat, fileIntent);
        // The chat row names the file and its size after a file prefix.
        assertEquals("[文件] 报名表.pdf  2.05 kB", text(row(messages, 1), R.id.tvChatContent));

        click(chat, R.id.btnLocation);
        Intent locationIntent = nextIntent();
        IMSendLocation location = open(IMSendLocation.class, locationIntent);
        // Waits for a resolved address to replace the locating text before sending, so the same
        // address can be checked in the chat row and in the message received.
        waitFor(() -> !text(location, R.id.tvAddress).equals("正在定位..."));
        String address = text(location, R.id.tvAddress);
        click(location, R.id.btnSend);
        passResult(location, chat, locationIntent);
        assertEquals("[位置] " + address, text(row(messages, 2), R.id.tvChatContent));

        List<Message> received = receivedByUser1();
        assertEquals("报名表.pdf", ((FileContent) received.get(1).getContent()).getFileName());
        assertEquals(address, ((LocationContent) received.get(2).getContent()).getAddress());

        // user_1 answers with a video
        File video = deviceFile("Camera", "v1.mp4", "video/mp4", 300);
        Message videoMessage = JMessageClient.getSingleConversation("company_1").createSendMessage(new VideoContent(video, "v1.mp4"));
        JMessageClient.login("company_1", "im1", null);
        JMessageClient.sendMessage(videoMessage);
        waitFor(() -> messages.getCount() == 4);
        // Clicking the video row opens IMPlayVideo, whose video view plays the received file's
        // path.
        messages.performItemClick(row(messages, 3), 3, 3);
        IMPlayVideo play = next(IMPlayVideo.class);
        ShadowVideoView videoView = shadowOf((VideoView) play.findViewById(R.id.videoView));
        assertEquals(video.getAbsolutePath(), videoView.getVideoPath());
    }
}

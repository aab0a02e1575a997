// Stand-in for the IM SDK's entry class JMessageClient, written from the app's calls. The calls go
// to a small in-memory IM service in the app's process (model.IMStore, which describes the
// behaviour). Callbacks run on the main thread; receivers registered here get the SDK's events
// (MessageEvent, OfflineMessageEvent, ConversationRefreshEvent, NotificationClickEvent) through
// their public onEvent(XxxEvent) methods on an event thread, or onEventMainThread(XxxEvent) on the
// main thread.
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.IMStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    private JMessageClient() {
    }

    /** msgRoaming has no effect here: all messages stay in memory. */
    public static void init(Context context, boolean msgRoaming) {
        IMStore.init(context);
    }

    /** 0 shows no notifications, any other value shows one for each incoming message. */
    public static void setNotificationFlag(int flag) {
        IMStore.setNotificationFlag(flag);
    }

    public static void registerEventReceiver(Object receiver) {
        IMStore.registerEventReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        IMStore.unRegisterEventReceiver(receiver);
    }

    /** Adds an account; fails when the user name is empty or already taken. */
    public static void register(String userName, String password, BasicCallback callback) {
        IMStore.register(userName, password, callback);
    }

    /**
     * Signs in (switching from any other account). A user name never registered is registered
     * with this password; a wrong password for a known account fails.
     */
    public static void login(String userName, String password, BasicCallback callback) {
        IMStore.login(userName, password, callback);
    }

    public static void logout() {
        IMStore.logout();
    }

    /** The signed-in account's user info, null when signed out. */
    public static UserInfo getMyInfo() {
        return IMStore.getMyInfo();
    }

    /** The signed-in account's conversations (a new list each call), null when signed out. */
    public static List<Conversation> getConversationList() {
        return IMStore.getConversationList();
    }

    public static Conversation getSingleConversation(String userName) {
        return IMStore.getSingleConversation(userName);
    }

    /** User names are unique in this service, so appKey is not used to find the conversation. */
    public static Conversation getSingleConversation(String userName, String appKey) {
        return IMStore.getSingleConversation(userName);
    }

    public static Conversation getGroupConversation(long groupID) {
        return IMStore.getGroupConversation(groupID);
    }

    /** User names are unique in this service, so appKey is not used to find the conversation. */
    public static boolean deleteSingleConversation(String userName, String appKey) {
        return IMStore.deleteSingleConversation(userName);
    }

    public static boolean deleteGroupConversation(long groupID) {
        return IMStore.deleteGroupConversation(groupID);
    }

    /**
     * A text message from the signed-in account in its single conversation with userName (created
     * when missing); null when signed out.
     */
    public static Message createSingleTextMessage(String userName, String text) {
        return IMStore.createSingleTextMessage(userName, text);
    }

    /**
     * Sends msg from the account of its conversation, marks it send_success, calls its
     * send-complete callback and delivers it to the target when that is another account.
     */
    public static void sendMessage(Message msg) {
        IMStore.sendMessage(msg);
    }
}

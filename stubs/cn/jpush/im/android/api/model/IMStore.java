// Part of the stand-in for the IM SDK (not an SDK class): the small in-memory IM service behind
// JMessageClient and Conversation, living in the app's process. It keeps accounts, user infos,
// conversations and messages, and raises the SDK's events to the registered receivers.
//
// - register adds an account; login signs in (an account never registered is registered with the
//   name and password given, so the app's IM screens run; a wrong password for a known account
//   fails). Only one account is signed in at a time; login switches, logout signs out.
// - A message is sent by the account that owns its conversation (the one signed in when the
//   message was created), whoever is signed in at send time. So another account can send to the
//   signed-in one: sign in as it, create the message, sign back in, send it.
// - sendMessage marks the message send_success and, when the target of a single conversation is
//   another account of the service, adds a copy (direct receive) to that account's conversation
//   with the sender. If that account is signed in it gets a MessageEvent and a notification; if not,
//   the copy waits and comes with an OfflineMessageEvent when it signs in (every conversation of
//   the account also gets a ConversationRefreshEvent then), after login has returned.
// - Clicking such a notification raises NotificationClickEvent with the message.
// - Callbacks (BasicCallback) run on the main thread; receivers' onEvent methods run on one event
//   thread, onEventMainThread methods on the main thread.
// - Status codes: 0 success, 1 empty user name, 2 wrong password, 3 user exists, 4 the sending
//   account is unknown.
// - The state lives as long as the process: JMessageClient.init with another application context
//   (a new process, e.g. the next test) starts from an empty service.
package cn.jpush.im.android.api.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.api.BasicCallback;

public final class IMStore {

    /**
     * Only success matches the SDK, where it is also 0; the SDK reports failures with its own,
     * much larger codes, so code that checks for one particular failure value sees different
     * numbers here.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_EMPTY_USER_NAME = 1;
    public static final int CODE_WRONG_PASSWORD = 2;
    public static final int CODE_USER_EXISTS = 3;
    public static final int CODE_UNKNOWN_SENDER = 4;

    private static final String NOTIFICATION_CHANNEL = "im_message";
    private static final String NOTIFICATION_TAG = "im_message";
    private static final String EXTRA_MESSAGE_ID = "im_message_id";

    static final Object LOCK = new Object();

    static final class Account {
        final String name;
        final String password;
        final UserInfo info;
        final List<Conversation> conversations = new ArrayList<Conversation>();
        final List<Message> offline = new ArrayList<Message>();

        Account(String name, String password, UserInfo info) {
            this.name = name;
            this.password = password;
            this.info = info;
        }
    }

    private static Context sContext;
    private static Handler sMainHandler;
    private static int sNotificationFlag;
    private static final Map<String, Account> sAccounts = new HashMap<String, Account>();
    private static final Map<String, UserInfo> sUsers = new HashMap<String, UserInfo>();
    private static final Map<Long, GroupInfo> sGroups = new HashMap<Long, GroupInfo>();
    /** Received messages by id, for notification clicks. */
    private static final Map<Integer, Message> sReceived = new HashMap<Integer, Message>();
    private static final List<Object> sReceivers = new ArrayList<Object>();
    private static Account sCurrent;
    private static int sNextMessageId = 1;
    private static int sNextConversationId = 1;

    private static final ExecutorService EVENT_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "IMEvent");
            t.setDaemon(true);
            return t;
        }
    });

    private static final BroadcastReceiver CLICK_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg;
            synchronized (LOCK) {
                msg = sReceived.get(intent.getIntExtra(EXTRA_MESSAGE_ID, -1));
                if (msg == null || sCurrent == null || !sCurrent.conversations.contains(msg.conversation)) {
                    return;
                }
            }
            post(new NotificationClickEvent(msg));
        }
    };

    private IMStore() {
    }

    // ---- set-up ----

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Context old;
        synchronized (LOCK) {
            if (sContext == app) {
                return;
            }
            old = sContext;
            if (old != null) {
                sAccounts.clear();
                sUsers.clear();
                sGroups.clear();
                sReceived.clear();
                sReceivers.clear();
                sCurrent = null;
                sNotificationFlag = 0;
            }
            sContext = app;
        }
        if (old != null) {
            try {
                old.unregisterReceiver(CLICK_RECEIVER);
            } catch (IllegalArgumentException e) {
                // not registered there
            }
        }
        IntentFilter filter = new IntentFilter(clickAction(app));
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(CLICK_RECEIVER, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(CLICK_RECEIVER, filter);
        }
    }

    /** 0 shows no notifications, any other value shows one for each incoming message. */
    public static void setNotificationFlag(int flag) {
        synchronized (LOCK) {
            sNotificationFlag = flag;
        }
    }

    public static void registerEventReceiver(Object receiver) {
        if (receiver == null) {
            return;
        }
        synchronized (LOCK) {
            for (Object r : sReceivers) {
                if (r == receiver) {
                    return;
                }
            }
            sReceivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        synchronized (LOCK) {
            for (int i = sReceivers.size() - 1; i >= 0; i--) {
                if (sReceivers.get(i) == receiver) {
                    sReceivers.remove(i);
                }
            }
        }
    }

    // ---- accounts ----

    public static void register(String userName, String password, BasicCallback callback) {
        if (userName == null || userName.length() == 0) {
            callBack(callback, CODE_EMPTY_USER_NAME, "用户名为空");
            return;
        }
        synchronized (LOCK) {
            if (sAccounts.containsKey(userName)) {
                callBack(callback, CODE_USER_EXISTS, "用户已存在");
                return;
            }
            addAccount(userName, password);
        }
        callBack(callback, CODE_SUCCESS, "成功");
    }

    public static void login(String userName, String password, BasicCallback callback) {
        if (userName == null || userName.length() == 0) {
            callBack(callback, CODE_EMPTY_USER_NAME, "用户名为空");
            return;
        }
        String pwd = password == null ? "" : password;
        List<Conversation> conversations;
        Map<Conversation, List<Message>> offline = new LinkedHashMap<Conversation, List<Message>>();
        synchronized (LOCK) {
            Account account = sAccounts.get(userName);
            // An unknown user name is registered here and then signed in, whereas the SDK fails
            // the login of a user that was never registered.
            if (account == null) {
                account = addAccount(userName, pwd);
            } else if (!account.password.equals(pwd)) {
                callBack(callback, CODE_WRONG_PASSWORD, "用户名或密码错误");
                return;
            }
            sCurrent = account;
            conversations = new ArrayList<Conversation>(account.conversations);
            for (Message msg : account.offline) {
                if (!account.conversations.contains(msg.conversation)) {
                    continue;
                }
                List<Message> list = offline.get(msg.conversation);
                if (list == null) {
                    list = new ArrayList<Message>();
                    offline.put(msg.conversation, list);
                }
                list.add(msg);
            }
            account.offline.clear();
        }
        callBack(callback, CODE_SUCCESS, "成功");
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Conversation conv : conversations) {
                    post(new ConversationRefreshEvent(conv));
                }
                for (Map.Entry<Conversation, List<Message>> entry : offline.entrySet()) {
                    post(new OfflineMessageEvent(entry.getKey(), entry.getValue()));
                    notifyMessage(entry.getValue().get(entry.getValue().size() - 1));
                }
            }
        });
    }

    public static void logout() {
        synchronized (LOCK) {
            sCurrent = null;
        }
    }

    public static UserInfo getMyInfo() {
        synchronized (LOCK) {
            return sCurrent != null ? sCurrent.info : null;
        }
    }

    private static Account addAccount(String userName, String password) {
        Account account = new Account(userName, password == null ? "" : password, user(userName, null));
        sAccounts.put(userName, account);
        return account;
    }

    private static UserInfo user(String userName, String appKey) {
        UserInfo info = sUsers.get(userName);
        if (info == null) {
            info = new UserInfo(userName, appKey);
            sUsers.put(userName, info);
        } else if (info.appKey.length() == 0 && appKey != null) {
            info.appKey = appKey;
        }
        return info;
    }

    // ---- conversations ----

    /** The signed-in account's conversations in the order they were created; null when signed out. */
    public static List<Conversation> getConversationList() {
        synchronized (LOCK) {
            return sCurrent != null ? new ArrayList<Conversation>(sCurrent.conversations) : null;
        }
    }

    public static Conversation getSingleConversation(String userName) {
        synchronized (LOCK) {
            return sCurrent != null ? findSingle(sCurrent, userName) : null;
        }
    }

    public static Conversation getGroupConversation(long groupID) {
        synchronized (LOCK) {
            return sCurrent != null ? findGroup(sCurrent, groupID) : null;
        }
    }

    public static boolean deleteSingleConversation(String userName) {
        synchronized (LOCK) {
            return sCurrent != null && sCurrent.conversations.remove(findSingle(sCurrent, userName));
        }
    }

    public static boolean deleteGroupConversation(long groupID) {
        synchronized (LOCK) {
            return sCurrent != null && sCurrent.conversations.remove(findGroup(sCurrent, groupID));
        }
    }

    static Conversation createSingleConversation(String userName, String appKey) {
        if (userName == null || userName.length() == 0) {
            return null;
        }
        synchronized (LOCK) {
            if (sCurrent == null) {
                return null;
            }
            UserInfo target = user(userName, appKey);
            Conversation conv = findSingle(sCurrent, userName);
            if (conv == null) {
                conv = new Conversation(sNextConversationId++, sCurrent, target, null);
                sCurrent.conversations.add(conv);
            }
            return conv;
        }
    }

    static Conversation createGroupConversation(long groupID) {
        synchronized (LOCK) {
            if (sCurrent == null) {
                return null;
            }
            Conversation conv = findGroup(sCurrent, groupID);
            if (conv == null) {
                GroupInfo group = sGroups.get(groupID);
                if (group == null) {
                    group = new GroupInfo(groupID);
                    sGroups.put(groupID, group);
                }
                conv = new Conversation(sNextConversationId++, sCurrent, null, group);
                sCurrent.conversations.add(conv);
            }
            return conv;
        }
    }

    private static Conversation findSingle(Account account, String userName) {
        for (Conversation conv : account.conversations) {
            if (conv.type == ConversationType.single && conv.targetUser.getUserName().equals(userName)) {
                return conv;
            }
        }
        return null;
    }

    private static Conversation findGroup(Account account, long groupID) {
        for (Conversation conv : account.conversations) {
            if (conv.type == ConversationType.group && conv.targetGroup.getGroupID() == groupID) {
                return conv;
            }
        }
        return null;
    }

    // ---- messages ----

    static int nextMessageId() {
        synchronized (LOCK) {
            return sNextMessageId++;
        }
    }

    /** A text message from the signed-in account to userName; null when signed out. */
    public static Message createSingleTextMessage(String userName, String text) {
        Conversation conv = createSingleConversation(userName, null);
        return conv != null ? conv.createSendMessage(new TextContent(text)) : null;
    }

    public static void sendMessage(Message msg) {
        if (msg == null) {
            return;
        }
        int code;
        String desc;
        Message delivered = null;
        boolean live = false;
        synchronized (LOCK) {
            Account sender = msg.conversation.owner;
            if (sAccounts.get(sender.name) != sender) {
                code = CODE_UNKNOWN_SENDER;
                desc = "发送账号不存在";
            } else {
                code = CODE_SUCCESS;
                desc = "成功";
                if (msg.conversation.type == ConversationType.single) {
                    Account to = sAccounts.get(msg.conversation.targetUser.getUserName());
                    if (to != null && to != sender) {
                        Conversation conv = findSingle(to, sender.name);
                        if (conv == null) {
                            conv = new Conversation(sNextConversationId++, to, sender.info, null);
                            to.conversations.add(conv);
                        }
                        delivered = new Message(sNextMessageId++, conv, msg.fromUser, msg.content,
                                MessageDirect.receive, msg.createTime);
                        conv.messages.add(delivered);
                        conv.unreadCount++;
                        sReceived.put(delivered.id, delivered);
                        if (sCurrent == to) {
                            live = true;
                        } else {
                            to.offline.add(delivered);
                        }
                    }
                }
            }
        }
        callBack(msg.sendCompleteCallback, code, desc);
        if (live) {
            post(new MessageEvent(delivered));
            notifyMessage(delivered);
        }
    }

    // ---- delivery ----

    private static Handler mainHandler() {
        synchronized (LOCK) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            return sMainHandler;
        }
    }

    private static void callBack(final BasicCallback callback, final int status, final String desc) {
        if (callback == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(status, desc);
            }
        });
    }

    /** Calls each receiver's public onEvent / onEventMainThread method that takes this event. */
    private static void post(final Object event) {
        List<Object> receivers;
        synchronized (LOCK) {
            receivers = new ArrayList<Object>(sReceivers);
        }
        for (final Object receiver : receivers) {
            for (final Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        invoke(method, receiver, event);
                    }
                };
                if ("onEvent".equals(method.getName())) {
                    EVENT_THREAD.execute(call);
                } else if ("onEventMainThread".equals(method.getName())) {
                    mainHandler().post(call);
                }
            }
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String clickAction(Context context) {
        return context.getPackageName() + ".IM_NOTIFICATION_CLICK";
    }

    /** Shows (or replaces) the notification of msg's conversation; a click raises NotificationClickEvent. */
    private static void notifyMessage(Message msg) {
        Context context;
        synchronized (LOCK) {
            context = sContext;
            if (context == null || sNotificationFlag == 0) {
                return;
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(clickAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE_ID, msg.getId());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, msg.getId(), intent, flags);
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        String text = msg.getContent() instanceof TextContent ? ((TextContent) msg.getContent()).getText() : "";
        builder.setSmallIcon(icon)
                .setContentTitle(msg.getFromName())
                .setContentText(text)
                .setWhen(msg.getCreateTime())
                .setAutoCancel(true)
                .setContentIntent(pending);
        try {
            manager.notify(NOTIFICATION_TAG, msg.conversation.id, builder.build());
        } catch (SecurityException e) {
            // notifications not permitted
        }
    }
}

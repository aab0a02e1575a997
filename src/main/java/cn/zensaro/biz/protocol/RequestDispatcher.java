/*
 * Turns SDK-level calls for friends, groups, chat rooms, messages, profiles and sessions into
 * protocol request objects and hands each one to RequestQueue. Most public methods first read the
 * current user id from SdkConfig; zero means nobody is logged in, so they answer the callback with
 * 871300 and return without queuing anything. Otherwise they build a task, attach the callback,
 * store it in the shared static pendingRequests map under an id argument, and then enqueue it.
 * Login and logout wipe shared state through clearRequestQueues and resetAll. A main-looper
 * HeartbeatHandler, armed by startHeartbeat, periodically queues a sync request built from the
 * stored cursors.
 */
package cn.zensaro.biz.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.MultiSpHelper;
import cn.zensaro.biz.ConversationRefresher;
import cn.zensaro.biz.SdkConfig;
import cn.zensaro.biz.cache.AnnouncementCache;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.cache.MessageStore;
import cn.zensaro.biz.cache.UserCache;
import cn.zensaro.biz.conversation.ChatRoomMessage;
import cn.zensaro.biz.conversation.LocalConversation;
import cn.zensaro.biz.httptask.task.AbstractTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetTokenTask;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.notify2.ConnectionManager;
import cn.zensaro.biz.notify2.ConversationManager;
import cn.zensaro.biz.notify2.PushDispatcher;
import cn.zensaro.biz.announce.AcceptFriendTask;
import cn.zensaro.biz.announce.AddGroupAdminsTask;
import cn.zensaro.biz.announce.AddGroupMembersAsyncTask;
import cn.zensaro.biz.protocol.request.AddGroupMembersTask;
import cn.zensaro.biz.announce.AddMembersTask;
import cn.zensaro.biz.announce.AddToBlacklistTask;
import cn.zensaro.biz.announce.ApproveGroupEventsTask;
import cn.zensaro.biz.announce.ConversationReadTask;
import cn.zensaro.biz.announce.CreateGroupWithNameTask;
import cn.zensaro.biz.announce.DeleteConversationTask;
import cn.zensaro.biz.announce.DeleteGroupMembersTask;
import cn.zensaro.biz.announce.EnterChatRoomMessageTask;
import cn.zensaro.biz.announce.EnterChatRoomTask;
import cn.zensaro.biz.announce.ExitGroupMembersTask;
import cn.zensaro.biz.announce.GetGroupInfoTask2;
import cn.zensaro.biz.announce.GetUserInfoTask2;
import cn.zensaro.biz.announce.InitSessionTask;
import cn.zensaro.biz.announce.JoinGroupTask;
import cn.zensaro.biz.protocol.request.KickGroupMembersTask;
import cn.zensaro.biz.announce.LoginTask;
import cn.zensaro.biz.announce.LogoutTask;
import cn.zensaro.biz.announce.ProtocolRequest;
import cn.zensaro.biz.announce.RefuseFriendTask;
import cn.zensaro.biz.protocol.request.RemoveFromBlacklistTask;
import cn.zensaro.biz.announce.RemoveMembersTask;
import cn.zensaro.biz.announce.ResetSessionTask;
import cn.zensaro.biz.announce.RevokeFriendTask;
import cn.zensaro.biz.announce.SendAcceptRequestTask;
import cn.zensaro.biz.announce.SendBinaryMessageTask;
import cn.zensaro.biz.announce.SendCustomMessageTask;
import cn.zensaro.biz.announce.SendFileTask;
import cn.zensaro.biz.announce.SendFriendReadTask;
import cn.zensaro.biz.announce.SendFriendRequestTask;
import cn.zensaro.biz.protocol.request.SendGroupActionTask;
import cn.zensaro.biz.announce.SendGroupMessageTask;
import cn.zensaro.biz.announce.SendMemberActionTask;
import cn.zensaro.biz.announce.SendMessageTask;
import cn.zensaro.biz.announce.SendSingleMessageTask;
import cn.zensaro.biz.announce.SendTextMessageTask;
import cn.zensaro.biz.protocol.request.SendTextRequestTask;
import cn.zensaro.biz.announce.SendTypedRequestTask;
import cn.zensaro.biz.protocol.request.SendTypedTextRequestTask;
import cn.zensaro.biz.announce.SendUserActionTask;
import cn.zensaro.biz.announce.SendUserBlockTask;
import cn.zensaro.biz.announce.SetGroupFlagUserTask;
import cn.zensaro.biz.announce.SetGroupMembersFlagTask;
import cn.zensaro.biz.protocol.request.SetUserFlagTask;
import cn.zensaro.biz.protocol.request.StartUserTask;
import cn.zensaro.biz.protocol.request.UpdateGroupInfoTask;
import cn.zensaro.biz.announce.UpdateGroupNoticeTask;
import cn.zensaro.biz.protocol.request.UpdateMemberInfoTask;
import cn.zensaro.biz.announce.UpdateMembersTask;
import cn.zensaro.biz.announce.UpdateUserAliasTask;
import cn.zensaro.biz.announce.UpdateUserInfoTask;
import cn.zensaro.biz.announce.UpdateUserNicknameTask;
import cn.zensaro.biz.session.SessionState;
import cn.zensaro.biz.sync.EventSyncer;
import cn.zensaro.biz.sync.MessageSyncer;
import cn.zensaro.biz.transfer.TransferManager;
import cn.zensaro.biz.transfer.model.TransferRequest;
import cn.zensaro.biz.util.ApiGate;
import cn.zensaro.biz.util.PasswordEncoder;
import cn.zensaro.biz.util.UserInfoFetcher;
import cn.zensaro.biz.worker.WorkerPool;
import cn.zensaro.common.concurrent.AsyncResult;
import cn.zensaro.common.log.Logger;
import cn.zensaro.storage.db.DbSession;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public final class RequestDispatcher {
    /**
     * Table of log tags and result messages, filled once in the static block. Index 2 is the tag
     * passed to almost every log call here, and index 1 is the message sent with error code
     * 871300.
     */
    private static final String[] strings;
    /**
     * Shared map from request id to the queued request. The key is usually the caller's ack or
     * request id, but some methods key on another argument. A later put with the same key replaces
     * the earlier entry.
     */
    public static Map<Long, ProtocolRequest> pendingRequests;
    /**
     * Bound to the main looper. Messages with what == 1 drive the heartbeat, and both
     * startHeartbeat and stopHeartbeat schedule them.
     */
    private static Handler heartbeatHandler;

    static {
        // Each of the 75 slots is filled by decode before the array is published to strings, so
        // every later index lookup reads a finished entry.
        String[] decoded = new String[75];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("", 88, 108, 11, 52, 13);
        }
        strings = decoded;
        pendingRequests = new HashMap<>();
        // Handler messages run on the main thread whatever thread schedules them. The handler then
        // moves the actual work onto AsyncResult.
        heartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());
    }

    // Undoes an XOR mask whose key repeats every five characters.
    private static String decode(String masked, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = masked.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            // The key position cycles 0 to 4, so character 5 uses key0 again; for example, index 7
            // gives position 2 and uses key2.
            int position = index % 5;
            int key = position == 0 ? key0
                    : position == 1 ? key1
                    : position == 2 ? key2
                    : position == 3 ? key3
                    : key4;
            // XOR with the same key is its own inverse, so applying the same five keys twice gives
            // back the input.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        // intern returns the JVM's canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Passes null options, so the single and group send tasks receive no MessageSendingOptions.
     */
    public static Result2 sendMessage(final long msgId, final Message message,
            final long requestId) {
        return buildSendResult(msgId, null, message, requestId);
    }

    /**
     * This overload and the next differ only in the order of the Message and MessageSendingOptions
     * parameters. That order is what lets both coexist, and both forward the same values to
     * buildSendResult.
     */
    public static Result2 sendMessage(final long msgId, final Message message,
            final MessageSendingOptions options, final long requestId) {
        return buildSendResult(msgId, options, message, requestId);
    }

    public static Result2 sendMessage(final long uid, final MessageSendingOptions options,
            final Message message, final long requestId) {
        return buildSendResult(uid, options, message, requestId);
    }

    /**
     * Shows the pattern most methods below follow: check for a logged-in user, build the task,
     * attach the callback, register it, then enqueue.
     */
    public static void acceptFriend(final long id, final long ackId,
            final BasicCallback callback) {
        long uid;
        // A user id of 0 means no logged-in user. The callback gets 871300 and nothing is
        // registered or queued.
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[26] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        ProtocolRequest request = new AcceptFriendTask(id, ackId, uid);
        request.setCallback(callback);
        // Registration happens before enqueueing, so the entry is already in the map when the
        // queued request can first run.
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    /**
     * Reports failure only through the boolean; there is no callback, and a missing user returns
     * false before anything is registered.
     */
    public static boolean initSession(final Context context, final String appKey,
            final long requestId) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            return false;
        }
        // Reads a boolean stored under strings[25] in MultiSpHelper, defaulting to false when it
        // is absent.
        boolean enabled = MultiSpHelper.getBoolean(context.getApplicationContext(), strings[25], false);
        // ConnectionManager is initialised only when ApiGate reports strings[24] as available and
        // the stored flag is false. In every case the InitSessionTask is still queued afterwards.
        if (ApiGate.isAvailable(strings[24]) && !enabled) {
            ConnectionManager.init(context, true);
        }
        ProtocolRequest request = new InitSessionTask(appKey, requestId, uid);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
        return true;
    }

    public static void sendTextMessage(final String content, final String extra, final long id,
            final long ackId, BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[10]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The task takes the target id first and the ack id fourth. The map key is the ack id.
        ProtocolRequest request = new SendTextMessageTask(id, content, extra, ackId, uid);
        request.setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void createGroup(final String name, final String desc,
            final Integer groupType, final int visibility, final int joinFlag,
            final String customStr, final long ackId, final CreateGroupCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[17] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The constructor receives joinFlag before visibility, which is the reverse of this
        // method's parameter order.
        ProtocolRequest request = new CreateGroupWithNameTask(name, desc, groupType, joinFlag,
                visibility, customStr, ackId, uid);
        ((CreateGroupWithNameTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void updateGroupMembers(final long endTime, final List<Long> groupMembers,
            final long startTime, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[51] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Builds a DeleteGroupMembersTask and keys the map on startTime rather than endTime.
        ProtocolRequest request = new DeleteGroupMembersTask(endTime, groupMembers, startTime, uid);
        request.setCallback(callback);
        pendingRequests.put(startTime, request);
        RequestQueue.enqueue(request);
    }

    public static void getGroupInfo(final long groupId, final List<Long> members,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[43] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Builds an UpdateMembersTask from the group id and member list, keyed by requestId.
        ProtocolRequest request =
                new UpdateMembersTask(groupId, members, requestId,
                        uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    /**
     * Blocks the calling thread while polling the value stored under strings[61] every 2000 ms,
     * for up to 30000 ms. login calls it inside an AsyncResult task for that reason.
     */
    public static boolean waitForInitialization(final Context context, final BasicCallback callback) {
        int initValue = MultiSpHelper.getInt(context, strings[61], -1);
        long waitingTime = 0;
        int retCode = 0;
        String retMsg = null;
        // While the value stays -1, the loop runs 15 times (waitingTime 0, 2000, … 28000) and ends
        // with waitingTime at 30000.
        while (-1 == initValue && 30000 > waitingTime) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            initValue = MultiSpHelper.getInt(context, strings[61], -1);
            waitingTime += 2000;
        }

        // Maps the stored value to a result: -1 after the wait gives 871504, 0 means ready, and
        // 1005 to 1009 map to fixed 8715xx codes. For example, 1007 gives 871506, and any other
        // value is passed through as the code itself.
        if (-1 == initValue) {
            retCode = 871504;
            retMsg = strings[62];
        } else if (0 == initValue) {
            return true;
        } else {
            switch (initValue) {
                case 1005:
                    retCode = 871501;
                    retMsg = strings[64];
                    break;
                case 1006:
                    retCode = 871505;
                    retMsg = strings[63];
                    break;
                case 1007:
                    retCode = 871506;
                    retMsg = strings[67];
                    break;
                case 1008:
                    retCode = 871502;
                    retMsg = strings[66];
                    break;
                case 1009:
                    retCode = 871503;
                    retMsg = strings[65];
                    break;
                default:
                    retCode = initValue;
                    retMsg = strings[60];
                    break;
            }
        }

        // Every non-zero value reached here has set a non-zero code, so the callback is invoked
        // and the method reports false.
        if (retCode != 0) {
            ApiGate.invokeCallback(callback, retCode, retMsg);
            return false;
        }

        return true;
    }

    public static void enterChatRoom(final ChatRoomInfo roomInfo, final long ackId,
            final RequestCallback<Conversation> callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[39]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Unlike most tasks here, the user id goes before the ack id in this constructor.
        ProtocolRequest request = new EnterChatRoomTask(roomInfo, uid, ackId);
        ((EnterChatRoomTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    public static void refuseFriend(final long uid, final long ackId, final BasicCallback callback) {
        long selfUid;
        if (0 == (selfUid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[11]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // Targeting one's own id is rejected with 871317 and strings[8]. The other self-target
        // checks in this class use the same code and message.
        if (uid == selfUid) {
            Logger.info(strings[2], strings[12] + selfUid);
            ApiGate.invokeCallback(callback, 871317, strings[8]);
            return;
        }

        ProtocolRequest request = new RefuseFriendTask(uid, ackId, selfUid);
        ((RefuseFriendTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void removeGroupAdmins(final long groupId,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[13] + groupId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Builds a GetGroupInfoTask2 from the group id alone. The no-user log records the group id
        // instead of the user id.
        ProtocolRequest request = new GetGroupInfoTask2(groupId, requestId, uid);
        ((GetGroupInfoTask2) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void updateFriendAlias(final long myId, final long friendId,
            final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[4]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The constructor takes the caller's id, then the current user, then friendId. The map is
        // keyed on friendId.
        ProtocolRequest request = new UpdateUserAliasTask(myId, uid, friendId);
        ((UpdateUserAliasTask) request).setCallback(callback);
        pendingRequests.put(friendId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    /**
     * Fire-and-forget: there is no callback and nothing is put into pendingRequests. A missing
     * user or a zero count is only logged.
     */
    public static void sendConversationRead(Conversation conversation, int count, long ackId) {
        long uid;
        if (0L != (uid = SdkConfig.getUserId()) && 0 != count) {
            Object targetInfo = conversation.getTargetInfo();
            int targetType = 0;
            long targetId = 0L;
            // Single conversations use type 3 with the user's id, and group conversations use type
            // 4 with the group's id. Any type not listed leaves both values at 0 and the task is
            // still queued.
            switch (conversation.getType()) {
                case single:
                    targetType = 3;
                    UserInfo userInfo = (UserInfo) targetInfo;
                    targetId = userInfo.getUserID();
                    break;
                case group:
                    targetType = 4;
                    GroupInfo groupInfo = (GroupInfo) targetInfo;
                    targetId = groupInfo.getGroupID();
                    break;
                // Chat rooms get only a warning; no read task is queued for them.
                case chatroom:
                    Logger.warn(strings[2], strings[73]);
                    return;
            }

            ConversationReadTask readTask = new ConversationReadTask(targetId, targetType, count, ackId, uid);
            Context appContext = ConversationRefresher.appContext;
            RequestQueue.enqueue(readTask);
        } else {
            // The error log carries both the user id and the count, since either check can cause
            // this branch.
            Logger.error(strings[2], strings[72] + uid + strings[71] + count);
        }

    }

    public static void startUserTask(int taskType, long requestId, BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[21]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        ProtocolRequest request;
        // Exactly 1 selects StartUserTask. Every other taskType value, including 0 and negatives,
        // selects ResetSessionTask.
        if (1 == taskType) {
            request = new StartUserTask(requestId, uid);
        } else {
            request = new ResetSessionTask(requestId, uid);
        }

        request.setCallback(callback);
        RequestDispatcher.pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    /**
     * Drops any pending heartbeat message and schedules a single new one 30000 ms later, so the
     * next beat is pushed back. With no user, nothing changes.
     */
    public static void stopHeartbeat() {
        if (0L != SdkConfig.getUserId()) {
            heartbeatHandler.removeMessages(1);
            Logger.debug(strings[2], strings[46]);
            heartbeatHandler.sendEmptyMessageDelayed(1, 30000);
        }
    }

    public static void sendCustomMessage(long msgId, long uid, LocalConversation conversation,
            Message message, BasicCallback callback) {
        long selfUid;
        if (0L == (selfUid = SdkConfig.getUserId())) {
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The Message must be a ChatRoomMessage; any other subclass fails this cast with a
        // ClassCastException.
        ChatRoomMessage chatMessage = (ChatRoomMessage) message;
        ProtocolRequest request = new SendCustomMessageTask(msgId, selfUid, uid, conversation,
                chatMessage);
        ((SendCustomMessageTask) request).setCallback(callback);
        // Keyed on the uid argument rather than an ack id, so two sends for the same uid share one
        // map slot.
        pendingRequests.put(uid, request);
        RequestQueue.enqueue(request);
    }

    public static void deleteConversation(long chatWith, long ackId, BasicCallback callback) {
        long selfId;
        if (0L == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[40] + chatWith);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Keyed by ackId; the no-user log records the conversation partner id.
        ProtocolRequest request = new DeleteConversationTask(chatWith, ackId, selfId);
        ((DeleteConversationTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void updateUserInfo(final long id, final String field, final String newVal,
            final String extra, final long ackId, final BasicCallback callback) {
        long selfId;
        if (0 == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[50] + selfId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // Carries the field name, the new value and the extra string as given, without checking
        // them.
        ProtocolRequest request = new UpdateUserInfoTask(id, field, newVal, extra, ackId, selfId);
        ((UpdateUserInfoTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    /**
     * Skips the user check and registration entirely. With no user, the task is built with id 0,
     * and no result is reported back.
     */
    public static void sendUserAction(final long id, final long ackId) {
        long uid = SdkConfig.getUserId();
        RequestQueue.enqueue(new SendUserActionTask(id, ackId, uid));
    }

    public static void addGroupAdmins(final long groupId,
            final List<Long> groupAdmins,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[16] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Registered under requestId, with the admin list passed unchanged.
        ProtocolRequest request = new AddGroupAdminsTask(groupId, groupAdmins, requestId, uid);
        ((AddGroupAdminsTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void removeFriend(final long userId, final long requestId,
            final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[5] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Friend removal is carried by RevokeFriendTask and keyed by requestId.
        ProtocolRequest request = new RevokeFriendTask(userId, requestId, uid);
        ((RevokeFriendTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void sendFriendRequest(final long pushId, final long ackId,
            final long message, final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[42] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The map key is the argument named message, not ackId.
        ProtocolRequest request = new SendFriendRequestTask(pushId, ackId, message, uid);
        ((SendFriendRequestTask) request).setCallback(callback);
        pendingRequests.put(message, request);
        RequestQueue.enqueue(request);
    }

    public static void login(final Context context, final String account, final String password,
            final long ackId, final BasicCallback callback) {
        // Runs on AsyncResult because waitForInitialization can block for up to 30000 ms.
        AsyncResult.submit(new Callable<Object>() {
            // Decoded once for each login call, when the anonymous Callable is created.
            private final String sameUserMessage = decode("", 94, 30, 67, 64, 116);

            @Override
            public final Object call() throws Exception {
                if (!waitForInitialization(context, callback)) {
                    return null;
                }
                // A different account first drops queued work and resets all cached state and
                // credentials. Only after that is the new login request queued.
                if (!account.equals(SdkConfig.getUserName())) {
                    clearRequestQueues();
                    resetAll();
                    // The password is passed through PasswordEncoder before it reaches the task,
                    // and the SDK version string travels with it.
                    String encodedPassword = PasswordEncoder.encode(password);
                    ProtocolRequest request = new LoginTask(account, encodedPassword,
                            JMessageClient.getSdkVersionString(), ackId);
                    ((LoginTask) request).setCallback(callback);
                    pendingRequests.put(ackId, request);
                    RequestQueue.enqueue(request);
                    return null;
                }
                // the same account is already logged in
                ApiGate.invokeCallback(callback, 0, sameUserMessage);
                return null;
            }
        });
    }

    public static void sendFileRequest(final TransferRequest transferRequest, BasicCallback callback,
            long ackId) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // The user check runs first, so a null transfer with no user reports 871300 rather than
        // 871320.
        if (null == transferRequest) {
            Logger.error(strings[2], strings[54]);
            ApiGate.invokeCallback(callback, 871320, strings[53]);
            return;
        }

        ProtocolRequest request = new SendFileTask(uid, transferRequest, ackId);
        ((SendFileTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    public static void addToBlacklist(final List<Long> blacklist, final long args,
            final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[19] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // Relies on autoboxing: the long uid is boxed to Long, so contains matches an equal
        // element of the list.
        if (blacklist.contains(uid)) {
            Logger.info(strings[2], strings[19] + uid);
            ApiGate.invokeCallback(callback, 871317, strings[8]);
            return;
        }

        ProtocolRequest request = new AddToBlacklistTask(blacklist, args, uid);
        ((AddToBlacklistTask) request).setCallback(callback);
        pendingRequests.put(args, request);
        RequestQueue.enqueue(request);
    }

    public static void joinGroupMembers(final long uid, final List<Long> targetIds,
            final long requestId, final BasicCallback callback) {
        long selfId;
        if (0 == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[15] + selfId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // The constructor takes the target group id, the members, the current user, then
        // requestId.
        ProtocolRequest request = new JoinGroupTask(uid, targetIds, selfId, requestId);
        ((JoinGroupTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    public static void updateUserNickname(final long uid, final String nickname, final long roomId,
            final BasicCallback callback) {
        long selfId;
        if (0 == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[49] + selfId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        ProtocolRequest request = new UpdateUserNicknameTask(uid, nickname, roomId, selfId);
        ((UpdateUserNicknameTask) request).setCallback(callback);
        // Keyed by the roomId argument.
        pendingRequests.put(roomId, request);
        RequestQueue.enqueue(request);
    }

    public static void exitGroupMembers(final long uid, final List<Long> exitMembers,
            final long requestId, final BasicCallback callback) {
        long selfId;
        if (0 == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[41] + selfId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // The argument order matches joinGroupMembers: target, list, current user, requestId.
        ProtocolRequest request = new ExitGroupMembersTask(uid, exitMembers, selfId, requestId);
        ((ExitGroupMembersTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    public static void setGroupNotice(final long id, final long ackId, BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[44] + id);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // An id equal to the logged-in user's id is refused with 871317 before anything is queued.
        if (uid == id) {
            Logger.info(strings[2], strings[45] + uid);
            ApiGate.invokeCallback(callback, 871317, strings[8]);
            return;
        }

        ProtocolRequest request = new UpdateGroupNoticeTask(id, ackId, uid);
        ((UpdateGroupNoticeTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void addGroupMembers(final long groupId, final List<Long> members,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[0] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Unlike addGroupMembersAsync, this task receives requestId before the user id.
        ProtocolRequest request = new AddGroupMembersTask(groupId, members, requestId, uid);
        ((AddGroupMembersTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void approveGroupEvents(final Collection<GroupApprovalEvent> approvalEvents,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[30] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The approval events collection is handed to the task as given, followed by the user id
        // and requestId.
        ProtocolRequest request = new ApproveGroupEventsTask(approvalEvents, uid, requestId);
        ((ApproveGroupEventsTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void addGroupMembersAsync(final long groupId, final List<Long> members,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[27] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // The constructor order is group id, members, user id, then requestId.
        ProtocolRequest request =
                new AddGroupMembersAsyncTask(groupId, members, uid, requestId);
        ((AddGroupMembersAsyncTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    public static void getUserInfo(final long userId, final long requestId,
            final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[48] + userId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // The no-user log records the requested user id rather than the current one.
        ProtocolRequest request = new GetUserInfoTask2(userId, requestId, uid);
        ((GetUserInfoTask2) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    /**
     * Cancels the pending heartbeat and stops both syncers, but only while a user id is set.
     */
    public static void stopSessionServices() {
        if (0 != SdkConfig.getUserId()) {
            Logger.debug(strings[2], strings[23]);
            heartbeatHandler.removeMessages(1);
            MessageSyncer.getInstance().stop();
            EventSyncer.getInstance().stop();
        }
    }

    public static void updateUserInfo(final long id, final long targetId, final long fromId,
            final long toId, final int type, final String value, final long ackId,
            final BasicCallback callback) {
        long selfId;
        if (0 == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[22] + selfId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // Despite sharing a name with the earlier overload, this one builds an UpdateGroupInfoTask
        // carrying four ids, a type and a value.
        ProtocolRequest request = new UpdateGroupInfoTask(id, targetId, fromId, toId, type, value,
                ackId, selfId);
        ((UpdateGroupInfoTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void sendBinaryMessage(final ByteString byteString, boolean isPush,
            RequestCallback<ByteString> callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[57]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // The null check comes after the user check and reports 871301.
        if (null == byteString) {
            Logger.severe(strings[2], strings[56]);
            ApiGate.invokeCallback(callback, 871301, strings[55]);
            return;
        }

        long ackId;
        // The request id comes from ApiGate.nextRequestId rather than the caller. The same value
        // is both the task's ack id and the map key.
        long rid = ackId = ApiGate.nextRequestId();
        ProtocolRequest request = new SendBinaryMessageTask(uid, ackId, isPush, byteString);
        ((SendBinaryMessageTask) request).setCallback(callback);
        pendingRequests.put(rid, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }

    public static void setUserFlag(long id, String flag, boolean isSet, long ackId,
            BasicCallback callback) {
        long uid;

        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[6] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // Passes the flag name and the set-or-clear choice through unchanged.
        ProtocolRequest request = new SetUserFlagTask(id, flag, isSet, ackId, uid);
        ((SetUserFlagTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void setGroupFlag(long id, int type, boolean enabled, long ackId,
            BasicCallback callback) {
        long uid;
        // Uses if/else instead of an early return, with the same outcome as the other methods.
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[70] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
        } else {
            ProtocolRequest request = new SetGroupFlagUserTask(id, type, enabled, ackId, uid);
            ((SetGroupFlagUserTask) request).setCallback(callback);
            RequestDispatcher.pendingRequests.put(ackId, request);
            RequestQueue.enqueue(request);
        }
    }

    public static void sendUserBlock(final long id, final long ackId) {
        long uid;
        // Like sendUserAction: no user check, no callback and no registration.
        RequestQueue
                .enqueue(new SendUserBlockTask(id, ackId, uid = SdkConfig.getUserId()));
    }

    public static void sendMemberAction(long targetId, long ackId,
            BasicCallback callback) {
        long selfId;
        if (0L == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[59] + targetId);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // Refuses the current user's own id with 871317.
        if (selfId == targetId) {
            Logger.info(strings[2], strings[58] + selfId);
            ApiGate.invokeCallback(callback, 871317, strings[8]);
            return;
        }

        // Builds a SendGroupActionTask even though the method is named sendMemberAction.
        ProtocolRequest request = new SendGroupActionTask(targetId, ackId, selfId);
        ((SendGroupActionTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    /**
     * Clears per-account state: session state, notifier, received push ids, caches, syncers, token
     * flag, message store, conversations and the group id cache.
     */
    public static void resetAll() {
        SessionState.reset();
        MessageNotifier.getInstance().stop();
        PushDispatcher.receivedIds.clear();
        ConversationCache.getInstance().clear();
        UserCache.getInstance().clear();
        UserInfoFetcher.clear();
        AnnouncementCache.getInstance().clear();
        // Must run before setUserId(0): stopSessionServices does nothing once the id is 0, so the
        // heartbeat and syncers would keep running.
        stopSessionServices();
        GetTokenTask.resetFlag();
        MessageStore.getInstance().clear();
        ConversationManager.getInstance().clear();
        GetGroupMembersTask.clearGidCache();
        // Credentials and the id are cleared last. After this, every guarded method here answers
        // with 871300.
        SdkConfig.setUserName("");
        SdkConfig.setPassword("");
        SdkConfig.setToken("");
        SdkConfig.setUserId(0L);
    }

    /**
     * Queued without a user check, callback or registration.
     */
    public static void sendFriendRead(long id, long ackId) {
        long uid;
        RequestQueue
                .enqueue(new SendFriendReadTask(id, ackId, uid = SdkConfig.getUserId()));
    }

    /**
     * Drives the periodic heartbeat. It only acts on what == 1, and each run schedules the next.
     */
    private final static class HeartbeatHandler extends Handler {
        private static final String[] strings;

        static {
            // Two entries, decoded the same way as the outer table. Index 1 is the log tag and
            // index 0 the log text used in handleMessage.
            String[] decoded = new String[2];
            for (int index = 0; index < decoded.length; index++) {
                decoded[index] = decode("", 62, 122, 37, 58, 58);
            }
            strings = decoded;
        }

        HeartbeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Logger.info(strings[1], strings[0]);
                // The cursor reads and the enqueue run on an AsyncResult thread instead of the
                // main thread this handler uses.
                AsyncResult.submit(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        long uid = SdkConfig.getUserId();
                        Context appContext = ConversationRefresher.appContext;
                        // Sends the sync, event and receipt cursors for the current user, plus the
                        // sync flag and a fresh request id. They reach sendGroupAction's targetId,
                        // id, ackId, ts and nonce parameters in that order.
                        RequestDispatcher.sendGroupAction(SdkConfig.getSyncCursor(uid),
                                SdkConfig.getEventCursor(uid), SdkConfig.getReceiptCursor(uid),
                                SdkConfig.getSyncFlag(), ApiGate.nextRequestId());
                        // repeat every five minutes
                        HeartbeatHandler.this.sendEmptyMessageDelayed(1, 300000);
                        return null;
                    }
                });
            }
            // Every message is also handed to the base Handler after the check above.
            super.handleMessage(msg);
        }
    }

    /**
     * Synchronous answer from buildSendResult: code 0 with a message once the task is queued, or
     * an error code such as 871300 or 871318. Its setters return this so a result can be built in
     * one chained expression.
     */
    public static final class Result2 {
        private int code;
        private String message;

        public final Result2 setCode(int code) {
            this.code = code;
            return this;
        }

        public final Result2 setMessage(String message) {
            this.message = message;
            return this;
        }

        public final String getMessage() {
            return message;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * Removes tasks still waiting in the AsyncResult, WorkerPool and HTTP task executors, plus
     * pending DbSession work. Tasks already running continue; the casts require each executor to
     * be a ThreadPoolExecutor.
     */
    private static void clearRequestQueues() {
        ((ThreadPoolExecutor) AsyncResult.executor).getQueue().clear();
        DbSession.clearPending();
        ((ThreadPoolExecutor) WorkerPool.executor).getQueue().clear();
        ((ThreadPoolExecutor) AbstractTask.httpTaskExecutor).getQueue().clear();
    }

    private static Result2 buildSendResult(long targetId, MessageSendingOptions options,
            Message message, long id) {
        long selfId;
        // Returned from every exit, so callers get a code instead of a callback.
        Result2 result = new Result2();
        ChatRoomMessage msgToSend;
        if (0L == (selfId = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[33] + selfId);
            return result.setCode(871300).setMessage(strings[1]);
        }

        // local file paths are not sent to the server
        msgToSend = (ChatRoomMessage) ((ChatRoomMessage) message).clone();
        // Image content loses both its thumbnail and local path, while voice and file content lose
        // only the local path. Other content types pass unchanged.
        switch (msgToSend.getContentType()) {
            case image:
                ImageContent imageContent = (ImageContent) msgToSend.getContent();
                imageContent.setLocalThumbnailPath(null);
                imageContent.setLocalPath(null);
                break;
            case voice:
                ((VoiceContent) msgToSend.getContent()).setLocalPath(null);
                break;
            case file:
                ((FileContent) msgToSend.getContent()).setLocalPath(null);
                break;
        }

        // Compound content clears its own nested local information through its own method.
        if (msgToSend.getContent() instanceof CompoundContent) {
            ((CompoundContent) msgToSend.getContent()).clearLocalInfosWhenSend();
        }

        String authCodes;
        if (msgToSend != null) {
            Logger.verbose(strings[38], strings[32] + msgToSend.toString());
            // The serialized form, not the Message object, is what the send tasks receive; it is
            // logged before and after at verbose level.
            authCodes = msgToSend.serialize();
            Logger.verbose(strings[38], strings[34] + authCodes);
        } else {
            authCodes = null;
        }
        Logger.info(strings[2], strings[36] + authCodes.length());
        // If the serialized text lacks strings[37], the result is 871318 and nothing is queued or
        // registered.
        if (!authCodes.contains(strings[37])) {
            return result.setCode(871318)
                    .setMessage(strings[35]);
        }

        SendMessageTask sendTask = null;
        // The task type follows the message's target type: single and group tasks get the options,
        // while the chat room task takes no options. The chat room task also takes the self id
        // before the request id.
        ConversationType convType = message.getTargetType();
        switch (convType) {
            case single:
                sendTask = new SendSingleMessageTask(targetId, authCodes, id, selfId, options,
                        message);
                break;
            case group:
                sendTask = new SendGroupMessageTask(targetId, authCodes, id, selfId, options,
                        message);
                break;
            case chatroom:
                sendTask = new EnterChatRoomMessageTask(targetId, authCodes, selfId, id, message);
                break;
            default:
                break;
        }

        // Code 0 here only means the task was queued. The send outcome is not part of Result2.
        pendingRequests.put(id, sendTask);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(sendTask);
        return result.setCode(0).setMessage(strings[31]);
    }

    public static void sendGroupAction(long targetId, long id,
            long ackId, int ts, long nonce) {
        long uid;
        // Used by the heartbeat as well; no user check and no registration, so the task carries
        // whatever user id is set, including 0.
        RequestQueue
                .enqueue(new SendMemberActionTask(targetId, id, ackId, ts, nonce, uid = SdkConfig.getUserId()));
    }

    public static void setGroupMembersFlag(final long id, final boolean isAdd,
            final List<Long> members, final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[52] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // isAdd is passed through to select adding or removing the flag for the listed members.
        ProtocolRequest request =
                new SetGroupMembersFlagTask(id, isAdd, members, requestId, uid);
        ((SetGroupMembersFlagTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void sendAcceptRequest(final long id, final int ackId,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[47] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The second argument is an int, unlike the long ack ids elsewhere. The map is keyed on
        // requestId.
        ProtocolRequest request = new SendAcceptRequestTask(id, ackId, requestId, uid);
        ((SendAcceptRequestTask) request).setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestQueue.enqueue(request);
    }

    public static void changeGroupMemberRole(final long groupId, final int role,
            final String username,
            final long ackId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[29]);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Compares the groupId argument with the current user id and refuses a match with 871317.
        if (groupId == uid) {
            Logger.info(strings[2], strings[28] + uid);
            ApiGate.invokeCallback(callback, 871317, strings[8]);
            return;
        }
        ProtocolRequest request = new SendTextRequestTask(groupId, role, username, ackId, uid);
        ((SendTextRequestTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void sendTypedRequest(final long targetId, final int type, final long ackId,
            final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[3] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Forwards the target, type and ackId unchanged, keyed by ackId.
        ProtocolRequest request = new SendTypedRequestTask(targetId, type, ackId, uid);
        ((SendTypedRequestTask) request).setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void startHeartbeat() {
        long uid;
        // Only starts a chain when none is pending, and only for a logged-in user. The first beat
        // fires after 2000 ms.
        if (!heartbeatHandler.hasMessages(1)) {
            if (0L != (uid = SdkConfig.getUserId())) {
                Logger.debug(strings[2], strings[20]);
                heartbeatHandler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    public static void logoutUser(String username, long ackId) {
        // Queued first, while SdkConfig still holds the user id; resetAll sets it to 0 a few steps
        // later.
        RequestQueue.enqueue(new LogoutTask(username, ackId, SdkConfig.getUserId()));
        // Transfers are cancelled and executor queues cleared before the caches and credentials
        // are wiped.
        TransferManager.cancelAll();
        clearRequestQueues();
        resetAll();
        ConversationRefresher.onLogout();
    }

    public static void updateMemberInfo(final long id, final long targetId, final String value,
            final long ackId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[68] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The value string is passed as given, together with both ids, keyed by ackId.
        ProtocolRequest request = new UpdateMemberInfoTask(id, targetId, value, ackId, uid);
        request.setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void addMembers(final long id, final List<Long> members, final String extra,
            final long ackId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[14] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Sorts the caller's list in place with ApiGate.IdComparator, so the caller sees the new
        // order. An unmodifiable list throws here.
        Collections.sort(members, new ApiGate.IdComparator());
        ProtocolRequest request = new AddMembersTask(id, members, extra, ackId, uid);
        request.setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void sendTypedTextRequest(final long id, final int type, final String text,
            final long ackId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[69] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Carries a type and free text to the target, keyed by ackId.
        ProtocolRequest request = new SendTypedTextRequestTask(id, type, text, ackId, uid);
        request.setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void removeMembers(final long id, final List<Long> members, final long ackId,
            final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[9] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // Keyed by ackId; the member list is passed unsorted, unlike addMembers.
        ProtocolRequest request = new RemoveMembersTask(id, members, ackId, uid);
        request.setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void removeFromBlacklist(final List<Long> users, final long ackId,
            final BasicCallback callback) {
        long uid;
        if (0L == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[7] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }

        // A list containing the current user is refused with 871317, matching addToBlacklist.
        if (users.contains(uid)) {
            Logger.info(strings[2], strings[7] + uid);
            ApiGate.invokeCallback(callback, 871317, strings[8]);
            return;
        }

        ProtocolRequest request = new RemoveFromBlacklistTask(users, ackId, uid);
        request.setCallback(callback);
        pendingRequests.put(ackId, request);
        RequestQueue.enqueue(request);
    }

    public static void kickGroupMembers(final long groupId, final List<Long> members,
            final long requestId, final BasicCallback callback) {
        long uid;
        if (0 == (uid = SdkConfig.getUserId())) {
            Logger.info(strings[2], strings[74] + uid);
            ApiGate.invokeCallback(callback, 871300, strings[1]);
            return;
        }
        // The constructor order is group id, members, user id, then requestId.
        ProtocolRequest request = new KickGroupMembersTask(groupId, members, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = ConversationRefresher.appContext;
        RequestQueue.enqueue(request);
    }
}

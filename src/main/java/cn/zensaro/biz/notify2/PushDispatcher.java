/*
 * Routes incoming protocol responses to the handlers for each packet type. handleResponse parses
 * the raw header and body into a ResponsePacket, drops failed or empty results, checks most types
 * against ApiGate, then switches on the packet type. Message syncs and lists go to the
 * conversation and receiver layers, chat room, command and RTC notifications become EventBus2
 * events, and other types are matched by request id against RequestDispatcher.pendingRequests.
 * handleTimeout uses the same pending-request map for send timeouts, and handleNotificationClick
 * resolves the conversation behind a tapped notification and either posts a click event or opens
 * the app. Log text comes from two string tables built when the classes load.
 */
package cn.zensaro.biz.notify2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jiguang.api.JResponse;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.conversation.LocalConversation;
import cn.zensaro.biz.notify.EventNotifier;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.notify.StatusNotifier;
import cn.zensaro.biz.protocol.RequestDispatcher;
import cn.zensaro.biz.protocol.ResponsePacket;
import cn.zensaro.biz.protocol.ResponseUtil;
import cn.zensaro.biz.protocol.packet.PendingTask;
import cn.zensaro.biz.announce.ProtocolPacket;
import cn.zensaro.biz.protocol.proto.ChatRoomProtocol;
import cn.zensaro.biz.protocol.proto.GroupProtocol;
import cn.zensaro.biz.protocol.proto.HeadProtocol;
import cn.zensaro.biz.protocol.proto.MessageProtocol;
import cn.zensaro.biz.protocol.proto.MessageProtocol.SyncMessage;
import cn.zensaro.biz.receive.MessageReceiver;
import cn.zensaro.biz.util.ApiGate;
import cn.zensaro.biz.util.ICallbackWithEvent;
import cn.zensaro.biz.util.UserInfoFetcher;
import cn.zensaro.core.concurrent.AsyncResult;
import cn.zensaro.core.event.EventBus2;
import cn.zensaro.core.log.Logger;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;
import cn.jpush.im.android.api.model.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PushDispatcher {

    /**
     * Log tags and messages, read by index throughout the class. The static initializer fills it
     * once, and later code only reads it.
     */
    private static final String[] STRINGS;

    /**
     * Ids of messages already passed on by handleMessageList. It is shared by every call and is
     * only appended to, so an id seen once is skipped in any later list.
     */
    public static List<Long> receivedIds;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded in order, so index i of STRINGS matches index i of the source
        // array; the log calls below depend on these positions.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
        receivedIds = new ArrayList<>();
    }

    // Reverses the XOR masking of the string table; the first character is always processed.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int position = index % 5;
            chars[index] = (char) (chars[index]
                    ^ (position == 0 ? 52 : position == 1 ? 118 : position == 4 ? 45 : 10));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Entry point for one received response. msgType picks the parser, and only 100 yields a
     * packet; the two segments are the raw header and body. It returns without dispatching when
     * parsing fails, the response code is non-zero, the packet is missing, the gate refuses, or a
     * packet of a type other than 1000 has no waiting request.
     */
    public static void handleResponse(final int msgType, byte[] headerSegment, byte[] bodySegment) {
        ResponsePacket resp = parseResponse(msgType, headerSegment, bodySegment);
        Logger.verbose(STRINGS[0], STRINGS[16]);
        if (resp == null) {
            Logger.warn(STRINGS[0], STRINGS[27]);
        } else if (ResponseUtil.shouldRetry(resp)) {
            // Parse the packet once more when the first result asks for a retry
            resp = parseResponse(msgType, headerSegment, bodySegment);
        }

        // A parse failure and a server error code both stop here, and a code of 0 is the only
        // success. On the null path the log just appends "null".
        if (resp == null || resp.code != 0) {
            Logger.info(STRINGS[1], STRINGS[19] + resp);
            return;
        }

        // Request id that ties this response to a PendingTask in
        // RequestDispatcher.pendingRequests. It is also handed to the sync handler for type 13.
        long rid = resp.getRid();

        final ProtocolPacket packet = resp.getPacket();
        if (packet == null) {
            Logger.error(STRINGS[1], STRINGS[26]);
            return;
        }

        Logger.info(STRINGS[1], STRINGS[20] + packet.toString());

        int type = packet.getType();
        Logger.debug(STRINGS[1], STRINGS[28] + type);

        // Type 1 is the only type that skips this ApiGate check. Every other type returns silently
        // when the gate refuses, and types 48, 54 and the message-list path check further gate
        // keys after this one.
        if (type != 1) {
            if (!ApiGate.isAllowed(STRINGS[17]))
                return;
        }

        switch (type) {
            case 13:
                // Type 13 carries a SyncMessage. With sync type 1, the same bytes are parsed again
                // and that packet goes to ResponseUtil.handleSyncPacket with the rid. Afterwards
                // ConversationManager receives the sync message for every sync type, including 1.
                SyncMessage syncMessage = (SyncMessage) packet.getPayload();
                if (1 == syncMessage.getSyncType()) {
                    ResponsePacket syncResp = parseResponse(msgType, headerSegment, bodySegment);
                    if (syncResp != null) {
                        ProtocolPacket syncPacket = syncResp.getPacket();
                        Logger.verbose(STRINGS[0], STRINGS[24]);
                        if (syncPacket != null) {
                            ResponseUtil.handleSyncPacket(rid, syncPacket);
                        } else {
                            Logger.warn(STRINGS[0], STRINGS[25]);
                        }
                    }
                }
                ConversationManager.getInstance().handleMessage(syncMessage);
                break;

            case 14:
                handleMessageList(packet);
                break;

            case 39:
                Logger.info(STRINGS[1], STRINGS[14]);
                break;

            case 40:
                MessageNotifier.getInstance().handlePacket(packet);
                break;

            case 48:
                // Chat room messages also need the gate key at STRINGS[8], the same key
                // handleMessageList checks, before MessageReceiver gets them.
                if (!ApiGate.isAllowed(STRINGS[8])) {
                    Logger.error(STRINGS[1], STRINGS[9]);
                    return;
                }
                ChatRoomProtocol.ChatRoomMessage chatRoomMessage =
                        (ChatRoomProtocol.ChatRoomMessage) packet.getPayload();
                Logger.infoDetail(STRINGS[1], STRINGS[10] + chatRoomMessage.getMsgId());
                MessageReceiver.getInstance().receiveChatRoomMessage(chatRoomMessage);
                break;

            case 54:
                if (!ApiGate.isAllowed(STRINGS[23])) {
                    Logger.error(STRINGS[1], STRINGS[9]);
                    return;
                }
                ChatRoomProtocol.ChatRoomNotification roomNotification =
                        (ChatRoomProtocol.ChatRoomNotification) packet.getPayload();
                // Maps the server's event code onto the public enum: 130 and 131 add or remove an
                // admin, and 132 and 133 add or remove a blacklist entry. Any other code is
                // logged, and the event is still built and posted with a null type.
                int eventType = roomNotification.getEventType();
                ChatRoomNotificationEvent.Type roomEventType = null;
                switch (eventType) {
                    case 130:
                        roomEventType = ChatRoomNotificationEvent.Type.add_chatroom_admin;
                        break;
                    case 131:
                        roomEventType = ChatRoomNotificationEvent.Type.del_chatroom_admin;
                        break;
                    case 132:
                        roomEventType = ChatRoomNotificationEvent.Type.add_chatroom_blacklist;
                        break;
                    case 133:
                        roomEventType = ChatRoomNotificationEvent.Type.del_chatroom_blacklist;
                        break;
                    default:
                        Logger.severe(STRINGS[1], STRINGS[15]);
                        break;
                }
                ChatRoomNotificationEvent roomEvent = new ChatRoomNotificationEvent(roomNotification.getRoomId(),
                        roomEventType, roomNotification.getOperatorUid(), roomNotification.getOperatorAppKey(),
                        roomNotification.getTargetUids(), roomNotification.getCtime());
                EventBus2.getInstance().post(roomEvent);
                break;

            case 58:
                MessageProtocol.CommandNotification msg = (MessageProtocol.CommandNotification) packet.getPayload();
                long fromId = msg.getFromId();
                long targetId = msg.getTargetId();
                int commandType = msg.getCommandType();
                // The command content travels as bytes and is read as UTF-8 text. The numeric
                // command type is converted through CommandNotificationEvent.Type.get.
                String content1 = msg.getContent().toStringUtf8();
                CommandNotificationEvent notificationEvent = new CommandNotificationEvent(fromId, targetId,
                        CommandNotificationEvent.Type.get(commandType), content1);
                EventBus2.getInstance().post(notificationEvent);
                break;

            case 60:
                EventNotifier.getInstance().handlePacket(packet);
                break;

            case 63:
                StatusNotifier.getInstance().handlePacket(packet);
                break;

            case 68:
                final GroupProtocol.GroupChange change = (GroupProtocol.GroupChange) packet.getPayload();
                long groupId = change.getGroupId();
                // Boxed final copy of the group id, so the anonymous callback below can read it
                // when fetch reports back.
                final Long gid = groupId;
                // Change type 3 refreshes the group through UserInfoFetcher first and updates the
                // cached conversation only when the callback reports status 0. Change type 4
                // updates the cached conversation at once, and other change types do nothing. In
                // both cases a group with no cached conversation is left alone.
                if (3 == change.getChangeType()) {
                    UserInfoFetcher.fetch(groupId, new ICallbackWithEvent() {
                        @Override
                        public void gotResult(int status, String desc) {
                            if (status == 0) {
                                LocalConversation conversation =
                                        ConversationCache.getInstance().getGroupConversation(gid);
                                if (conversation != null) {
                                    conversation.updateGroupInfo(change.getGroupInfo());
                                }
                            }
                        }
                    });
                    break;
                }
                if (4 == change.getChangeType()) {
                    LocalConversation groupConversation = ConversationCache.getInstance().getGroupConversation(groupId);
                    if (groupConversation != null) {
                        groupConversation.updateGroupInfo(change.getGroupInfo());
                    }
                }
                break;

            default:
                PendingTask pendingTask;
                // Type 1000 is the one unlisted type that is still used without a waiting request.
                // With a pending task it is answered like any other response, while any other type
                // with no pending task is logged and dropped.
                if (type == 1000) {
                    Logger.info(STRINGS[1], STRINGS[22] + rid + STRINGS[18] + packet);
                    pendingTask = RequestDispatcher.pendingRequests.get(rid);
                    if (null == pendingTask) {
                        // No request waits for this packet: hand it to the RTC listeners
                        EventBus2.getInstance().post(new JMRtcNotificationEvent((ByteString) packet.getPayload()));
                        break;
                    }
                } else {
                    pendingTask = RequestDispatcher.pendingRequests.get(rid);
                    if (null == pendingTask) {
                        Logger.info(STRINGS[1], STRINGS[21]);
                        return;
                    }
                }
                // Completes the request that registered under this rid and hands it the parsed
                // packet.
                pendingTask.onResponse(packet);
        }
    }

    /**
     * Looks up the task registered under this sequence, the same key used as rid in
     * pendingRequests, and tells it that sending timed out. An unknown sequence is only logged.
     */
    public static void handleTimeout(final long sequence) {
        PendingTask task = RequestDispatcher.pendingRequests.get(sequence);
        if (task == null) {
            Logger.info(STRINGS[1], STRINGS[6]);
            return;
        }
        task.onTaskSendTimeout();
    }

    /**
     * Handles a tap on a notification. The intent's extras give the conversation type name, target
     * id, username and message id. The work is wrapped in a Callable and handed to
     * AsyncResult.submit.
     */
    public static void handleNotificationClick(final Context context, final Intent intent) {
        final String[] clickStrings = NotificationClickStrings.VALUES;
        Callable<Void> runnable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String targetId = intent.getStringExtra(clickStrings[1]);
                String username = intent.getStringExtra(clickStrings[6]);
                String conversationType = intent.getStringExtra(clickStrings[0]);
                // -1 is the fallback when the intent has no message id. If getMessage returns null
                // for the id, the latest message is used instead.
                long msgId = intent.getLongExtra(clickStrings[7], -1);
                // ConversationType.valueOf throws if the extra is missing or is not an exact enum
                // constant name, so the intent must carry the type's name as written.
                LocalConversation conversation = ConversationCache.getInstance().getConversation(
                        ConversationType.valueOf(conversationType), targetId, username);

                if (conversation != null) {
                    // The unread count is cleared before either branch runs, so it resets whether
                    // the event is posted or the app is launched.
                    conversation.resetUnreadCount();
                    // Subscribers to NotificationClickEvent take over the tap. The package's
                    // launch activity opens only when none are registered.
                    if (EventBus2.getInstance().hasSubscriber(
                            NotificationClickEvent.class)) {
                        Message msg = conversation.getMessage(msgId);
                        if (msg == null) {
                            msg = conversation.getLatestMessage();
                        }
                        NotificationClickEvent event = new NotificationClickEvent(0, clickStrings[2], msg);
                        EventBus2.getInstance().post(event);
                    } else {
                        Logger.debug(clickStrings[3], clickStrings[5]);
                        // start my application
                        PackageManager pm = context.getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage(context
                                .getPackageName());
                        startLaunchIntent(context, launchIntent);
                    }
                } else {
                    Logger.trace(clickStrings[3], clickStrings[4]);
                }
                return null;
            }
        };

        AsyncResult.submit(runnable);
    }

    /**
     * Delivers each message in a pushed list at most once. option comes from the packet's header
     * extra: its value when the option count is above 0, otherwise 0, and the same option goes
     * with every message in the list.
     */
    private static void handleMessageList(ProtocolPacket resp) {
        if (!ApiGate.isAllowed(STRINGS[8])) {
            Logger.error(STRINGS[1], STRINGS[9]);
            return;
        }

        final MessageProtocol.MessageList msgList = (MessageProtocol.MessageList) resp.getPayload();
        HeadProtocol.Extra extra = resp.getExtra();
        int option = 0;
        Logger.info(STRINGS[1], STRINGS[11] + extra.getOption().getCount());
        if (extra.getOption().getCount() > 0) {
            option = extra.getOption().getValue();
        }
        for (MessageProtocol.ServerMessage chatServerPacket : msgList.getMessages()) {
            Logger.infoDetail(STRINGS[1], STRINGS[10] + chatServerPacket.getMsgId());
            // Duplicates are checked against every id recorded since class load, not just this
            // list. For example, a list with ids 5, 5, 7 delivers 5 and 7 once each, and a later
            // list repeating 7 delivers nothing for it.
            if (receivedIds.contains(chatServerPacket.getMsgId())) {
                Logger.info(STRINGS[1], STRINGS[7] + chatServerPacket.getMsgId());
                continue;
            }
            // The id is recorded before the message is handed to MessageReceiver.
            receivedIds.add(Long.valueOf(chatServerPacket.getMsgId()));
            MessageReceiver.getInstance().receiveMessage(chatServerPacket, option);
        }
    }

    /**
     * Builds a ResponsePacket from raw segments. It returns null when either segment is null or
     * msgType is not 100; each null path logs, and the caller treats null as failure.
     */
    private static ResponsePacket parseResponse(int msgType, byte[] headerSegment, byte[] bodySegment) {
        JResponse jResponse = null;
        if (headerSegment == null || bodySegment == null) {
            Logger.error(STRINGS[1], STRINGS[3]);
            return null;
        } else {
            switch (msgType) {
                case 100:
                    // ByteBuffer.wrap does not copy, so the packet reads straight from the
                    // caller's body array.
                    jResponse = new ResponsePacket(headerSegment, ByteBuffer.wrap(bodySegment));
                    break;
                default:
                    Logger.debug(STRINGS[0], STRINGS[5]);
            }
        }

        if (jResponse != null) {
            Logger.info(STRINGS[1], STRINGS[4] + jResponse.toString());
            return (ResponsePacket) jResponse;
        } else {
            Logger.error(STRINGS[1], STRINGS[2]);
            return null;
        }
    }

    /**
     * Opens the app's launch activity. FLAG_ACTIVITY_NEW_TASK lets a context that is not an
     * Activity start it, and FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by
     * finishing the activities above it. A null launch intent, or one the system cannot resolve,
     * is logged and not thrown.
     */
    private static void startLaunchIntent(Context context, Intent launchIntent) {
        try {
            if (null != launchIntent) {
                launchIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
            } else {
                Logger.severe(STRINGS[1], STRINGS[13]);
            }
        } catch (ActivityNotFoundException ex) {
            Logger.severe(STRINGS[1], STRINGS[12]);
        }
    }

    // String table used by the notification click task, masked with its own key.
    private static final class NotificationClickStrings {

        /**
         * Read only by handleNotificationClick. Because it sits in a nested holder class, the
         * table is built the first time that code reaches it, not when PushDispatcher loads.
         */
        static final String[] VALUES;

        static {
            String[] encoded = {"", "", "", "", "", "", "", ""};
            String[] decoded = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                decoded[i] = decode(encoded[i]);
            }
            VALUES = decoded;
        }

        /**
         * Same scheme as the outer decode, but with its own five-position key, and each result is
         * interned like the outer table.
         */
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            int index = 0;
            do {
                int position = index % 5;
                chars[index] = (char) (chars[index]
                        ^ (position == 0 ? 53 : position == 1 ? 94 : position == 2 ? 6 : position == 3 ? 82 : 54));
                index++;
            } while (index < chars.length);
            return new String(chars).intern();
        }
    }
}

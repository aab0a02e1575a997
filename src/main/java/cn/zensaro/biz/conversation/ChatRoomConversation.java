/*
 * Adapts the local conversation model to chat rooms, which keep no unread counts, app or owner
 * keys, message id mappings or retraction: those overrides log a warning and return a neutral
 * value or report failure. The message update methods first check ApiGate initialization, then
 * validate their arguments, then cast to ChatRoomMessage and change the message in memory.
 * saveMessage only pushes a message into the conversation cache when it is not older than the last
 * message. Receipts and read marks are applied only to the latest message. getTargetInfo lazily
 * builds placeholder room info and fills it from an asynchronous request, posting a refresh event
 * when it succeeds.
 */
package cn.zensaro.biz.conversation;

import cn.zensaro.support.task.AsyncResult;
import cn.zensaro.support.event.EventBus2;
import cn.zensaro.support.log.Logger;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.httptask.task.GetChatRoomInfoTask;
import cn.zensaro.biz.protocol.model.receipt.ReceiptInfo;
import cn.zensaro.biz.util.ApiGate;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChatRoomConversation extends LocalConversation
{
    /**
     * Log and error texts built once in the static block and used by fixed index; some indexes are
     * shared, e.g. 5 by the status and seq checks, and 9, 10 and 11 by all three single-extra
     * setters.
     */
    private static final String[] strings;
    /**
     * Tag for every Logger call in this class.
     */
    static final String simpleName;
    /**
     * Logged at debug level only when the chat room info request fails or returns an empty list.
     */
    private static final String errorTag;

    static
    {
        // Decode the XOR-obfuscated string table.
        String[] decoded = new String[30];
        for (int index = 0; index < decoded.length; index++)
        {
            char[] chars = "".toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int step = pos % 5;
                // The key cycles every five positions: step 0 uses 27, 1 uses 123, 2 uses 56, 3
                // uses 53 and 4 uses 65.
                chars[pos] = (char) (chars[pos] ^ (step != 0 ? step != 1 ? step != 2 ? step != 3 ? 65 : 53 : 56 : 123 : 27));
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        simpleName = ChatRoomConversation.class.getSimpleName();

        // The info request callback's log text uses its own XOR key.
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int step = pos % 5;
            // Same five-step cycle with different keys: step 0 uses 29, 1 uses 47, 2 uses 124, 3
            // uses 1 and 4 uses 121.
            chars[pos] = (char) (chars[pos] ^ (step != 0 ? step != 1 ? step != 2 ? step != 3 ? 121 : 1 : 124 : 47 : 29));
        }
        errorTag = new String(chars).intern();
    }

    /**
     * Chat rooms map no sequence numbers to server ids, so this only warns and returns an already
     * completed result of 0.
     */
    @Override
    public final AsyncResult<Long> addMessageId(long seq, long serverMsgId)
    {
        Logger.w(simpleName, strings[16]);
        return AsyncResult.forResult((Long) 0L);
    }

    @Override
    public final AsyncResult<Void> updateReceipts(Collection<ReceiptInfo> receipts)
    {
        // When the SDK is not initialized this returns null rather than a result, so callers must
        // handle a null AsyncResult.
        if (!ApiGate.isInitialized(strings[1], null))
            return null;
        for (ReceiptInfo ri : receipts)
        {
            // Only the latest message is tracked, so a receipt is applied only when its server id
            // matches that message; all other receipts are ignored, and an empty collection
            // changes nothing.
            ChatRoomMessage msg = (ChatRoomMessage) getLatestMessage();
            if (((msg != null) && (ri.getServerMsgId() == msg.getServerMessageId())))
            {
                msg.setUnreceiptCnt(ri.getUnreceiptCount());
                msg.setUnreceiptMtime(ri.getUnreceiptMtime());
            }
        }
        return AsyncResult.forResult((Void) null);
    }

    @Override
    protected final Message saveMessage(ChatRoomMessage message)
    {
        // Equal timestamps also replace the cached latest message, so of two messages with the
        // same create time, the one saved later wins. The message is returned whether or not the
        // cache changed.
        if (message.getCreateTime() >= getLastMsgDate())
            ConversationCache.getInstance().updateLatestMessage(type, targetId, targetAppKey, message);
        return message;
    }

    @Override
    protected final String computeTitle()
    {
        // The title is returned as stored; getTargetInfo replaces it with the room name, or with
        // the target id when the server gives no name.
        return title;
    }

    @Override
    public final void setAppKey(String appkey)
    {
        Logger.w(simpleName, strings[3]);
    }

    @Override
    protected final boolean addUnreadCount(int count)
    {
        Logger.w(simpleName, strings[2]);
        return false;
    }

    @Override
    public final boolean updateUnreceiptCount(Message oldMsg, int newCount, long newMtime)
    {
        if (!ApiGate.isInitialized(strings[13], null))
            return false;
        ChatRoomMessage cm = (ChatRoomMessage) oldMsg;
        // Only a strictly newer mtime is accepted. With a stored mtime of 100, an update at 100
        // returns false and changes nothing, while one at 101 stores the new count.
        if (newMtime > cm.getUnreceiptMtime())
        {
            cm.setUnreceiptCnt(newCount);
            cm.setUnreceiptMtime(newMtime);
            return true;
        } else return false;
    }

    @Override
    public final boolean updateMessageTime(Message msg, long time)
    {
        // Only the create time of the message changes; the conversation cache is not touched here.
        if (!ApiGate.isInitialized(strings[15], null))
            return false;
        ((ChatRoomMessage) msg).setCreateTime(time);
        return true;
    }

    @Override
    public final boolean updateMessageContent(Message msg, MessageContent newCt)
    {
        if (!ApiGate.isInitialized(strings[26], null))
            return false;
        if ((msg == null) || (newCt == null))
        {
            Logger.e(simpleName, new StringBuilder(strings[25]).append(msg).append(strings[24]).append(newCt).toString());
            return false;
        }
        ChatRoomMessage cf = (ChatRoomMessage) msg;
        cf.setContentType(newCt.getContentType());
        // The type name is taken from the enum's toString, so the two fields always agree.
        cf.setContentTypeName(newCt.getContentType().toString());
        cf.setContent(newCt);
        return true;
    }

    @Override
    public final boolean updateMessageStatus(Message msg, MessageStatus newStt)
    {
        if (!ApiGate.isInitialized(strings[18], null))
            return false;
        if ((msg == null) || (newStt == null))
        {
            Logger.e(simpleName, new StringBuilder(strings[5]).append(msg).append(strings[19]).append(newStt).toString());
            return false;
        }
        ((ChatRoomMessage) msg).setStatus(newStt);
        return true;
    }

    @Override
    public final boolean updateMessageSeq(Message msg, Long newSeq)
    {
        if (!ApiGate.isInitialized(strings[7], null))
            return false;
        // A sequence of zero or below is rejected and logged.
        if ((msg == null) || (newSeq <= 0L))
        {
            Logger.e(simpleName, new StringBuilder(strings[5]).append(msg).append(strings[6]).append(newSeq).toString());
            return false;
        }
        ((ChatRoomMessage) msg).setServerMessageId(newSeq);
        return true;
    }

    @Override
    public final synchronized int countUnreadMessages()
    {
        // Chat rooms keep no unread count, so this always reports 0.
        Logger.w(simpleName, strings[20]);
        return 0;
    }

    @Override
    public final void setOwnerKey(String ofAppKey)
    {
        Logger.w(simpleName, strings[17]);
    }

    @Override
    public final boolean markMessagesRead(Collection<Long> readMsgIds)
    {
        if (!ApiGate.isInitialized(strings[0], null))
            return false;
        for (Long rmi : readMsgIds)
        {
            ChatRoomMessage cm = (ChatRoomMessage) getLatestMessage();
            // Sets read flag 1 only on the latest message and only when its server id matches. The
            // method returns true even when no id matched.
            if (((cm != null) && (rmi.equals(cm.getServerMessageId()))))
                cm.setReadFlag(1);
        }
        return true;
    }

    @Override
    public Object getTargetInfo()
    {
        if (!ApiGate.isInitialized(strings[4], null))
            return null;
        // A request is made only while no info is cached; the placeholder is returned at once and
        // filled in later by the callback.
        if (targetInfo == null)
        {
            // targetId is parsed as a long, so a non-numeric id throws NumberFormatException here.
            ChatRoomInfo2 i = new ChatRoomInfo2(Long.parseLong(targetId));
            // A title equal to the id carries no real name, so the placeholder stays nameless in
            // that case.
            if (!targetId.equals(title))
                i.setName(title);
            targetInfo = i;
            new GetChatRoomInfoTask(Collections.singleton(Long.parseLong(targetId)), new RequestCallback() {
                @Override
                public final void gotResult(int status, String message, Object result) {
                    List list = (List) result;
                    // Success needs status 0 and a non-empty list. The first entry is copied into
                    // the existing placeholder, so callers already holding it see the update.
                    if (status == 0 && list.size() > 0) {
                        ChatRoomInfo2 chatRoom = (ChatRoomInfo2) targetInfo;
                        chatRoom.copyFrom((ChatRoomInfo2) list.get(0));
                        // Falls back to the id when the server returns no name.
                        title = chatRoom.getName() == null ? targetId : chatRoom.getName();
                        ConversationRefreshEvent event = new ConversationRefreshEvent(ChatRoomConversation.this, ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
                        EventBus2.getDefault().post(event);
                    } else {
                        // Clearing the cached info lets the next getTargetInfo call retry the
                        // request.
                        ChatRoomConversation.this.targetInfo = null;
                        Logger.d(simpleName, errorTag);
                    }
                }
            }, false).execute();
        }
        return targetInfo;
    }

    @Override
    public int getUnReadMsgCnt()
    {
        Logger.w(simpleName, strings[14]);
        return 0;
    }

    @Override
    public synchronized boolean resetUnreadCount()
    {
        Logger.w(simpleName, strings[29]);
        return false;
    }

    @Override
    public void retractMessage(Message message, BasicCallback callBack)
    {
        Logger.w(simpleName, strings[28]);
        // Retraction is not supported for chat rooms, so the callback is always invoked with error
        // code 871326 instead.
        ApiGate.invokeCallback(callBack, 871326, strings[27]);
    }

    @Override
    public synchronized boolean setUnReadMessageCnt(int msgCnt)
    {
        Logger.w(simpleName, strings[8]);
        return false;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, Boolean value)
    {
        if (!ApiGate.isInitialized(strings[12], null))
            return false;
        // All three single-extra setters share this check: a null message, content, key or value
        // is logged and returns false.
        if ((null == message) || (message.getContent() == null) || (null == key) || (null == value))
        {
            Logger.e(simpleName, new StringBuilder(strings[10]).append(message).append(strings[9]).append(key).append(strings[11])
                    .append(value).toString());
            return false;
        }
        ((ChatRoomMessage) message).getContent().setBooleanExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, Number value)
    {
        if (!ApiGate.isInitialized(strings[12], null))
            return false;
        if ((null == message) || (message.getContent() == null) || (null == key) || (null == value))
        {
            Logger.e(simpleName, new StringBuilder(strings[10]).append(message).append(strings[9]).append(key).append(strings[11])
                    .append(value).toString());
            return false;
        }
        ((ChatRoomMessage) message).getContent().setNumberExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, String value)
    {
        if (!ApiGate.isInitialized(strings[12], null))
            return false;
        if ((null == message) || (message.getContent() == null) || (null == key) || (null == value))
        {
            Logger.e(simpleName, new StringBuilder(strings[10]).append(message).append(strings[9]).append(key).append(strings[11])
                    .append(value).toString());
            return false;
        }
        ((ChatRoomMessage) message).getContent().setStringExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtras(Message message, Map<String, String> values)
    {
        if (!ApiGate.isInitialized(strings[23], null))
            return false;
        // Unlike the single-extra setters, no key is needed here, but a null map is rejected.
        if ((null == message) || (message.getContent() == null) || (null == values))
        {
            Logger.e(simpleName, new StringBuilder(strings[21]).append(message).append(strings[22]).append(values).toString());
            return false;
        }
        ((ChatRoomMessage) message).getContent().setExtras(values);
        return true;
    }
}

// Stand-in for the IM SDK's Conversation, written from the app's calls. A conversation belongs to
// one account (the one signed in when it was created) and lives in the in-memory service
// (IMStore); user names are unique there, so an app key passed with a user name is not used to
// tell users apart.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Conversation {

    final int id;
    final IMStore.Account owner;
    final ConversationType type;
    final UserInfo targetUser;
    final GroupInfo targetGroup;
    final long createTime;
    final List<Message> messages = new ArrayList<Message>();
    int unreadCount;

    Conversation(int id, IMStore.Account owner, UserInfo targetUser, GroupInfo targetGroup) {
        this.id = id;
        this.owner = owner;
        this.type = targetUser != null ? ConversationType.single : ConversationType.group;
        this.targetUser = targetUser;
        this.targetGroup = targetGroup;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Returns the signed-in account's single conversation with userName, creating it when there
     * is none; null when no account is signed in.
     */
    public static Conversation createSingleConversation(String userName) {
        return IMStore.createSingleConversation(userName, null);
    }

    /** As createSingleConversation(String); appKey is recorded for a user that has none yet. */
    public static Conversation createSingleConversation(String userName, String appKey) {
        return IMStore.createSingleConversation(userName, appKey);
    }

    /**
     * Returns the signed-in account's conversation with group groupID, creating it when there is
     * none; null when no account is signed in.
     */
    public static Conversation createGroupConversation(long groupID) {
        return IMStore.createGroupConversation(groupID);
    }

    /** This conversation's id in the service, unique in the process. */
    public String getId() {
        return String.valueOf(id);
    }

    public ConversationType getType() {
        return type;
    }

    /** The other party's user name, or the group id as a string. */
    public String getTargetId() {
        return targetUser != null ? targetUser.getUserName() : String.valueOf(targetGroup.getGroupID());
    }

    /** The other party's app key; "" for a group. */
    public String getTargetAppKey() {
        return targetUser != null ? targetUser.getAppKey() : "";
    }

    /** UserInfo for a single conversation, GroupInfo for a group. */
    public Object getTargetInfo() {
        return targetUser != null ? targetUser : targetGroup;
    }

    /** The other party's user name, or the group id. */
    public String getTitle() {
        return getTargetId();
    }

    public int getUnReadMsgCnt() {
        synchronized (IMStore.LOCK) {
            return unreadCount;
        }
    }

    public void resetUnreadCount() {
        synchronized (IMStore.LOCK) {
            unreadCount = 0;
        }
    }

    /** All messages, oldest first. */
    public List<Message> getAllMessage() {
        synchronized (IMStore.LOCK) {
            return new ArrayList<Message>(messages);
        }
    }

    public Message getLatestMessage() {
        synchronized (IMStore.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Create time of the latest message, or of the conversation when it has none. */
    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest != null ? latest.getCreateTime() : createTime;
    }

    /**
     * Adds a message from this conversation's account and returns it; send it
     * with JMessageClient.sendMessage.
     */
    public Message createSendMessage(MessageContent content) {
        synchronized (IMStore.LOCK) {
            Message msg = new Message(IMStore.nextMessageId(), this, owner.info, content,
                    MessageDirect.send, System.currentTimeMillis());
            messages.add(msg);
            return msg;
        }
    }
}

// Stand-in for the IM SDK's Message, written from the app's calls. A message belongs to one side
// of a conversation: the sender's copy (direct send) or the receiver's copy (direct receive).
// Target type, id and info are those of that conversation, i.e. the other party seen from the
// side that holds the message.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {

    final int id;
    final Conversation conversation;
    final UserInfo fromUser;
    final MessageContent content;
    final MessageDirect direct;
    final long createTime;
    volatile BasicCallback sendCompleteCallback;

    Message(int id, Conversation conversation, UserInfo fromUser, MessageContent content,
            MessageDirect direct, long createTime) {
        this.id = id;
        this.conversation = conversation;
        this.fromUser = fromUser;
        this.content = content;
        this.direct = direct;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    /** Milliseconds since the epoch. */
    public long getCreateTime() {
        return createTime;
    }

    public String getFromName() {
        return fromUser.getUserName();
    }

    public String getFromAppKey() {
        return fromUser.getAppKey();
    }

    public ConversationType getTargetType() {
        return conversation.getType();
    }

    /** The user name of a single conversation's other party, or the group id as a string. */
    public String getTargetID() {
        return conversation.getTargetId();
    }

    /** UserInfo for a single conversation, GroupInfo for a group. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    /** Called on the main thread once JMessageClient.sendMessage has handled this message. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }
}

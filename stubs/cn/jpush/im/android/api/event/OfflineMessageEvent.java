// Stand-in for the IM SDK's OfflineMessageEvent (messages of one conversation that arrived while
// the account was signed out, raised when it signs in), written from the app's calls.
package cn.jpush.im.android.api.event;

import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

public class OfflineMessageEvent {

    private final Conversation conversation;
    private final List<Message> offlineMessageList;

    public OfflineMessageEvent(Conversation conversation, List<Message> offlineMessageList) {
        this.conversation = conversation;
        this.offlineMessageList = offlineMessageList;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /** Oldest first. */
    public List<Message> getOfflineMessageList() {
        return offlineMessageList;
    }
}

// Stand-in for the IM SDK's ConversationRefreshEvent (a conversation of the signed-in account was
// refreshed; raised for each of its conversations when it signs in), written from the app's calls.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

public class ConversationRefreshEvent {

    private final Conversation conversation;

    public ConversationRefreshEvent(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}

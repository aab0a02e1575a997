// Stand-in for the IM SDK's MessageEvent (a new incoming message for the signed-in account),
// written from the app's calls.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}

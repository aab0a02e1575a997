// Stand-in for the IM SDK's TextContent (a text message body), written from the app's calls.
package cn.jpush.im.android.api.content;

public class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

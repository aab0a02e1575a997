// Stand-in for the IM SDK's base class of message contents, written from the app's calls.
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}

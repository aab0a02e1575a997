// Stand-in for the IM SDK's enum MessageDirect, written from the app's calls.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send,
    receive
}

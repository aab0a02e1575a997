// Stand-in for the IM SDK's enum ContentType, written from the app's calls (only text is sent).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text
}

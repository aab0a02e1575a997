// Stand-in for the IM SDK's enum ContentType, written from the app's calls (the kinds the chat sends).
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text,
    image,
    file,
    location,
    video
}

// Stand-in for the IM SDK's enum MessageStatus, written from the app's calls.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    /** created, not sent yet */
    created,
    send_success,
    send_fail,
    receive_success
}

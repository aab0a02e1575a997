// Stand-in for the IM SDK's enum ConversationType, written from the app's calls.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single,
    group
}

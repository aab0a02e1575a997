// Stand-in for the IM SDK's UserInfo (an IM user), written from the app's calls. Instances are
// kept by the in-memory service (IMStore), one per user name.
package cn.jpush.im.android.api.model;

public class UserInfo {

    private final String userName;
    String appKey;

    UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey == null ? "" : appKey;
    }

    public String getUserName() {
        return userName;
    }

    /** The app key a caller first named for this user, "" when none was named. */
    public String getAppKey() {
        return appKey;
    }

    /** No call sets a nickname, so it is always "". */
    public String getNickname() {
        return "";
    }
}

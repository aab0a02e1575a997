// Stand-in for the IM SDK's cn.jpush.im.api.BasicCallback, written from the app's calls:
// the result of an IM call (login, register, send) is handed to gotResult on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {

    /**
     * @param status 0 is success, any other value a failure
     * @param desc   a short description of the result
     */
    public abstract void gotResult(int status, String desc);
}

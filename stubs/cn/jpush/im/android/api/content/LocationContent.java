// Stand-in for the IM SDK's LocationContent (a location message body), written from the app's
// calls.
package cn.jpush.im.android.api.content;

public class LocationContent extends MessageContent {

    private final String address;

    /** The app reads back only the address. */
    public LocationContent(double latitude, double longitude, int scale, String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

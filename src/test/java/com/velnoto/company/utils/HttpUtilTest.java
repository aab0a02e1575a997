/*
 * Calls HttpUtil.getJSONArrayByPost against a local BackendServer. A call made before the server
 * listens returns empty text rather than throwing. Once the server is up, the app-version request
 * returns JSON with IsValid 0, and an unknown API name returns empty text again.
 */
package com.velnoto.company.utils;

import static org.junit.Assert.assertEquals;

import com.velnoto.backend.BackendData;
import com.velnoto.backend.BackendServer;
import com.velnoto.company.R;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void repliesComeBackAsSentAndFailuresAsEmptyText() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("typeid", "2");
        params.put("versioncode", 1);
        assertEquals("", HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID", params, EnumUtil.AuthenticationType.普通认证));

        // The port is read from the server_api_url resource, so the backend listens where the
        // app's requests are sent.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_api_url)).getPort();
        BackendServer backend = new BackendServer(BackendData.load()).start(port);
        try {
            String reply = HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID", params, EnumUtil.AuthenticationType.普通认证);
            assertEquals(0, FastJsonUtil.getJsonToMap(reply).get("IsValid"));
            assertEquals("", HttpUtil.getJSONArrayByPost("NO_SUCH_API", null, EnumUtil.AuthenticationType.不认证));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            backend.stop();
        }
    }
}

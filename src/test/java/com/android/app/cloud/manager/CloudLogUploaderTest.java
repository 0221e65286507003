package com.android.app.cloud.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.app.cloud.data.UploadToken;
import com.android.server.AppServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The cloud phone's log upload: a token for the session, then the log's event to the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudLogUploaderTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    @Test
    public void pullsATokenAndUploadsTheLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UploadToken token = CloudLogUploader.pullUploadToken(context, 0, "T1");
        assertEquals("UT-T1", token.token);
        CloudLogUploader.uploadLogFile(context, new JSONObject().put("key", token.key_prefix + "log.zip"));
        AppServer server = AppServer.start();
        assertEquals("logs/T1/log.zip", server.events.get(server.events.size() - 1).optString("key"));
    }

    @Test
    public void aFailedTokenRequestGivesNoToken() throws Exception {
        AppServer.start().failNext("/getUploadToken.php");
        assertNull(CloudLogUploader.pullUploadToken(RuntimeEnvironment.getApplication(), 0, "T2"));
    }
}

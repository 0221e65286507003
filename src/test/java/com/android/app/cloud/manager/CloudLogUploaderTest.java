package com.android.app.cloud.manager;

import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.android.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The cloud phone's log upload token (the upload itself: CloudPhoneActivityTest.aWebRtcSessionUploadsItsLog). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudLogUploaderTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    @Test
    public void aFailedTokenRequestGivesNoToken() throws Exception {
        AppServer.start().failNext("/getUploadToken.php");
        assertNull(CloudLogUploader.pullUploadToken(RuntimeEnvironment.getApplication(), 0, "T2"));
    }
}

package com.android.app.content.ks;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

/** The Kuaishou provider the manifest declares: proxying is off, so it serves no file. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkFileProviderTest {

    @Test
    public void declaredProviderServesNothingWhileProxyIsOff() {
        Uri uri = Uri.parse("content://com.elnovan.wxdk.adFileProvider/download/a.apk");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertTrue(resolver.acquireContentProviderClient(uri).getLocalContentProvider() instanceof AdSdkFileProvider);
        assertNull(resolver.query(uri, null, null, null, null));
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(uri, "r"));
    }
}

// Host setup (Surefire listener): trusts AppServer's certificate before the first test starts the app,
// whose HTTP client fixes its trusted certificates when it is first built.
package com.android.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class TrustAppServer extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        AppServer.trust();
    }
}

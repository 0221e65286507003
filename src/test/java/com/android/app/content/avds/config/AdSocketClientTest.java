package com.android.app.content.avds.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Application;

import com.android.app.content.avds.AvdsFactory;
import com.android.server.AdDecisionServer;
import com.elnovan.wxdk.testing.TestUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * One ad decision session over the socket, as SplashLoadManager2 runs it, against the local
 * stand-in ad server; and the cached-config fallback when no server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSocketClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static class Listener implements AdSocketClient.AdSocketListener {
        volatile boolean handshake, session;
        volatile List<ParallelAdBean> sdk, api;

        public void onHandshakeOk() { handshake = true; }
        public void onSessionParsed() { session = true; }
        public void onApiAdsLoaded(List<ParallelAdBean> beans) { api = beans; }
        public void onSdkAdsLoaded(List<ParallelAdBean> beans) { sdk = beans; }
        public void onPullTimeout() { }
        public void onListenFinished() { }
    }

    @org.junit.Before
    public void online() {
        TestUtil.online(app);
    }

    @org.junit.After
    public void stopServer() throws Exception {
        AdDecisionServer.stop(); // the ad tests after this one start theirs with no sessions
    }

    private AdSocketClient client(String position, Listener listener) {
        AdSocketClient client = new AdSocketClient();
        client.setAdType("splash");
        client.setAdTypeValue(4);
        client.setAdPosition(position);
        client.setListener(listener);
        return client;
    }

    @Test
    public void sessionRunsFromConnectThroughListenerToDestroy() throws Exception {
        AdDecisionServer server = AdDecisionServer.start();
        Listener listener = new Listener();
        AdSocketClient client = client("main", listener);
        assertTrue(client.connect(app));
        TestUtil.until(() -> listener.sdk != null && listener.api != null);
        assertTrue("timed out", listener.sdk != null && listener.api != null);
        assertTrue(listener.handshake && listener.session);
        JSONObject request = server.sessions.get(server.sessions.size() - 1);
        assertEquals("main", request.getString("ad_pos"));
        assertEquals("splash_main", client.getAdTag());
        int plats = request.getJSONArray("support_ad_plat").length();
        assertEquals(plats, listener.sdk.size());
        assertEquals((plats + 2) / 3, client.groupByArrayIndex(listener.sdk).size());
        assertTrue(listener.api.isEmpty());
        // the session is kept for the offline fallback
        assertTrue(new AdConfigCache(app).hasSdkCacheConfig("splash", "main"));
        client.destroy();
        assertFalse(client.isConnectedSuccess());
    }

    @Test
    public void noServerFallsBackToCachedConfig() throws Exception {
        AdDecisionServer.stop();
        AdConfigCache cache = new AdConfigCache(app);
        cache.setNewSession(new JSONObject().put("session_id", "s1").put("tag", "cached_tag").put("ty", "v1"));
        cache.addAdRecord(new JSONObject().put("ty", "sdk").put("ad_plat", AvdsFactory.OPPO).put("ad_id", "o1"));
        cache.addAdRecord(new JSONObject().put("ty", "sdk").put("ad_plat", AvdsFactory.GDT).put("ad_id", "g1"));
        cache.saveSdkCache("splash", "home");

        Listener listener = new Listener();
        AdSocketClient client = client("home", listener);
        assertTrue(client.connect(app));
        assertTrue(client.isUseCacheConfig());
        assertEquals("cached_tag", client.getAdTag());
        // without a default platform list only JD/manufacturer platforms are taken from the cache
        assertEquals(1, listener.sdk.size());
        assertEquals(AvdsFactory.OPPO, listener.sdk.get(0).getAdPlat());
        assertTrue(listener.api.isEmpty());

        assertFalse(client("app", new Listener()).connect(app));
    }
}

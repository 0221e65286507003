package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.date.DateUtil;
import com.android.nuser.NUserHelper;
import com.android.pushserver.PushServer;
import com.android.server.AppServer;
import com.bytedance.applog.AppLog;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.StaticSdk;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.ui.MainActivity;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AppUtil;
import com.mibelor.multiaid.support.GuideActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The first start: the Application runs CP, HelloActivity asks for consent, and each answer leads where the code says;
 * a later start checks for a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class HelloActivityTest {

    private static HelloActivity start() {
        TestUtil.hostDisk();
        return Robolectric.buildActivity(HelloActivity.class).setup().get();
    }

    private HelloActivity answer(int button) {
        HelloActivity hello = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("consent dialog shown", dialog != null && dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return hello;
    }

    /** Agreeing leads through the navigation page and the launch screen to the main screen, with the guide over it. */
    @Test
    public void agreeingLeadsThroughTheNavigationAndTheGuideToTheMainScreen() {
        HelloActivity hello = answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StaticSdk.isUserAgree(hello));
        assertTrue(hello.isFinishing());
        NavActivity nav = AppStart.follow(shadowOf(hello).getNextStartedActivity(), NavActivity.class).get();
        nav.findViewById(R.id.nav_enter).performClick();
        HelloActivity launch = AppStart.follow(shadowOf(nav).getNextStartedActivity(), HelloActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = AppStart.follow(shadowOf(launch).getNextStartedActivity(), MainActivity.class).get();
        GuideActivity guide = AppStart.follow(shadowOf(main).getNextStartedActivity(), GuideActivity.class).get();
        assertNotNull(TestUtil.withText(guide.getWindow().getDecorView(), guide.getString(R.string.guide_intro)));
        guide.findViewById(R.id.guide_enter).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** In the session in which the user agrees, the init service that the launch screen starts runs the jobs that wait for consent. */
    @Test
    @Config(instrumentedPackages = "com.galtenor.kxqp.SmtServService") // a sandbox of its own, as one process: the jobs are process-wide
    public void agreeingStartsTheJobsThatWaitForConsentInTheSameSession() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        AppServer server = AppServer.start();
        try (PushServer push = new PushServer(8888)) {
            HelloActivity hello = answer(DialogInterface.BUTTON_POSITIVE);
            // The agree step's own events (the agreement's record with da_time_ok, the launch and ad reports) reach AppLog before the init service runs.
            String sent = AppLog.EVENTS.toString();
            for (String event : new String[]{"da_time_ok", "da_statistic", "da_ad_event_show", "da_stat_launch"}) {
                assertTrue(event, sent.contains(event));
            }
            Intent init = started(hello, SmtServService.class);
            assertEquals("com.galtenor.kxqp.action.init", init.getAction());
            Robolectric.buildService(SmtServService.class, init).create().startCommand(0, 1);
            assertJobsRun(hello, server, push);
        }
    }

    /** A later start runs the same jobs from the start of its process. */
    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(instrumentedPackages = "com.elnovan.wxdk.WxdkApplication") // a sandbox of its own, as above
    public void aLaterStartRunsTheSameJobsFromTheProcessStart() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        AppServer server = AppServer.start();
        AppStart.laterStart();
        try (PushServer push = new PushServer(8888)) {
            assertJobsRun(start(), server, push);
        }
    }

    /**
     * The jobs that wait for consent ran: the new-user id fetched, BI events sent, the attestation accepted (the app's
     * own BI event says so), the UUID asked for, the launch and activation reports accepted, and the push socket up
     * with the vendor token registered under the uqid.
     */
    private static void assertJobsRun(Context app, AppServer server, PushServer push) throws Exception {
        String did = AppLog.getHeader().optString("device_id");
        BooleanSupplier attested = () -> new ArrayList<>(AppLog.EVENTS).stream().map(e -> e.optJSONObject("params"))
                .anyMatch(p -> "report".equals(p.optString("te-action")) && "请求成功".equals(p.optString("te-situation")));
        Supplier<String> registration = () -> push.received.stream()
                .filter(line -> MiPushClient.getRegId(app) != null && line.contains(MiPushClient.getRegId(app))).findFirst().orElse(null);
        String today = DateUtil.formatDate(System.currentTimeMillis());
        TestUtil.advancing(() -> !NUserHelper.getNUserId(app).isEmpty() && attested.getAsBoolean() && registration.get() != null
                && AppUtil.checkKsReportDo(app, 1) && today.equals(SpM.getString(app, "tou_report", "act_date", "")));
        assertEquals(server.nuserId(did), NUserHelper.getNUserId(app));
        assertTrue(attested.getAsBoolean() && server.gankerReports.contains(did));
        assertTrue(AppUtil.checkKsReportDo(app, 1) && today.equals(SpM.getString(app, "tou_report", "act_date", "")));
        assertTrue(AppLog.EVENTS.toString().contains("da_client_launch"));
        // the new-user answer's channels: no error_nuser, and the header carries the app's channel
        assertFalse(AppLog.EVENTS.toString().contains("error_nuser"));
        assertEquals(String.valueOf(DualaidApkInfoUser.getMainChId(app)), AppLog.getHeader().getJSONObject("custom").optString("nuserid_channel"));
        assertTrue(server.calls.contains("POST bus.appdomain.example/gw/user/getUUID"));
        String uqid = app.getSharedPreferences("hello", 0).getString("statistics_uqid", "");
        assertTrue(registration.get(), !uqid.isEmpty() && registration.get().contains(uqid));
    }

    /** Under 50M free on the device, the launch screen says so in its dialog, whose button closes it. */
    @Test
    public void aStartWithLittleFreeStorageSaysSoAndItsButtonCloses() {
        ShadowStatFs.registerStats("/data", 25600, 2560, 2560); // 10M free of 100M
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(TestUtil.withText(dialog, "手机可用存储空间不足50M，请清理后再使用"));
        TestUtil.withText(dialog, "我知道了").performClick();
        assertTrue(hello.isFinishing());
    }

    @Test
    public void decliningClosesWithoutConsent() {
        HelloActivity hello = answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(StaticSdk.isUserAgree(hello));
        assertNull(shadowOf(hello).getNextStartedActivity());
        assertTrue(hello.isFinishing());
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(instrumentedPackages = "com.elnovan.wxdk.settings.CheckVersionService") // a sandbox of its own, as one process: the offer and its download are process-wide
    public void laterStartChecksTheVersionAndOffersTheNewerReleaseOfTheUpdateServer() throws Exception {
        AppServer server = AppServer.start();
        AppStart.laterStart();
        HelloActivity hello = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent check = started(hello, CheckVersionService.class);
        while (shadowOf(hello.getApplication()).getNextStartedActivity() != null) {
            // the main screen the start opened
        }
        int vc = AddUpgradeManager.getInstance(hello).getLocalVersionCode();
        JSONObject release = release(server, hello);
        try {
            Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
            TestUtil.until(() -> shadowOf(hello.getApplication()).peekNextStartedActivity() != null);
            Intent offer = shadowOf(hello.getApplication()).getNextStartedActivity();
            assertEquals(HelloActivity.class.getName(), offer.getComponent().getClassName());
            assertEquals("update", offer.getStringExtra("from"));
            assertTrue(hello.getSharedPreferences("process_check_version", 0).getBoolean("hasNewVersion_" + vc, false));

            // The offer's screen starts the version check again, which does not offer it a second time.
            HelloActivity update = AppStart.follow(offer, HelloActivity.class).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            check(started(update, CheckVersionService.class));
            assertNull(shadowOf(update).peekNextStartedActivity());
            // 以后再说 goes on to the main screen.
            tapOffer(update, R.string.upgrade_later);
            TestUtil.advancing(() -> shadowOf(update).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
            // Back leaves the app; opened again from the launcher in this process, the launch screen waits for its check,
            // which closes it and offers the release again: 立即更新 downloads the release and opens the installer with it.
            HelloActivity next = waitingLaunchReopened();
            tapOffer(next, R.string.upgrade_now);
            assertTrue(next.isFinishing());
            TestUtil.until(() -> shadowOf(next).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(next).getNextStartedActivity().getType());
        } finally {
            server.releases.remove(release);
            server.files.remove("/wxdk.apk");
        }
    }

    /** On the first start the release on the server is offered once, 立即进入 tapped before the check answers; 以后再说 leads on to the main screen. */
    @Test
    @Config(instrumentedPackages = "com.elnovan.wxdk.settings.NavActivity") // a sandbox of its own, as above
    public void theFirstStartOffersTheNewerReleaseOnce() throws Exception {
        AppServer server = AppServer.start();
        HelloActivity hello = answer(DialogInterface.BUTTON_POSITIVE);
        NavActivity nav = AppStart.follow(shadowOf(hello).getNextStartedActivity(), NavActivity.class).get();
        enteringLeadsToTheMainScreen(nav);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // both screens' checks have started
        JSONObject release = release(server, hello);
        try {
            ArrayList<Intent> checks = starts(hello, CheckVersionService.class);
            assertEquals(2, checks.size());
            checks.forEach(HelloActivityTest::check);
            Intent offer = shadowOf(hello.getApplication()).getNextStartedActivity();
            assertEquals("update", offer.getStringExtra("from"));
            assertNull("one offer", shadowOf(hello.getApplication()).getNextStartedActivity());
            HelloActivity update = AppStart.follow(offer, HelloActivity.class).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            tapOffer(update, R.string.upgrade_later);
            TestUtil.advancing(() -> shadowOf(update).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.releases.remove(release);
            server.files.remove("/wxdk.apk");
        }
    }

    /** On the first start, the check answering while the navigation page is up offers the release once, with no second consent. */
    @Test
    @Config(instrumentedPackages = "com.elnovan.wxdk.settings.HelloActivity") // a sandbox of its own, as above
    public void theFirstStartOffersTheReleaseOnceWhenItsCheckAnswersWhileTheNavigationPageIsUp() throws Exception {
        AppServer server = AppServer.start();
        HelloActivity hello = answer(DialogInterface.BUTTON_POSITIVE);
        AppStart.follow(shadowOf(hello).getNextStartedActivity(), NavActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads the navigation page; the check has started
        JSONObject release = release(server, hello);
        try {
            check(started(hello, CheckVersionService.class));
            HelloActivity update = AppStart.follow(shadowOf(hello.getApplication()).getNextStartedActivity(), HelloActivity.class).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            tapOffer(update, R.string.upgrade_later);
            NavActivity nav = AppStart.follow(shadowOf(update).getNextStartedActivity(), NavActivity.class).get();
            enteringLeadsToTheMainScreen(nav);
        } finally {
            server.releases.remove(release);
            server.files.remove("/wxdk.apk");
        }
    }

    /** A start that waits on the new version an earlier process recorded, whose check finds none (pulled, or offline), goes on to the main screen. */
    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(instrumentedPackages = "com.elnovan.wxdk.settings.AddUpgradeManager") // a sandbox of its own, as above
    public void aStartWaitingOnARecordedNewVersionGoesOnToTheMainScreenWhenItsCheckFindsNone() throws Exception {
        AppServer.start();
        Application app = AppStart.laterStart();
        Files.write(new File(app.getApplicationInfo().dataDir, "shared_prefs/process_check_version.xml").toPath(), ("<map><boolean name=\"hasNewVersion_"
                + AddUpgradeManager.getInstance(app).getLocalVersionCode() + "\" value=\"true\" /></map>").getBytes());
        HelloActivity next = waitingLaunchReopened();
        TestUtil.advancing(() -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** A launch from the launcher that waits on the recorded new version: its check closes it, and the launch screen it reopens. */
    private static HelloActivity waitingLaunchReopened() throws Exception {
        HelloActivity hello = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(hello).peekNextStartedActivity());
        Robolectric.buildService(CheckVersionService.class, started(hello, CheckVersionService.class)).create().startCommand(0, 1);
        TestUtil.until(() -> hello.isFinishing() && shadowOf(hello).peekNextStartedActivity() != null);
        return AppStart.follow(shadowOf(hello).getNextStartedActivity(), HelloActivity.class).get();
    }

    /** Runs a start of the version check to its end. */
    private static void check(Intent start) {
        CheckVersionService service = Robolectric.buildService(CheckVersionService.class, start).create().startCommand(0, 1).get();
        TestUtil.until(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Taps the button with the given word on the offer the screen shows. */
    private static void tapOffer(Activity screen, int word) {
        TestUtil.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(word)).performClick();
    }

    /** Taps 立即进入 on the navigation page; the launch screen it opens goes on to the main screen. */
    private static void enteringLeadsToTheMainScreen(NavActivity nav) {
        nav.findViewById(R.id.nav_enter).performClick();
        HelloActivity launch = AppStart.follow(shadowOf(nav).getNextStartedActivity(), HelloActivity.class).get();
        TestUtil.advancing(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /** Puts a release newer than the app's, and its file, on the update server. */
    private static JSONObject release(AppServer server, Context context) throws Exception {
        int vc = AddUpgradeManager.getInstance(context).getLocalVersionCode();
        byte[] apk = "the next release".getBytes();
        JSONObject release = new JSONObject().put("pkg", context.getPackageName()).put("versionCode", String.valueOf(vc + 1))
                .put("versionName", "next").put("url", "https://cdn.appdomain.example/wxdk.apk")
                .put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        server.releases.add(release);
        server.files.put("/wxdk.apk", apk);
        return release;
    }

    /** The starts of the service the app asked for since the test's last look, in their order. */
    private static ArrayList<Intent> starts(Activity screen, Class<?> service) {
        ArrayList<Intent> found = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) found.add(intent);
        }
        return found;
    }

    /** The last of those starts. */
    private static Intent started(Activity screen, Class<?> service) {
        ArrayList<Intent> found = starts(screen, service);
        assertFalse(service.getSimpleName() + " started", found.isEmpty());
        return found.get(found.size() - 1);
    }
}

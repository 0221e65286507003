package com.android.socket

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.android.push.PushRegistry
import com.android.pushserver.PushServer
import com.android.server.AppServer
import com.android.zmpush.SocketKeepAliveTask
import com.bytedance.applog.AppLog
import com.elnovan.wxdk.ad.banner.MemberActivity
import com.elnovan.wxdk.settings.WebViewActivity
import com.elnovan.wxdk.testing.AppStart
import com.elnovan.wxdk.testing.TestUtil
import com.example.bytedancebi.BiReport
import com.xiaomi.mipush.sdk.MiPushClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The long connection as a later start (consent given) opens it through CP.initPush, against the stand-in server (one
 * per run: the app's socket client is process-wide).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
@Config(instrumentedPackages = ["com.android.zmpush.PushSocketInitHelper"]) // a sandbox of its own, as one process
class PushSocketTest {
    private lateinit var app: Application
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    companion object {
        private var started: PushServer? = null
        /** Every line the server got, so a test finds a line another test read past. */
        private val seen = mutableListOf<String>()
    }

    @Before
    fun start() {
        AppServer.start()
        app = AppStart.laterStart()
        if (started != null) return
        started = PushServer(8888)
        AppStart.launch() // the launcher screen in the foreground; the start's new-user id leads to CP.initPush
        // the registration made while the socket was down goes out first on connecting
        TestUtil.advancing { received("pkgname", 0) }
        assertTrue(server.awaitConnection(0))
        assertTrue(received("pkgname"))
    }

    private val server get() = started!!

    private fun <T> await(get: () -> T?): T? {
        repeat(100) { get()?.let { return it }; Thread.sleep(100) }
        return null
    }

    private fun received(text: String, seconds: Long = 10) = seen.any { it.contains(text) } ||
        generateSequence { server.received.poll(seconds, TimeUnit.SECONDS) }.onEach { seen += it }.any { it.contains(text) }

    @Test
    fun socketReachesServer() {
        SocketKeepAliveTask.startApp("a.b", 10)
        assertTrue(received("startApp"))
    }

    /** A notification the server sends shows; its tap goes through PushClickDispatcher to the deep link's screen (an intent: link keeps its component). */
    @Test
    fun notificationFromServerShowsAndItsTapOpensTheDeeplinksScreen() {
        val screen = MemberActivity::class.java.name
        server.send("notification", """{"msg_id":701,"title":"Hi","content":"C","click_url":"intent:#Intent;component=${app.packageName}/$screen;end"}""")
        val shown = await { nm.getNotification(701) }
        assertEquals("Hi", shown?.extras?.getCharSequence("android.title")?.toString())
        assertEquals(screen, tap(shown!!).component?.className)
    }

    /** A web link's tap opens the page in the app's own web page, through the app's link dualaid://page.da/aliWeb. */
    @Test
    fun webLinksTapOpensThePageInTheApp() {
        val url = "https://h5.appdomain.example/news?id=7&from=push"
        server.send("notification", """{"msg_id":704,"title":"W","content":"C","click_url":"$url"}""")
        val link = tap(await { nm.getNotification(704) }!!)
        assertEquals(WebViewActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, link).setup().get()
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    /** Taps the notification: its PendingIntent starts PushClickDispatcher, which is run; returns what it starts. */
    private fun tap(notification: Notification): Intent {
        while (shadowOf(app).nextStartedActivity != null) { /* the screens the start opened */ }
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        val target = app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name
        assertEquals("com.android.push.PushClickDispatcher", target)
        val dispatcher = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity::class.java), tap).setup().get()
        return shadowOf(dispatcher).nextStartedActivity
    }

    @Test
    fun commandReachesHandler() {
        BiReport.setAgreePrivcyValue(true)
        server.send("command", """{"id":"c1","command":"clean"}""")
        assertNotNull(await { synchronized(AppLog::class.java) { AppLog.EVENTS.find { it.getJSONObject("params").optString("da_push_instruct") == "clean" } } })
    }

    @Test
    fun repeatedMessageIsDropped() {
        val message = """{"msg_id":702,"title":"A","content":"C"}"""
        server.send("notification", message)
        assertNotNull(await { nm.getNotification(702) })
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        server.send("notification", message)
        server.send("notification", """{"msg_id":703,"title":"B","content":"C"}""")
        assertNotNull(await { nm.getNotification(703) })
        assertNull(nm.getNotification(702))
    }

    /** A supported vendor's registration token goes to the server with the device's uqid. */
    @Test
    fun vendorTokenReachesServer() {
        app.getSharedPreferences("hello", 0).edit().putString("statistics_uqid", "u1").commit()
        ShadowBuild.setManufacturer("Xiaomi")
        PushRegistry.register(app)
        shadowOf(Looper.getMainLooper()).idle()
        val token = MiPushClient.getRegId(app)!!
        assertTrue(received(token) && seen.any { it.contains(token) && it.contains("u1") && it.contains("xiaomi") })
    }

    /** The retried connection sends the registration again (it may have been given while the socket was down). */
    @Test
    fun lostConnectionIsRetriedAndReRegisters() {
        server.drop()
        ZMSocketClient.sendMessage(SocketMessage("notification", """{"push_id":"tok1"}"""))
        // the client's thread schedules the retry 5 s (on the test's clock) after it sees the drop, whenever that is
        assertTrue((1..40).any { ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); server.awaitConnection(250) })
        assertTrue(received("tok1"))
    }

    /** An id last seen more than two hours ago counts as new. */
    @Test
    fun expiredIdIsNotDuplicate() {
        DuplicateMessageFilter.setApplication(app)
        app.getSharedPreferences("sp_duplicate_service_msg", 0).edit().putLong("9-command", System.currentTimeMillis() - 3 * 3600_000).commit()
        assertFalse(DuplicateMessageFilter.checkDuplicate("9", "command"))
    }
}

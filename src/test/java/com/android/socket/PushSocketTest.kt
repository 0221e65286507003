package com.android.socket

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import com.android.push.PushRegistry
import com.android.pushserver.PushServer
import com.android.zmpush.PushSocketInitHelper
import com.android.zmpush.SocketKeepAliveTask
import com.bytedance.applog.AppLog
import com.elnovan.wxdk.settings.NavActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The long connection as CP.initPush starts it, against the stand-in server (one per run: the app's socket client is process-wide). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.android.zmpush.PushSocketInitHelper"]) // a sandbox of its own, as one process
class PushSocketTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    companion object {
        private var started: PushServer? = null
        /** Every line the server got, so a test finds a line another test read past. */
        private val seen = mutableListOf<String>()
    }

    @Before
    fun start() {
        if (started != null) return
        started = PushServer(8888)
        app.getSharedPreferences("hello", 0).edit().putString("statistics_uqid", "u1").commit()
        PushSocketInitHelper.init(app)
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(NavActivity::class.java).setup() // the app is in the foreground
        assertTrue(server.awaitConnection())
        // the registration made while the socket was down goes out first on connecting
        assertTrue(received("pkgname"))
    }

    private val server get() = started!!

    private fun <T> await(get: () -> T?): T? {
        repeat(100) { get()?.let { return it }; Thread.sleep(100) }
        return null
    }

    private fun received(text: String) = seen.any { it.contains(text) } ||
        generateSequence { server.received.poll(10, TimeUnit.SECONDS) }.onEach { seen += it }.any { it.contains(text) }

    @Test
    fun socketReachesServer() {
        SocketKeepAliveTask.startApp("a.b", 10)
        assertTrue(received("startApp"))
    }

    @Test
    fun notificationFromServerShows() {
        server.send("notification", """{"msg_id":701,"title":"Hi","content":"C"}""")
        assertEquals("Hi", await { nm.getNotification(701) }?.extras?.getCharSequence("android.title")?.toString())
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

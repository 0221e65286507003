package com.android.push

import android.app.Activity
import android.app.NotificationManager
import com.android.socket.NotificationInfo
import com.android.zmpush.ManufacturerPushTask
import com.android.zmpush.SocketMessageDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushClickTest {

    /** The tap resolves to PushClickDispatcher, which opens the deep link's screen (an intent: link keeps its component). */
    @Test
    fun tapOpensDeeplinkScreen() {
        val app = RuntimeEnvironment.getApplication()
        ManufacturerPushTask.preInit(app)
        val screen = "com.elnovan.wxdk.settings.HelloActivity"
        SocketMessageDispatcher.dispatchNotification(app, NotificationInfo(801, "T", "C", null, null, "intent:#Intent;component=${app.packageName}/$screen;end"))
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(801).contentIntent).savedIntent
        val target = app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name
        assertEquals("com.android.push.PushClickDispatcher", target)
        val dispatcher = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity::class.java), tap).setup().get()
        assertEquals(screen, shadowOf(dispatcher).nextStartedActivity.component?.className)
    }
}

package com.android.push

import android.app.Activity
import android.app.NotificationManager
import android.view.ViewGroup
import android.webkit.WebView
import com.android.socket.NotificationInfo
import com.android.zmpush.ManufacturerPushTask
import com.android.zmpush.SocketMessageDispatcher
import com.elnovan.wxdk.settings.WebViewActivity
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

    /** A web link's tap opens the page in the app's own web page, through the app's link dualaid://page.da/aliWeb. */
    @Test
    fun tapOnWebLinkOpensThePageInTheApp() {
        val app = RuntimeEnvironment.getApplication()
        ManufacturerPushTask.preInit(app)
        val url = "https://h5.appdomain.example/news?id=7&from=push"
        SocketMessageDispatcher.dispatchNotification(app, NotificationInfo(802, "T", "C", null, null, url))
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(802).contentIntent).savedIntent
        val target = app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name
        val dispatcher = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity::class.java), tap).setup().get()
        val link = shadowOf(dispatcher).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, link).setup().get()
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }
}

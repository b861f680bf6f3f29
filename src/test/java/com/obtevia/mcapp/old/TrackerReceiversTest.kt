package com.obtevia.mcapp.old

import android.content.Intent
import android.os.Looper
import app.tracker.TrackerCommonHelper
import app.tracker.TrackerManagerHelper
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.SoundllyBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

/** The receivers of the older app and the tracker SDK, reached by their broadcasts. */
@RunWith(RobolectricTestRunner::class)
class TrackerReceiversTest {
    private val collector = ShopServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = collector.close()

    @Test
    fun installReferrerIsKeptAndReported() {
        TrackerCommonHelper.collectorUrl = collector.url() + "/"
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
                .putExtra("referrer", "utm_source%3Dnews"))
        AppEnv.waitFor("the referrer report") { collector.requests.any { it.params["referrer"] == "utm_source=news" } }
        assertEquals("utm_source=news", TrackerManagerHelper.getInstance(app).referrer)
    }

    @Test
    fun trackerPushStartsPushService() {
        app.sendOrderedBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.packageName)
                .setPackage(app.packageName).putExtra("mTrackerCd", "c-1"), null)
        app.sendBroadcast(Intent(app, SoundllyBroadcastReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals("push.PushService", started.component!!.className)
        assertEquals("c-1", started.getStringExtra("mTrackerCd"))
    }
}

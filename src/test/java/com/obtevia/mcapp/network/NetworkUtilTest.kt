package com.obtevia.mcapp.network

import android.app.Activity
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.ui.factory.SplashImageFactory
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkUtilTest {
    private val server = ShopServer().useForApp()

    @Before
    fun device() = AppEnv.asDevice()

    @After
    fun stop() = server.close()

    private fun <T> await(call: ((T?) -> Unit) -> Unit): T? {
        var answered = false
        var result: T? = null
        call { result = it; answered = true }
        AppEnv.waitFor("the answer") { answered }
        return result
    }

    @Test
    fun versionCheck() {
        server.appMinVersion = "2.0.0"
        val v = await { cb -> NetworkUtil().callGetServerVersion("01", cb) }!!
        assertEquals(200, v.resultData.status)
        assertEquals("2.6.4", v.resultData.appVersion)
        assertEquals("2.0.0", v.resultData.appMinVersion)
    }

    @Test
    fun initDeviceRegistersTokenAndPushSetting() {
        val r = await { cb -> NetworkUtil().callInitDevice("tok-1", "Security", "uuid-1", true, "", cb) }
        assertEquals(200, r!!.resultData!!.status)
        assertEquals("android", server.devices["tok-1"]!!["deviceType"])
        assertEquals("1", server.pushAgreements["tok-1"])
    }

    @Test
    fun agreePushStoresAgreement() {
        val r = await { cb -> NetworkUtil().callAgreePush("tok-2", false, "C100", cb) }
        assertEquals(200, r!!.resultData!!.status)
        assertEquals("0", server.pushAgreements["tok-2"])
        assertEquals("C100", server.requests.last().params["custNo"])
    }

    @Test
    fun callsAnswerNullWhenServerFails() {
        server.failStatus = 500
        assertNull(await { cb -> NetworkUtil().callAgreePush("tok-3", true, "", cb) })
        assertNull(await { cb -> NetworkUtil().callInitDevice("tok-3", "Security", "uuid-3", true, "", cb) })
    }

    @Test
    fun splashImageIsDownloadedThenShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertNull(await { cb -> SplashImageFactory(activity).getSplashImage(cb) })
        val file = File(activity.getDir("splash", 0), "splash_1.png")
        AppEnv.waitFor("the image") { file.length() > 0 }
        val shown = await { cb -> SplashImageFactory(activity).getSplashImage(cb) }
        assertEquals(file.absolutePath, shown!!.path)
    }
}

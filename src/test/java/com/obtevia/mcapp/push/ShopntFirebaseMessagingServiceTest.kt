package com.obtevia.mcapp.push

import android.webkit.CookieManager
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.ui.factory.PreferFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class ShopntFirebaseMessagingServiceTest {
    private val server = ShopServer().useForApp()

    @Before
    fun device() = AppEnv.asDevice()

    @After
    fun stop() = server.close()

    @Test
    fun newTokenIsStoredGivenToPageAndRegistered() {
        val service = Robolectric.buildService(ShopntFirebaseMessagingService::class.java).create().get()
        service.onNewToken("tok-new")
        assertEquals("tok-new", PreferFactory(service).token)
        assertTrue(CookieManager.getInstance().getCookie(server.url())!!.contains("deviceToken=tok-new"))
        AppEnv.waitFor("initdevice") { server.devices.containsKey("tok-new") }
        assertEquals("android", server.devices["tok-new"]!!["deviceType"])
    }
}

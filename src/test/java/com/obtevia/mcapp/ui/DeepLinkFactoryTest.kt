package com.obtevia.mcapp.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.ui.factory.DeepLinkFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkFactoryTest {
    @Test
    fun appSchemeLinkOpensShopPage() {
        Global.DOMAIN_URL = "http://127.0.0.1:1"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val urls = ArrayList<String>()
        DeepLinkFactory().airbridgeDeeplink(activity, Intent(Intent.ACTION_VIEW, Uri.parse("acmeapp://goods/view?no=7"))) { urls.add(it) }
        AppEnv.waitFor("the link") { urls.isNotEmpty() }
        assertEquals("http://127.0.0.1:1/goods/view?no=7", urls.first())
    }
}

package com.obtevia.mcapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeCallback
import com.kakao.sdk.common.KakaoSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    /** What Airbridge.getDeeplink reports for an intent carrying [link], in order. */
    private fun deeplinkOf(link: String): List<String> {
        val events = mutableListOf<String>()
        Airbridge.getDeeplink(Intent(Intent.ACTION_VIEW, Uri.parse(link)), object : AirbridgeCallback<Uri> {
            override fun onSuccess(result: Uri) { events += "success $result" }
            override fun onFailure(throwable: Throwable) { events += "failure" }
            override fun onComplete() { events += "complete" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return events
    }

    @Test
    fun applicationStartsTheSdks() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        assertEquals(app.getString(R.string.kakao_app_key), KakaoSdk.appKey)
        assertTrue(Airbridge.isSDKEnabled())
    }

    @Test
    fun appSchemeLinkIsHandedBackAsIs() {
        val link = "acmeapp://goPage?https://m.acmestore.example/goods/1"
        assertEquals(listOf("success $link", "complete"), deeplinkOf(link))
    }

    @Test
    fun trackingLinkOfConfiguredDomainResolves() {
        val entry = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.co_ab180_airbridge_custom_domains).first()
        val domain = Uri.parse(entry).host ?: entry
        val link = "https://$domain/goods/7"
        assertEquals(listOf("success $link", "complete"), deeplinkOf(link))
        // a tracking link without a path gives no app link: the failure, and no completion
        assertEquals(listOf("failure"), deeplinkOf("https://$domain"))
    }
}

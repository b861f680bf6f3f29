package com.obtevia.mcapp.old

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.LaunchActivity
import com.obtevia.mcapp.R
import com.obtevia.mcapp.Api.AccountApi
import com.obtevia.mcapp.Api.AgreePushResponse
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.ui.UIToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

/** The older screens: launch screen, custom toast, and the settings screen's refused account call. */
@RunWith(RobolectricTestRunner::class)
class OldScreensTest {
    private val server = ShopServer().useForApp()

    @After
    fun stop() = server.close()

    @Test
    fun launchScreenShowsSplashUntilFinishLaunch() {
        Global.firstMainLoadingFlag = false
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, Intent(app, LaunchActivity::class.java)).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.splash).visibility)
        assertTrue(Global.firstMainLoadingFlag)
        LaunchActivity.finishLaunch()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customToastShowsItsText() {
        val app = RuntimeEnvironment.getApplication()
        UIToast().make(app, R.string.network_unstable, Toast.LENGTH_SHORT).show()
        shadowOf(Looper.getMainLooper()).idle()
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text1).text
        assertEquals(app.getString(R.string.network_unstable), text.toString())
    }

    @Test
    fun refusedPushAgreementAnswersWithoutStatus() {
        AppEnv.asDevice()
        server.failStatus = 500
        var push: AgreePushResponse? = null
        AccountApi.agreePush("tok-f", true) { push = it as AgreePushResponse }
        AppEnv.waitFor("the answer") { push != null }
        assertEquals(0, push!!.status)
    }
}

package com.obtevia.mcapp.old

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.R
import com.obtevia.mcapp.SettingActivity
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.ui.MainActivity
import com.obtevia.mcapp.ui.factory.MpushFactory
import com.obtevia.mcapp.ui.factory.PreferFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

/** The settings screen, started by intent over the running main screen, against the stand-in shop server. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val server = ShopServer().useForApp()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var s: SettingActivity

    @Before
    fun start() {
        AppEnv.asDevice()
        PreferFactory(app).apply { permissionUI = true; pushUI = true; appVersion = 200; token = "tok-s"; pushOn = true; pushCustNo = "C1"; pushCustName = "Kim" }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        MpushFactory().initNotificationChannel(app)
        s = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
    }

    @After
    fun stop() { AppEnv.settle(); server.close() }

    private fun confirm(button: Int) =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    @Test
    fun pushToggleOffIsSentAndKept() {
        s.findViewById<View>(R.id.btn_setting_push_on).performClick()
        AppEnv.waitFor("the agreement") { server.pushAgreements["tok-s"] == "N" }
        AppEnv.waitFor("the notice") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        assertFalse(PreferFactory(app).pushOn)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.setting_state_push_off).visibility)
    }

    @Test
    fun logoutEndsTheSession() {
        s.findViewById<View>(R.id.btn_setting_logout).performClick()
        confirm(DialogInterface.BUTTON_NEGATIVE)
        AppEnv.waitFor("the logout") { PreferFactory(app).loginStatus!!.loginYn == 0 }
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.btn_setting_login).visibility)
        assertEquals("${Global.DOMAIN_URL}/", shadowOf(MainActivity.mainActivity!!.binding.itWebView).lastLoadedUrl)
    }
}

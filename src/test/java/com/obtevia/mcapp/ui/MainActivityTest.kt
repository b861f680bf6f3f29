package com.obtevia.mcapp.ui

import android.Manifest
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.R
import com.obtevia.mcapp.itweb.ItWebBridge
import com.obtevia.mcapp.itweb.ItWebView
import com.obtevia.mcapp.ui.factory.PreferFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = ShopServer().useForApp()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() = AppEnv.asDevice()

    @After
    fun stop() { AppEnv.settle(); server.close() }

    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun click(a: MainActivity, tag: String, button: Int) {
        AppEnv.waitFor(tag) { a.supportFragmentManager.findFragmentByTag(tag) != null }
        (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<Button>(button).performClick()
    }

    private fun alertMessage(): String {
        AppEnv.waitFor("a dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        return (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    /** first run: permission intro, phone permission, push consent, then the shop page with its bridge */
    fun firstStart(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val a = launch().get()
        click(a, "PermissionDialog", R.id.btn_permission_confirm)
        click(a, "PushDialog", R.id.btn_push_confirm)
        AppEnv.waitFor("the shop page") { shadowOf(a.binding.itWebView).lastLoadedUrl != null }
        return a
    }

    @Test
    fun firstStartGoesThroughDialogsToShopPage() {
        val nm = app.getSystemService(NotificationManager::class.java)
        // an engagement-SDK push made its channel first
        nm.createNotificationChannel(NotificationChannel("com_braze_default_notification_channel", "Braze", NotificationManager.IMPORTANCE_DEFAULT))
        val a = firstStart()
        assertNotNull(nm.getNotificationChannel("shopnt_push"))
        assertEquals(server.url() + "/", shadowOf(a.binding.itWebView).lastLoadedUrl)
        assertTrue(shadowOf(a.binding.itWebView).getJavascriptInterface(ItWebView.BRIDGE_NAME) is ItWebBridge)
        assertTrue(PreferFactory(a).pushOn)
        assertEquals("/app/version", server.requests.first { it.path == "/app/version" }.path)
    }

    @Test
    fun deniedPhonePermissionShowsDialog() {
        val a = launch().get()
        click(a, "PermissionDialog", R.id.btn_permission_confirm)
        val req = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { -1 })
        assertEquals(a.getString(R.string.dialog_alert_permission_denied_message), alertMessage())
    }

    @Test
    fun serverMinimumAboveAppForcesUpdate() {
        server.appMinVersion = "9.0.0"
        launch()
        assertEquals(app.getString(R.string.dialog_alert_update_message), alertMessage())
    }

    @Test
    fun appAtServerMinimumGoesOn() {
        server.appMinVersion = "2.6.4"
        val a = launch().get()
        AppEnv.waitFor("the permission dialog") { a.supportFragmentManager.findFragmentByTag("PermissionDialog") != null }
    }

    @Test
    fun deepLinkOpensItsPage() {
        PreferFactory(app).permissionUI = true
        PreferFactory(app).pushUI = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val a = launch(Intent(Intent.ACTION_VIEW, Uri.parse("acmeapp://goods/view?no=7"))).get()
        AppEnv.waitFor("the page") { shadowOf(a.binding.itWebView).lastLoadedUrl != null }
        assertEquals(server.url() + "/goods/view?no=7", shadowOf(a.binding.itWebView).lastLoadedUrl)
    }

    /** a device with su (the tests' PATH has none until this puts one there) */
    @Test
    fun rootedDeviceShowsDialog() {
        val su = File(System.getenv("PATH")!!.split(":")[0], "su")
        su.parentFile!!.mkdirs()
        su.writeText("#!/bin/sh\nexit 0\n")
        su.setExecutable(true)
        try {
            launch()
            assertEquals(app.getString(R.string.dialog_alert_rooting_message), alertMessage())
        } finally {
            su.delete()
        }
    }
}

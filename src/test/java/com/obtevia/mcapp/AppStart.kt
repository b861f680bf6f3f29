package com.obtevia.mcapp

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.TextView
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.obtevia.mcapp.itweb.ItWebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import java.io.File

/**
 * The start (README): `mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Android's way under Robolectric: the real application, the launcher intent from the manifest, the
 * stand-in shop server running; it answers the first-run dialogs as a user and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private fun say(s: String) = println("[start] $s")

    @Test
    fun start() {
        val server = ShopServer().useForApp()
        AppEnv.asDevice()
        val app = RuntimeEnvironment.getApplication()
        say("application ${app.javaClass.name}, shop server ${server.url()}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        say("launcher intent $launch")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<AppCompatActivity>
        val a = Robolectric.buildActivity(cls, launch).setup().get()

        tap(a, "PermissionDialog", R.id.btn_permission_confirm)
        val req = shadowOf(a).lastRequestedPermission
        say("permission request ${req.requestedPermissions.joinToString()}: allow")
        req.requestedPermissions.forEach { shadowOf(app).grantPermissions(it) }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        tap(a, "PushDialog", R.id.btn_push_confirm)
        AppEnv.waitFor("the push notice") { ShadowDialog.getLatestDialog() is AlertDialog }
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        val ok = notice.getButton(AlertDialog.BUTTON_POSITIVE)
        say("dialog: ${notice.findViewById<TextView>(android.R.id.message)!!.text}: tap \"${ok.text}\"")
        ok.performClick()

        val web = a.findViewById<ItWebView>(R.id.itWebView)
        AppEnv.waitFor("the shop page") { shadowOf(web).lastLoadedUrl != null }
        say("WebView loaded ${shadowOf(web).lastLoadedUrl}")
        say("bridge window.${ItWebView.BRIDGE_NAME} = ${shadowOf(web).getJavascriptInterface(ItWebView.BRIDGE_NAME)?.javaClass?.name}")
        say("server saw ${server.requests}")
        try {
            val root = a.window.decorView
            val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val png = File("target/start-screen.png")
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            say("screenshot ${png.absolutePath}")
        } catch (e: Throwable) {
            say("no screenshot: $e")
        }
        server.close()
    }

    private fun tap(a: AppCompatActivity, tag: String, button: Int) {
        AppEnv.waitFor(tag) { a.supportFragmentManager.findFragmentByTag(tag) != null }
        val b = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<Button>(button)
        say("dialog $tag: tap ${a.resources.getResourceEntryName(button)} \"${b.text}\"")
        b.performClick()
    }
}

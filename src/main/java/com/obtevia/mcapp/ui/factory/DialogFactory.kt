/*
 * Builds and immediately shows modal alert dialogs for app-level conditions: unstable network,
 * denied essential permissions, a rooted device, security settings, app updates and a generic
 * confirmation. Each method creates its own non-cancelable dialog from the stored context, so the
 * user must press a button. Several buttons end the app by killing its own process rather than
 * finishing activities. The update dialog's recommended path hands control back to the hosting
 * activity to continue with the permission dialog.
 */
package com.obtevia.mcapp.ui.factory

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.obtevia.mcapp.R
import com.obtevia.mcapp.ui.MainActivity
import com.obtevia.mcapp.util.Log

class DialogFactory(private val context: Context) {

    private val TAG = "DialogFactory"

    /**
     * Confirming kills the process, so the app cannot continue after this dialog.
     */
    fun dialogNetworkUnstable() {
        Log.i(TAG, "dialogNetworkUnstable:")
        AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher)
            .setTitle(context.getString(R.string.dialog_alert_network_unstable_title))
            .setMessage(context.getString(R.string.dialog_alert_network_unstable_message))
            .setPositiveButton(context.getString(R.string.dialog_alert_network_unstable_button_confirm)) { _, _ ->
                Process.killProcess(Process.myPid())
            }
            .setCancelable(false).create().show()
    }

    /**
     * Reuses the network dialog's title and button text with a caller-supplied message; the button
     * has no action beyond the dialog's default dismissal.
     */
    fun dialogCommonConfirm(message: String) {
        Log.i(TAG, "dialogNetworkUnstable:")
        AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher)
            .setTitle(context.getString(R.string.dialog_alert_network_unstable_title))
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.dialog_alert_network_unstable_button_confirm)) { _, _ ->
            }
            .setCancelable(false).create().show()
    }

    /**
     * No way past this dialog other than terminating the app.
     */
    fun dialogPermissionDeniedEssential() {
        Log.i(TAG, "dialogPermissionDeniedEssential:")
        AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.dialog_alert_permission_denied_title)
            .setMessage(R.string.dialog_alert_permission_denied_message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_alert_permission_denied_button_confirm) { _, _ ->
                Process.killProcess(Process.myPid())
            }.create().show()
    }

    fun dialogRootedDevice() {
        Log.i(TAG, "dialogFinishAppForce:")
        AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.dialog_alert_rooting_title)
            .setMessage(R.string.dialog_alert_rooting_message)
            .setPositiveButton(R.string.dialog_alert_rooting_button_confirm) { dialogInterface, i ->
                dialogInterface.dismiss()
                Process.killProcess(Process.myPid())
            }.setCancelable(false).create().show()
    }

    /**
     * The negative button only dismisses, leaving the app running without a settings change.
     */
    fun dialogSendToSecuritySettings() {
        Log.i(TAG, "dialogSendToSecuritySettings:")
        AlertDialog.Builder(context)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.dialog_alert_security_settings_title)
            .setMessage(R.string.dialog_alert_security_settings_message)
            .setPositiveButton(R.string.dialog_alert_security_settings_button_confirm) { dialogInterface, _ ->
                dialogInterface.dismiss()
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                context.startActivity(intent)
            }
            .setNegativeButton(R.string.dialog_alert_security_settings_button_cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.setCancelable(false).create().show()
    }

    /**
     * forceUpdate selects both the negative button's label and whether that button exits the app.
     */
    fun dialogUpdateApp(forceUpdate: Boolean) {
        Log.i(TAG, "dialogUpdateApp:")
        val builder = AlertDialog.Builder(context)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.dialog_alert_update_title)
            .setMessage(R.string.dialog_alert_update_message)
            .setPositiveButton(R.string.dialog_alert_update_button_confirm) { dialogInterface, _ ->
                val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                context.startActivity(intent)
                dialogInterface.dismiss()
                // The process is killed right after launching the store page, so the app does not
                // keep running behind it.
                Process.killProcess(Process.myPid())
            }
            .setNegativeButton(
                if (forceUpdate) {
                    R.string.dialog_alert_update_button_cancel_forced
                } else {
                    R.string.dialog_alert_update_button_cancel_recommended
                }
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // The recommended path casts the context to MainActivity, so this dialog must be
                // created with that activity as its context or the cast throws.
                if (forceUpdate) {
                    Process.killProcess(Process.myPid())
                } else {
                    (context as MainActivity).showPermissionDialog()
                }
            }.setCancelable(false)
        builder.create().show()
    }
}

/*
 * Asks the user, through a non-cancelable dialog, whether to go grant the draw-over-other-apps
 * permission, and reports the choice through OverlaysIf. Nothing is shown and the listener is
 * never called when the permission is already granted.
 */
package com.obtevia.mcapp.ui.factory

import android.app.AlertDialog
import android.content.Context
import android.provider.Settings
import com.obtevia.mcapp.R
import com.obtevia.mcapp.util.Log

class DrawOverlaysFactory(private val context: Context) {

    private val TAG = "DrawOverlaysFactory"

    fun drawOverlaySetting(overlaysIf: OverlaysIf) {
        Log.i(TAG, "drawOverlaySetting:")
        if (!Settings.canDrawOverlays(context)) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_alert_draw_overlay_title)
            builder.setMessage(R.string.dialog_alert_draw_overlay_message)
            builder.setCancelable(false)
            builder.setPositiveButton(
                R.string.dialog_alert_draw_overlay_button_confirm
            ) { dialog, which ->
                overlaysIf.onClick(true)
                dialog.dismiss()
            }
            builder.setNegativeButton(R.string.dialog_alert_draw_overlay_button_cancel) { dialog, which ->
                overlaysIf.onClick(false)
                // Cancel, unlike dismiss on the positive button, also notifies any cancel listener
                // attached to the dialog.
                dialog.cancel()
            }
            builder.create().show()
        }
    }

    /**
     * Callback for the user's choice; it receives exactly one call per dialog shown.
     */
    interface OverlaysIf {
        fun onClick(isAction: Boolean)
    }
}

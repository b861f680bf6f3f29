/*
 * Handles push-notification setup and the dialogs shown around push consent.
 * initNotificationChannel creates the "shopnt_push" channel. areNotificationsEnabled checks a
 * channel such as that one together with the app-wide switch. alertPushSetting sends the user to
 * the system notification settings. alertEventPushAgree and pushMessage show the same HTML
 * consent-result text, stamped with the current date and the app name; they differ in how consent
 * is passed in and whether a callback follows. getFirebaseMessagingToken fetches the FCM token
 * asynchronously and only logs it.
 */
package com.obtevia.mcapp.ui.factory

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.obtevia.mcapp.R
import com.obtevia.mcapp.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MpushFactory() {
    private val TAG = "MpushFactory"

    /**
     * The channel ID created by initNotificationChannel; areNotificationsEnabled takes its own
     * channelId argument, which shadows this field there.
     */
    private val channelId = "shopnt_push"
    /**
     * Formats the current moment with the given pattern under the Korean locale; the Calendar step
     * carries over the same instant as the Date.
     */
    fun dateToNow(format: String): String {
        val date = Date()
        val date_format_kr = SimpleDateFormat(format, Locale.KOREA)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return date_format_kr.format(calendar.time)
    }

    fun alertEventPushAgree(context: Context, eventPushYn:Boolean, callback: Runnable) {
        Log.i(TAG, "alertEventPushAgree: eventPushYn:" + eventPushYn)
        var message:String
        // The flag picks the agree or disagree string resource. Both are filled with the current
        // date and the app name, set in bold, and followed by a blank line and the server-side
        // description.
        if (eventPushYn == true) {
            message = "<b>" + context.getString(R.string.dialog_alert_push_message_agree, dateToNow("yyyy년 MM월 dd일"), context.getString(R.string.app_name)) +"</b><br>" +
            "<br>" + context.getString(R.string.dialog_alert_push_description_server)
        } else {
            message = "<b>" + context.getString(R.string.dialog_alert_push_message_disagree, dateToNow("yyyy년 MM월 dd일"), context.getString(R.string.app_name)) +"</b><br>" +
            "<br>" + context.getString(R.string.dialog_alert_push_description_server)
        }
        // The dialog is not cancelable, so it closes only through the confirm button, which is
        // also the only place the callback runs.
        val popup = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.dialog_alert_push_title))
            .setMessage(Html.fromHtml(message))
            .setPositiveButton(
                context.getString(R.string.dialog_alert_push_button_confirm),
                { _,_ ->
                    callback.run()
                }
            )
            .setCancelable(false)
            .create()
        popup.show()
    }

    fun alertPushSetting(context: Context) {
        Log.i(TAG, "alertPushSetting:")
        val message = context.getString(R.string.dialog_alert_push_description_system)

        // The positive button shows the cancel label and only dismisses the dialog; the negative
        // button shows the settings label and opens the settings screen.
        val popup = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.dialog_alert_push_title))
            .setMessage(message)
            .setPositiveButton(
                context.getString(R.string.dialog_alert_push_button_cancel),
                { _, _ ->
                }
            )
            .setNegativeButton(context.getString(R.string.dialog_alert_push_button_setting),
                { _, _ ->
                    val intent: Intent = Intent()
                    // Opens the app's notification settings page. The package name goes under the
                    // standard APP_PACKAGE extra and also under app_package, and the app's uid
                    // goes under app_uid.
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    intent.putExtra("app_package", context.getPackageName())
                    intent.putExtra("app_uid", context.getApplicationInfo().uid)
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName())
                    context.startActivity(intent)
                }
            )
            .setCancelable(false)
            .create()
        popup.show()
    }

    fun areNotificationsEnabled(context: Context, channelId: String?): Boolean {
        Log.i(TAG, "areNotificationsEnabled:")

        // Returns false when the app's notifications are off, and true below Android O, where
        // channels do not exist. It returns false for a null or empty channelId; otherwise the
        // result is true unless the channel's importance is IMPORTANCE_NONE. For example, with
        // notifications on, API 26 and "shopnt_push" set to none, the result is false.
        val notificationManager = NotificationManagerCompat.from(context)
        //1) Are notifications disabled in system settings for my app?
        return if (!notificationManager.areNotificationsEnabled()) false else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true else {

            //2) If notifications are enabled, are notifications disabled on the specific channelId?
            if (channelId == null || channelId.length <= 0) false else try {
                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)
                val  notificationChannel = notificationManager.getNotificationChannel(channelId)
                notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
            } catch (e: Exception) {
                // Any exception during the channel lookup is logged, and the check then reports
                // notifications as enabled.
                Log.e(TAG, "areNotificationsEnabled: exception: ${e.message}")
                true
            }
        }
    }

    fun getFirebaseMessagingToken() {
        // Runs asynchronously; the token is only logged, neither returned nor stored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task2 ->
            if (task2.isSuccessful) {
                val token: String? = task2.result
                Log.i(TAG, "firebase token:${token}")
            } else {
                Log.e(TAG, "Fetching FCM registration token failed ${task2.exception}")
            }
        })
    }

    fun initNotificationChannel(context: Context) {
        Log.i(TAG, "initNotificationChannel:")
        val notificationManager = NotificationManagerCompat.from(context)
        // No channel is created while the app's notifications are disabled; the channel list read
        // below is only logged.
        if (!notificationManager.areNotificationsEnabled()) {
            return
         }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val cNotificationManager =
            context.getSystemService(NotificationManager::class.java)
        Log.i(TAG, "notificationChannels:" + cNotificationManager.notificationChannels)
        val notificationChannels = cNotificationManager.notificationChannels
        Log.i(TAG, "notificationChannels size:" + notificationChannels.size)
        // "shopnt_push" is created when it is missing, whatever channels other SDKs have made.
        if (cNotificationManager.getNotificationChannel(channelId) == null) {
            // The channel is created with high importance and a fixed Korean name and description;
            // once it exists, later calls skip creation.
            val channel = NotificationChannel(
                channelId,
                "기본알림",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setDescription("예시앱")
            cNotificationManager.createNotificationChannel(channel)
        }
    }

    // 이벤트 수신 동의 결과 안내창
    fun pushMessage(context: Context, agreeYn:String) {
        var message: String
        // Only the exact string "Y" counts as agreement; any other value, including lowercase "y",
        // shows the disagree text.
        if (agreeYn == "Y") {
            message =
                "<b>" + context.getString(
                    R.string.dialog_alert_push_message_agree,
                    dateToNow("yyyy년 MM월 dd일"),
                    context.getString(R.string.app_name)
                ) + "</b><br>" +
                        "<br>" + context.getString(R.string.dialog_alert_push_description_server)
        } else {
            message = "<b>" + context.getString(
                R.string.dialog_alert_push_message_disagree,
                dateToNow("yyyy년 MM월 dd일"),
                context.getString(R.string.app_name)
            ) + "</b><br>" +
                    "<br>" + context.getString(R.string.dialog_alert_push_description_server)
        }

        // Unlike alertEventPushAgree, the confirm button runs nothing, and the title and labels
        // are passed as resource IDs.
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_alert_push_title)
            .setMessage(Html.fromHtml(message))
            .setPositiveButton(R.string.dialog_alert_push_button_confirm) { _, _ ->

            }
            .setCancelable(false)
            .create()
            .show()
    }


}

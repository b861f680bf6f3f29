/*
 * Receives message-arrived broadcasts whose action is the app's package name plus a suffix. Only
 * the GCM suffix leads to a notification, built by a new PushNotificationManager from the intent.
 * The UPNS suffix is matched but does nothing, and any other action is only logged.
 */
package com.obtevia.mcapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.obtevia.mcapp.push.PushNotificationManager
import com.obtevia.mcapp.util.Log

class MessageArrivedReceiver: BroadcastReceiver() {
    private val TAG = MessageArrivedReceiver::class.java.getSimpleName()

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "onReceive: push [UPNSCallback] receive action")
        Log.i(TAG, "onReceive: push intent.action:" + intent?.action)

        // Nullable equals gives false for a null intent, so that case falls through both branches.
        if (intent?.action.equals(context?.packageName + ".UPNS_MESSAGE_ARRIVED")) {
            // UPNS messages are not turned into notifications here
        } else if (intent?.action.equals(context?.packageName + ".GCM_MESSAGE_ARRIVED")) {
            try {
                val pushNotificationManager = PushNotificationManager()
                pushNotificationManager.createNotification(context, intent, "GCM")
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }
        }
    }
}

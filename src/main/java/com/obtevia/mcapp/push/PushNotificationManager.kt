/*
 * Turns an incoming push intent, whose "JSON" extra holds "aps" and "mps" objects, into a system
 * notification that opens MainActivity. createNotification filters by push type and swallows
 * failures. createGcmNotification reads the title, body, sequence number and the pipe-separated
 * "ext" field, drops a sequence number equal to the last one handled, builds the tap intent and
 * notification, and wakes the screen. When ext carries an image URL in its third or fourth slot,
 * the image is downloaded on a new thread and the notification is posted from there; otherwise it
 * is posted at once. Every post is followed by a receive confirmation to PushServiceManager with
 * the whole JSON payload.
 */
package com.obtevia.mcapp.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.obtevia.mcapp.R
import com.obtevia.mcapp.ui.MainActivity
import org.json.JSONException
import org.json.JSONObject
import push.lib.PushServiceManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class PushNotificationManager {
    private val TAG = PushNotificationManager::class.java.simpleName

    /**
     * Sequence number of the last message handled, kept only in memory, so a duplicate is caught
     * only while this instance is reused and only against the immediately previous message.
     */
    private var lastestSeqNo : String = ""

    @Throws(Exception::class)
    fun createGcmNotification(context: Context, intent: Intent?) {
        Log.i(TAG, "createGcmNotification: intent:${intent}")

        val jsonString = intent?.getExtras()?.getString("JSON")
        val psid = intent?.getExtras()?.getString("PSID")

        // A missing "JSON" extra leaves every parsed object null; getJSONObject throws
        // JSONException when "aps" or "mps" is absent, and that leaves this method for the caller.
        val rootJsonObj = if (jsonString != null) JSONObject(jsonString) else null
        val apsJsonObj = rootJsonObj?.getJSONObject("aps")
        val mpsJsonObj = rootJsonObj?.getJSONObject("mps")

        var title : String = context.getString(R.string.app_name)
        var alert = apsJsonObj?.getString("alert")
        var bodyMsg : String? = alert

        // The alert may be a JSON string with "title" and "body"; for plain text JSONObject throws
        // before title is reassigned, so title stays the app name and bodyMsg the raw alert.
        try {
            val alertJsonObj = alert?.let { JSONObject(it) }
            title = alertJsonObj?.getString("title").toString()
            bodyMsg = alertJsonObj?.getString("body")
        } catch (e: JSONException) {
            Log.e(TAG, "JSONException: ${e.message}")
        }

        val seqNo = mpsJsonObj?.getString("seqno")
        Log.i(TAG, "title:$title")
        Log.i(TAG, "lastestSeqNo:${lastestSeqNo}, seqNo:${seqNo}")

        // An equal sequence number means the same message arrived again, so it is dropped; seqno
        // "42" delivered twice in a row shows one notification.
        if (lastestSeqNo == seqNo) {
            return
        }

        lastestSeqNo = seqNo!!

        var extUrl: String = ""

        var params: ArrayList<String>? = null
        var notiMsg = bodyMsg

        mpsJsonObj?.run {
            if (mpsJsonObj!!.has("ext")) {
                extUrl = mpsJsonObj!!.getString("ext")

                params = ArrayList(extUrl.split("|"))
                val size: Int = params?.size ?: 0
                // With at least four slots and an image URL present, the collapsed text becomes a
                // fixed Korean prompt string, while bodyMsg still fills the expanded style.
                if (size > 3) {
                    if (params!!.get(2).length > 0 || params!!.get(3).length > 0) {
                        notiMsg = "두 손가락으로 내려주세요.▼"
                    }
                }
            }

        }

        params?.let {
            Log.i(TAG, "extUrl:${extUrl}")

            for (i in 0..(params!!.size - 1)) {
                Log.i(TAG, "params[${i}] :${params!!.get(i)}")
            }
        }

        // SINGLE_TOP delivers the tap to an existing top MainActivity instead of stacking a new
        // one; the extras carry the raw payload, push id, shown text and ext string.
        val tempIntent = Intent(context, MainActivity::class.java)
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        tempIntent.putExtra("JSON", rootJsonObj.toString())
        tempIntent.putExtra("PSID", psid)
        tempIntent.putExtra("TITLE", notiMsg)
        tempIntent.putExtra("EXT", extUrl)

        params?.let {
            val size: Int = params?.size ?: 0
            // pURL
            if (size > 1) {
                if (params!!.get(1).length > 0) {
                    tempIntent.putExtra("pURL", params!!.get(1))
                    Log.i(TAG, "pURL: ${params!!.get(1)}")
                }
                // campaignid
                tempIntent.putExtra("campainId", params!!.get(params!!.size - 1))
                Log.i(TAG, "campainId: ${params!!.get(params!!.size - 1)}")
            }
        }
        tempIntent.putExtra("PUSH_TYPE", "GCM")

        val pendingIntent : PendingIntent

        // The sequence number is also the request code, so messages with different numbers get
        // separate PendingIntents; a non-numeric seqno throws NumberFormatException here.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getActivity(context, seqNo.toInt(), tempIntent, PendingIntent.FLAG_MUTABLE)
        else PendingIntent.getActivity(context, seqNo.toInt(), tempIntent, PendingIntent.FLAG_UPDATE_CURRENT)


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultUri : Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val applicationContext = context.applicationContext

        val notificationBuilder : NotificationCompat.Builder =
            NotificationCompat.Builder(applicationContext, "shopnt_push")

        notificationBuilder.setAutoCancel(true)
            .setVibrate(longArrayOf(1000, 1000, 1000))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.icon_noti_lollipop)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_noti))
            .setContentTitle(title)
            .setContentText(notiMsg)
            .setTicker(title)
            .setSound(defaultUri)

        // The expanded view shows the full bodyMsg even when the collapsed text is the fixed
        // prompt; the image path replaces this style.
        notificationBuilder.setStyle(
            NotificationCompat.BigTextStyle().bigText(bodyMsg).setBigContentTitle(title))

        //WakeLock
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        // acquire with a timeout lets the lock lapse after 15 seconds without a release call, and
        // ACQUIRE_CAUSES_WAKEUP turns the screen on.
        val wakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK
                    or PowerManager.ACQUIRE_CAUSES_WAKEUP, "mallapp:tags")

        wakeLock.acquire(15 * 1000L)

        // Any exception in this block lands in the catch, which still posts the text notification
        // and confirms receipt, so the message is not lost.
        try {
            params?.run {
                val size: Int = params?.size ?: 0
                if (size > 1) {
                    if ((params!!.get(2).length > 0) || (params!!.get(3).length > 0)) {

                        Log.i(TAG, "createGcmNotification url: " + params!!.get(0) + "/" + params!!.get(2) + "/" + params!!.get(3))

                        //네트워크 연결처리를 위해 별도 쓰레드 생성
                        val thread = Thread {
                            try {
                                // Slot 2 wins over slot 3 when both are set.
                                val playlistItem = if (this[2].isNotEmpty()) URL(this[2]) else URL(this[3])
                                val conn : URLConnection = playlistItem.openConnection()
                                // The finally block disconnects even when reading fails.
                                val bitmap = try {
                                    conn.getInputStream().use { inputStream ->
                                        BitmapFactory.decodeStream(inputStream)
                                    }
                                } finally {
                                    (conn as? HttpURLConnection)?.disconnect()
                                }
                                notificationBuilder
                                    .setLargeIcon(bitmap)
                                    .setStyle(
                                        NotificationCompat.BigPictureStyle()
                                            .bigPicture(bitmap)
                                            .setBigContentTitle(title)
                                            .setSummaryText(bodyMsg)
                                    )
                            } catch (exception : Exception) {
                                // On failure the text style set earlier stays; only the content
                                // text is reset from the fixed prompt to bodyMsg.
                                Log.e(TAG, "Exception: ${exception.message}")
                                notificationBuilder.setContentText(bodyMsg)
                            }

                            // Tag "gcm" plus the sequence number identifies the notification, so a
                            // later post with the same number replaces it.
                            notificationManager.notify("gcm", seqNo.toInt(), notificationBuilder.build())
                            Log.i(TAG, "rootJsonObj:${rootJsonObj}")
                            //push 수신 처리
                            PushServiceManager.getInstance().pushMessageReceiveConfirm(context, rootJsonObj.toString())
                        }
                        thread.start()

                        return
                    }
                }
            }

            //push 알람 출력
            notificationManager.notify("gcm", seqNo.toInt(), notificationBuilder.build())
            Log.i(TAG, "rootJsonObj:${rootJsonObj}")
            //push 수신 처리
            PushServiceManager.getInstance().pushMessageReceiveConfirm(context, rootJsonObj.toString())

        } catch (exception: Exception) {
            Log.e(TAG, "Exception: ${exception.message}")

            //push 알람 출력
            notificationManager.notify("gcm", seqNo.toInt(), notificationBuilder.build())
            Log.i(TAG, "rootJsonObj:${rootJsonObj}")
            //push 수신 처리
            PushServiceManager.getInstance().pushMessageReceiveConfirm(context, rootJsonObj.toString())
        }
    }

    /**
     * Only pushType "UPNS" is ignored; any other value goes to createGcmNotification, and any
     * exception, a null context included, is logged and dropped.
     */
    fun createNotification(context: Context?, intent: Intent?, pushType : String) {
        Log.i(TAG, "createNotification: pushType:${pushType}")

        try {
            if (pushType != "UPNS") {
                createGcmNotification(context!!, intent)
            }
        } catch (exception: Exception) {
            Log.e(TAG, "Exception: ${exception.message}")
        }
    }
}

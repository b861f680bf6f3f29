/*
 * Receives Firebase messages and tokens for the app. Each message is first offered to Braze; if
 * Braze does not take it, the data is repacked as a c2dm RECEIVE intent, and when LauncherLinker
 * claims it, runPririraService gets it and processing stops. Everything else, Braze messages
 * included, goes on to the DefaultGcmService handler. A new token initialises the Pririra SDK and,
 * when it differs from the stored one, is saved, set as a deviceToken cookie on Global.DOMAIN_URL
 * and sent to the server through callInitDevice.
 */
package com.obtevia.mcapp.push

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import app.push.DefaultGcmService
import com.braze.push.BrazeFirebaseMessagingService
import com.pririra.launcher.LauncherLinker
import com.google.firebase.messaging.RemoteMessage
import com.obtevia.mcapp.R
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.network.NetworkUtil
import com.obtevia.mcapp.ui.factory.PreferFactory
import com.obtevia.mcapp.util.Device
import com.obtevia.mcapp.util.Log

class ShopntFirebaseMessagingService() : DefaultGcmService() {
    private val TAG = ShopntFirebaseMessagingService::class.java.simpleName

    /**
     * Created on the first token refresh and reused by later refreshes in this service instance.
     */
    private var mLauncherLinker: LauncherLinker? = null

    private fun processOnNewToken(token : String) {
        Log.i(TAG, "processOnNewToken:")

        val pToken = PreferFactory(applicationContext).token

        Log.i(TAG, "processOnNewToken:\n" +
                "token:$token\n" +
                "savedToken:$pToken")

        // An unchanged token skips the save, cookie and server call; max-age 31536000 seconds
        // keeps the cookie for 365 days.
        if (pToken.isEmpty() || pToken != token) {
            PreferFactory(applicationContext).token = token
            CookieSyncManager.createInstance(applicationContext)
            CookieManager
                .getInstance()
                .setCookie(Global.DOMAIN_URL, "deviceToken=${token}; max-age=31536000")

            // sync writes the cookie to persistent storage; CookieSyncManager.getInstance needs
            // the createInstance call above, or it throws IllegalStateException.
            CookieSyncManager.getInstance().sync()

            val util = NetworkUtil()
            val appName = applicationContext.getString(R.string.app_name)
            val pDevice = Device()
            val uuid = pDevice.getUUID(applicationContext)
            val pushOn = PreferFactory(applicationContext).pushOn
            // The callback only logs the response; the token is saved before the call, so a failed
            // request is not repeated here unless the token changes again.
            util.callInitDevice(token, appName, uuid, pushOn, PreferFactory(applicationContext).pushCustNo) { response ->
                Log.i(TAG, "callInitDevice: response: ${response}")
            }


        }


    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Log.i(TAG, "onDeletedMessages:")
    }

    override fun onMessageReceived(message: RemoteMessage) {

        Log.i(TAG, "onMessageReceived: message:${message.data}")

        /* 브레이즈 */
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, message)) {
            // Braze-handled messages still fall through to super.onMessageReceived below. Only
            // Pririra messages return early.
            Log.i(TAG, "handleBrazeRemoteMessage: !!!")
        } else {
            /* 콜게이트 */
            val msgIntent = Intent()
            // The data map becomes one string extra per key on a RECEIVE intent, the form passed
            // to LauncherLinker.
            msgIntent.setAction("com.google.android.c2dm.intent.RECEIVE")

            val msgBundle = Bundle()
            for ((key, value) in message.data) {
                msgBundle.putString(key, value)
            }
            msgIntent.putExtras(msgBundle)

            val llinker: LauncherLinker = LauncherLinker(applicationContext)

            if (llinker.isCloudMessageForFCC(msgIntent)) {
                llinker.runPririraService(msgIntent)
                return
            }
        }

        /* 기타 push */
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {

        // super runs first, so the base service sees the token before the Pririra SDK is
        // initialised and the token is stored.
        super.onNewToken(token)
        Log.i(TAG, "onNewToken: token:${token}")

        if (mLauncherLinker == null) {
            mLauncherLinker = LauncherLinker(getApplication().getApplicationContext())
        }

        mLauncherLinker?.initPririraSDK("YOUR_PRIRIRA_SID", Global.PRIRIRA_ACCESS_SERVER)

        processOnNewToken(token)
    }

}

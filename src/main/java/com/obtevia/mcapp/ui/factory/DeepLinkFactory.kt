/*
 * Turns incoming intents into a URL string that is handed to a caller's callback, from three
 * sources: an Airbridge deep link, a Firebase dynamic link, or push extras. Each method is
 * independent and reports by invoking the callback, with an empty string meaning there is nothing
 * to open. The Airbridge path rewrites app-scheme and short-host links onto Global.DOMAIN_URL. The
 * push path also writes Global.CAMPAIN_ID and confirms the push as read. The class holds no state
 * beyond two constant strings.
 */
package com.obtevia.mcapp.ui.factory

import android.app.Activity
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeCallback
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.util.Log
import push.lib.PushServiceManager

class DeepLinkFactory {

    private val TAG = "DeepLinkFactory"
    /**
     * Query parameter name and path segment read and stripped by firebaseDeepLink.
     */
    private val firebaseLinkString = "dlink"

    /**
     * Every Airbridge outcome reaches the callback; failures and the skipped hosts pass an empty
     * string.
     */
    fun airbridgeDeeplink(activity: Activity, intent: Intent, callback: (url: String) -> Unit) {
        Log.i(TAG, "airbridgeDeeplink: intent.data:${intent.data}")
        Airbridge.getDeeplink(intent, object : AirbridgeCallback<Uri> {

            override fun onFailure(throwable: Throwable) {
                Log.e(TAG, "airbridgeDeeplink: onFailure throwable:${throwable.message}")
                callback.invoke("")
            }

            override fun onSuccess(result: Uri) {
                Log.i(TAG, "airbridgeDeeplink: onSuccess: result:" + result)
                if (result.host.equals("kakaolink")) {
                    Log.e(TAG, "airbridgeDeeplink: kakaolink SKIP !!!")
                    callback.invoke("")
                } else if (result.host.equals("links.acme.example")) {
                    Log.e(TAG, "airbridgeDeeplink: firebase SKIP !!!")
                    callback.invoke("")
                } else {
                    // Links whose string starts with the braze-style scheme only get that scheme
                    // swapped for https and skip the domain rewriting below.
                    var deeplink = result.toString()
                    if (deeplink.startsWith("acmeappbraze")) {
                        deeplink = deeplink.replace("acmeappbraze", "https")
                        callback.invoke(deeplink)
                    } else {
                        Log.i(TAG, "deeplink:$deeplink")
                        if (deeplink.startsWith("acmeapp://")) {
                            deeplink = if (result.host.equals("goPage")) {
                                // goPage links carry the target URL as their query
                                deeplink.replace("acmeapp://goPage?", "")
                            } else {
                                deeplink.replace("acmeapp://", "https://")
                            }
                        }

                        val uri = android.net.Uri.parse(deeplink)

                        if (uri.host != null && uri.host?.isNotEmpty() == true && uri.host?.contains(".") == false) {
                            deeplink = deeplink.replace("https://", Global.DOMAIN_URL + "/")
                        } else if (uri.host.isNullOrEmpty()) {
                            deeplink = deeplink.replace("https://", Global.DOMAIN_URL + "/")
                        }
                        deeplink = deeplink.replace("https://track.acme.example", Global.DOMAIN_URL)
                        Log.i(TAG, "airbridgeDeeplink: requestUrl:$deeplink")
                        callback.invoke(deeplink)
                    }
                }
            }

            // onComplete also passes an empty string to the callback.
            override fun onComplete() {
                Log.i(TAG, "airbridgeDeeplink: onComplete")
                callback.invoke("")
            }
        })
    }

    /**
     * Listeners are bound to the activity, so they are not delivered once it stops.
     */
    fun firebaseDeepLink(activity: Activity, intent: Intent, callback: (url: String) -> Unit) {
        Log.i(TAG, "firebaseDeepLink: intent.data:${intent.data}")
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(activity) { pendingDynamicLinkData ->
            // Get dynamic link from the intent.
            if (pendingDynamicLinkData == null) {
                Log.e(TAG, "pendingDynamicLinkData:$pendingDynamicLinkData")
                callback.invoke("")
                return@addOnSuccessListener
            }

            val deepLink = pendingDynamicLinkData.link
            Log.i(TAG, "firebaseDeepLink: OnSuccessListener firebase deepLink: $deepLink")
            // A missing link or parameter throws at the !! operators; the throw on this line and
            // the parameter check below happen inside the try and end as an empty-string callback.
            val dlinkOpt = deepLink!!.getQueryParameter(firebaseLinkString)
            try {
                // The check passes when the parameter is a substring of "acme", including an empty
                // value; otherwise the callback is not invoked at all.
                if ("acme".contains(dlinkOpt!!)) {
                    val requestUrl = "${deepLink.scheme}://${deepLink.host}${
                        deepLink.path!!.replaceFirst(
                            "/${Regex(firebaseLinkString)}",
                            ""
                        )
                    }?${deepLink.query}"
                    Log.i(TAG, "firebaseDeepLink: requestUrl: $requestUrl")
                    callback.invoke(requestUrl)
                }
            } catch (e: Exception) {
                Log.e(TAG, "firebaseDeepLink: firebase deepLink error: ${e.message}")
                callback.invoke("")
            }
        }.addOnFailureListener(activity) { e ->
            Log.e(TAG, "firebaseDeepLink: getDynamicLink:onFailure: ${e.message}")
            callback.invoke("")
        }
    }

    /**
     * The URL callback runs before the read confirmation is sent, and an absent pURL extra is
     * reported as an empty string.
     */
    fun handlePushIntent(activity: Activity, intent: Intent, callback: (pushUrl: String) -> Unit) {
        val ext = intent.getStringExtra("EXT")
        Log.i(TAG, "handlePushIntent: intent.data:${intent.data}, ext:$ext")
        val campainId = intent.getStringExtra("campainId")
        // A push without a campaign id leaves the previous Global.CAMPAIN_ID in place.
        if (campainId != null) {
            Global.CAMPAIN_ID = campainId
        }
        Log.i(TAG, "handlePushIntent: intent: campainId:${campainId}")
        val pURL = intent.getStringExtra("pURL")
        Log.i(TAG, "handlePushIntent: intent: pURL:${pURL}")
        if (pURL != null) {
            callback.invoke(pURL)
        } else {
            callback.invoke("")
        }
        val json = intent.getStringExtra("JSON")
        Log.i(TAG, "handlePushIntent: intent: pURL:${pURL}")
        // The read confirmation is sent only when the push carried a JSON extra.
        if (json != null) {
            PushServiceManager.getInstance().pushMessageReadConfirm(activity, json)
        }
    }
}

/*
 * Sets up the app's process-wide SDKs once, when Android creates the Application, before any
 * activity starts. It configures Airbridge attribution from string resources, initialises Kakao
 * login, and wires Braze session and in-app message handling through an activity lifecycle
 * listener, so later screens can use these SDKs without setting them up.
 */
package com.obtevia.mcapp

import android.app.Application
import android.net.Uri

import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.OnDeferredDeeplinkReceiveListener

import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.support.BrazeLogger
import com.braze.ui.inappmessage.BrazeInAppMessageManager

import com.kakao.sdk.common.KakaoSdk
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.util.Log

class MainApplication : Application() {

    private val TAG = "MainApplication"


    private fun initKakao() {
        Log.i(TAG, "initKakao:")
        // The key comes from string resources rather than code, and KakaoSdk.init gets the
        // Application, so the SDK is tied to the process rather than to one activity.
        var kakaoAppKey = getString(R.string.kakao_app_key)
        KakaoSdk.init(this, kakaoAppKey)
    }

    //최초로 생성
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate:")

        val config: AirbridgeConfig =
            AirbridgeConfig.Builder(
                getString(R.string.airbirdge_builder_name),
                getString(R.string.airbridge_token_key)
            )
                .setOnDeferredDeeplinkReceiveListener(object : OnDeferredDeeplinkReceiveListener {
                    // The uri is not inspected, so every deferred deeplink is launched whatever
                    // its target.
                    override fun shouldLaunchReceivedDeferredDeeplink(uri: Uri): Boolean {
                        // 수신한 Deferred Deeplink를 항상 실행
                        return true
                    }
                })
                .setLogLevel(android.util.Log.DEBUG)
                .setUserInfoHashEnabled(false)
                .build()
        Airbridge.init(this, config)

        //카카오 로그인 Init
        initKakao()

        if(Global.DEBUG) {
            BrazeLogger.logLevel = -1
        }

        // Registering here, in onCreate, lets the listener see every activity created afterwards;
        // an activity created before registration would be missed.
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(true, true))

        BrazeInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(applicationContext)
    }

    //Low Memory
    override fun onLowMemory() {
        super.onLowMemory()
        Log.i(TAG, "onLowMemory:")
    }

    //종료
    override fun onTerminate() {
        super.onTerminate()
        Log.i(TAG, "onTerminate:")
    }
}

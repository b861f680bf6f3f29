// Stand-in for KakaoSdk of the Kakao sign-in SDK (com.kakao.sdk:v2-common, not served).
// It keeps the application context and app key; it talks to no server.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    lateinit var applicationContext: Context
        private set
    lateinit var appKey: String
        private set

    fun init(context: Context, appKey: String) {
        this.applicationContext = context.applicationContext
        this.appKey = appKey
    }
}

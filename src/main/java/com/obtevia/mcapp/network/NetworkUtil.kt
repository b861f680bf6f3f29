/*
 * Wraps five backend calls in callback-style methods. Each method builds a new RetrofitClient from
 * Global.DOMAIN_ADDRESS and Global.DOMAIN_URL, gets the RetrofitApi service, queues the request
 * asynchronously and reports the outcome through its callback. Every outcome ends in exactly one
 * callback invocation. A 2xx response passes the parsed body, while a transport failure or a
 * non-2xx status passes null, so callers cannot tell these cases apart. The class keeps no state
 * besides its log tag, so calls are independent and need no ordering.
 */
package com.obtevia.mcapp.network

import android.os.Build

import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.network.remote.RetrofitClient
import com.obtevia.mcapp.network.remote.RetrofitModel
import com.obtevia.mcapp.util.Log
import com.obtevia.mcapp.util.Utils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkUtil {
    private val TAG = "NetworkUtil"

    // 푸시 수신 동의 여부를 서버에 반영
    fun callAgreePush(token: String, eventPushYn: Boolean, custNo: String, callback: (RetrofitModel.AgreePush?) -> Unit) {
        Log.i(TAG, "callAgreePush: token: $token, eventPushYn: $eventPushYn, custNo: $custNo")
        // A new client, OkHttpClient and connection pool are built on every call, so connections
        // are not reused between these methods.
        RetrofitClient(Global.DOMAIN_ADDRESS, Global.DOMAIN_URL).getService()
            .agreePush(token, if (eventPushYn) "1" else "0", custNo).enqueue(object : Callback<RetrofitModel.AgreePush> {
                override fun onFailure(call: Call<RetrofitModel.AgreePush>, t: Throwable) {
                    Log.i(TAG, "agreePush: onFailure: t: ${t.message}")

                    callback(null)
                }

                override fun onResponse(call: Call<RetrofitModel.AgreePush>, response: Response<RetrofitModel.AgreePush>) {
                    // For an error status body() is null, so this logs "null" and the code line
                    // below carries the useful detail.
                    Log.i(TAG, "agreePush: onResponse: response.body: ${response.body()}")
                    // isSuccessful is true only for status codes 200 to 299, so a 404 or 500 takes
                    // the else branch.
                    if (response.isSuccessful) {
                        // Even on success the body can be null (Retrofit gives no body for 204 or
                        // 205), so callers must handle null on this path too.
                        callback(response.body())
                    } else {
                        Log.i(TAG, "agreePush: onResponse: response.code: ${response.code()}")

                        callback(null)
                    }
                }
            })
    }

    // 서버 버전 요청
    fun callGetServerVersion(osCd: String, callback: (RetrofitModel.GetServerVersion?) -> Unit) {
        Log.i(TAG, "callVersionCheck: osCd: $osCd")
        // Same pattern as callAgreePush: a fresh client per call, and null on failure or a non-2xx
        // status.
        RetrofitClient(Global.DOMAIN_ADDRESS, Global.DOMAIN_URL).getService()
            .getServerVersion(osCd).enqueue(object : Callback<RetrofitModel.GetServerVersion> {
                override fun onFailure(call: Call<RetrofitModel.GetServerVersion>, t: Throwable) {
                    Log.e(TAG, "getServerVersion: onFailure: t: ${t.message}")

                    callback(null)
                }

                override fun onResponse(call: Call<RetrofitModel.GetServerVersion>, response: Response<RetrofitModel.GetServerVersion>) {
                    Log.i(TAG, "getServerVersion: onResponse: response.body: ${response.body()}")
                    if (response.isSuccessful) {
                        callback(response.body())
                    } else {
                        Log.i(TAG, "getServerVersion: onResponse: response.code: ${response.code()}")

                        callback(null)
                    }
                }
            })
    }

    // 서버에 단말 정보와 push key 등록
    fun callInitDevice(token: String, appName: String, uuid: String, eventPushYn: Boolean, custNo: String, callback: (RetrofitModel.InitDevice?) -> Unit) {
        Log.i(TAG, "callInitDevice: token: $token, appName: $appName, uuid: $uuid, eventPushYn: $eventPushYn, custNo: $custNo")
        RetrofitClient(Global.DOMAIN_ADDRESS, Global.DOMAIN_URL).getService()
            .initDevice(token, "android", Build.VERSION.RELEASE, Utils().getDeviceName(), appName, uuid, if (eventPushYn) "1" else "0", custNo)
            .enqueue(object : Callback<RetrofitModel.InitDevice> {
                override fun onFailure(call: Call<RetrofitModel.InitDevice>, t: Throwable) {
                    Log.e(TAG, "initDevice: onFailure: t: ${t.message}")

                    callback(null)
                }

                override fun onResponse(call: Call<RetrofitModel.InitDevice>, response: Response<RetrofitModel.InitDevice>) {
                    Log.i(TAG, "initDevice: onResponse: response.body: ${response.body()}")
                    if (response.isSuccessful) {
                        callback(response.body())
                    } else {
                        Log.i(TAG, "initDevice: onResponse: response.code: ${response.code()}")

                        callback(null)
                    }
                }
            })
    }

    // 스플래시 화면 이미지 다운로드
    fun callSplashImage(imagePath: String, callback: (ResponseBody?) -> Unit) {
        Log.i(TAG, "callSplashImage:")
        RetrofitClient(Global.DOMAIN_ADDRESS, Global.DOMAIN_URL).getService()
            .getSplashImage(imagePath).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e(TAG, "callSplashImage: onFailure t: ${t.message}")

                    callback(null)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    Log.i(TAG, "callSplashImage: onResponse: response.body: ${response.body()}")
                    if (response.isSuccessful) {
                        // The body is streamed rather than buffered, so the callback owns it and
                        // must read and close it, or the connection stays held.
                        callback(response.body())
                    } else {
                        Log.i(TAG, "callSplashImage: onResponse: response.code: ${response.code()}")

                        callback(null)
                    }
                }
            })
    }

    // 스플래시 화면 이미지 경로 요청
    fun callSplashImagePath(callback: (RetrofitModel.SplashImage?) -> Unit) {
        Log.i(TAG, "callSplashImagePath:")
        RetrofitClient(Global.DOMAIN_ADDRESS, Global.DOMAIN_URL).getService()
            .getSplashImagePath("01", "05")
            .enqueue(object : Callback<RetrofitModel.SplashImage> {
                override fun onFailure(call: Call<RetrofitModel.SplashImage>, t: Throwable) {
                    Log.e(TAG, "getSplashImagePath: onFailure: t: ${t.message}")

                    callback(null)
                }

                override fun onResponse(call: Call<RetrofitModel.SplashImage>, response: Response<RetrofitModel.SplashImage>) {
                    Log.i(TAG, "getSplashImagePath: onResponse: response.body: ${response.body()}")
                    if (response.isSuccessful) {
                        callback(response.body())
                    } else {
                        Log.i(TAG, "getSplashImagePath: onResponse: response.code: ${response.code()}")

                        callback(null)
                    }
                }
            })
    }
}

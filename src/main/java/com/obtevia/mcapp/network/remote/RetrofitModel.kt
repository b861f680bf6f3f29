package com.obtevia.mcapp.network.remote

/**
 * Gson models of the shop API answers read by NetworkUtil and its callers. Every answer wraps its
 * payload in "resultData"; "status" is 200 on success.
 */
class RetrofitModel {
    data class ResultStatus(val status: Int)

    // POST /app/agree-push-cn
    data class AgreePush(val resultData: ResultStatus?)

    // GET /app/version
    data class ResultServerVersion(val status: Int, val appVersion: String, val appMinVersion: String)
    data class GetServerVersion(val resultData: ResultServerVersion)

    // POST /app/initdevice-cn
    data class InitDevice(val resultData: ResultStatus?)

    // GET /app/app-info: the splash images
    data class ResultSplashImage(val status: Int, val imgPath: String)
    data class SplashImage(val resultData: List<ResultSplashImage>)
}

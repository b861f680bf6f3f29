/*
 * Declares the backend endpoints that RetrofitClient.getService turns into a working service. Push
 * consent and device registration are form-encoded POSTs. Version and app info are GETs with query
 * parameters. The splash image download is a streaming GET whose full target comes from the
 * caller. Each method returns an unstarted Call that the caller must enqueue or execute.
 */
package com.obtevia.mcapp.network.remote

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrofitApi {
    // 푸시 수신 동의 여부를 서버에 반영
    @FormUrlEncoded
    @POST("/app/agree-push-cn")
    fun agreePush(
        @Field("deviceToken") deviceToken : String?,
        @Field("eventPushYn") eventPushYn : String?,
        @Field("custNo") custNo : String?
    ) : Call<RetrofitModel.AgreePush>

    // 서버 버전 요청
    @Headers("Content-Type: application/json")
    @GET("/app/version")
    fun getServerVersion(
        @Query("osCd") osCd : String?
    ) : Call<RetrofitModel.GetServerVersion>

    // 서버에 단말 정보와 push key 등록
    @FormUrlEncoded
    @POST("/app/initdevice-cn")
    fun initDevice(
        @Field("deviceToken") deviceToken: String?,
        @Field("deviceType") deviceType : String?,
        @Field("deviceOs") deviceOs : String?,
        @Field("deviceModel") deviceModel : String?,
        @Field("appName") appName : String?,
        @Field("uuid") uuid : String?,
        @Field("eventPushYn") eventPushYn : String?,
        @Field("custNo") custNo : String?
    ) : Call<RetrofitModel.InitDevice>

    // 스플래시 화면 이미지 다운로드
    @Streaming
    @GET
    fun getSplashImage(
        @Url url : String?
    ) : Call<ResponseBody>

    // 스플래시 화면 이미지 경로 요청
    @GET("/app/app-info")
    fun getSplashImagePath(
        @Query("osCd") osCd : String?,
        @Query("deviceCd") deviceCd : String?
    ) : Call<RetrofitModel.SplashImage>
}

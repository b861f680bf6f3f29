/*
 * Declares the app's Retrofit HTTP calls for menu info, login state, logout, version checks, push
 * consent, device registration and splash images. Each method returns a Call that the caller
 * executes or enqueues.
 */
package com.obtevia.mcapp.Api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiList {

    @GET("/app/selectTapInfo")
    Call<AppMenuInfoResponse> getAppMenuInfo();

    @GET("/app/logincheck")
    Call<LoginStatus> getLoginStatus();

    @POST("/app/logout")
    Call<LogoutResponse> logout();

    @GET()
    @Streaming
    Call<ResponseBody> getSplashImage(@Url() String url);

    /**
     * The fixed os=android query is combined with the appVersion and appHash query values.
     */
    @GET("/app/mapp/version?os=android")
    Call<String> getLatestVersion(@Query("appVersion") int appVersion, @Query("appHash") String appHash);

    @FormUrlEncoded
    @POST("/app/agree-push")
    Call<AgreePushResponse> agreePush(
            @Field("deviceToken") String deviceToken ,
            @Field("pushYn") String pushYn
    );

    @GET("/app/appsplashimg")
    Call<SplashImagePathResponse> getSplashImagePath(
            @Query("deviceType") String deviceType
    );

    /**
     * FormUrlEncoded sends these seven fields as a form-encoded POST body.
     */
    @FormUrlEncoded
    @POST("/app/initdevice")
    Call<InitDeviceResponse> initDevice(
            @Field("deviceToken") String deviceToken,
            @Field("deviceType") String deviceType,
            @Field("deviceOs") String deviceOs,
            @Field("deviceModel") String deviceModel,
            @Field("appName") String appName,
            @Field("uuid") String uuid,
            @Field("pushYn") String pushYn
    );


}

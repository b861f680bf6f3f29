/*
 * Builds a Retrofit RetrofitApi service bound to a base URL. Connections are restricted to a fixed
 * set of hostnames. getService creates a new Gson instance, OkHttpClient and connection pool on
 * every call, so nothing is shared between services. The HostnameVerifier accepts a host only if
 * it is on the allow-list and also passes the platform's default certificate check.
 */
package com.obtevia.mcapp.network.remote

import com.google.gson.GsonBuilder
import com.obtevia.mcapp.util.Log

import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * domain is used only for the hostname allow-list, and baseUrl only as Retrofit's base, so the two
 * must name the same host for API calls to pass verification.
 */
class RetrofitClient(private val domain: String, private val baseUrl: String) {
    private val TAG = "RetrofitClient"

    // hostnameVerifier
    private val commonHostnameVerifier = HostnameVerifier { hostname, session ->
        Log.i(TAG, "commonHostnameVerifier:")
        // Matching is exact apart from case, with no wildcard or subdomain match, so "API.Domain"
        // passes when domain is "api.domain", but "x.api.domain" fails.
        val isAllowedHost = (hostname.equals(domain, ignoreCase = true)
                || hostname.equals("api.crashlytics.com", ignoreCase = true)
                || hostname.equals("settings.crashlytics.com", ignoreCase = true)
                || hostname.equals("dev-img.store.example", ignoreCase = true)
                || hostname.equals("img.store.example", ignoreCase = true)
                || hostname.equals("www.store.example", ignoreCase = true))
        // 허용된 호스트라도 인증서가 해당 호스트명과 일치해야 함
        return@HostnameVerifier isAllowedHost && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    // OkHttpClient Builder
    private fun getOkHttpClient(): OkHttpClient {
        Log.i(TAG, "getOkHttpClient:")
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        // Keeps at most 5 idle connections, each evicted after 1 second idle.
        val connectionPool = ConnectionPool(5, 1, TimeUnit.SECONDS)
        // Every request and response body is logged at BODY level. Timeouts are 3 minutes each.
        // With retries disabled, a failed connection goes straight to onFailure.
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectionPool(connectionPool)
            .hostnameVerifier(commonHostnameVerifier)
            .connectTimeout(3, TimeUnit.MINUTES) // connect timeout
            .followRedirects(true)
            .readTimeout(3, TimeUnit.MINUTES) // socket timeout
            .retryOnConnectionFailure(false)
            .writeTimeout(3, TimeUnit.MINUTES)
            .build()
    }

    // retrofit service
    fun getService(): RetrofitApi {
        Log.i(TAG, "getService:")

        // A lenient Gson accepts slightly malformed JSON instead of failing the parse.
        val gson = GsonBuilder().setLenient().create()
        return Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(RetrofitApi::class.java)
    }
}

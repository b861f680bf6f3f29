package com.obtevia.mcapp.Api;

import android.content.Context;

import com.obtevia.mcapp.common.Global;
import com.obtevia.mcapp.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Account calls of the old screens over ApiList, against the shop server (Global.DOMAIN_URL). A call
 * that fails or is refused still answers, with an empty model (status / logoutYn 0).
 */
public class AccountApi {

    private static ApiList api() {
        return new Retrofit.Builder().baseUrl(Global.INSTANCE.getDOMAIN_URL() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiList.class);
    }

    public static void agreePush(String token, boolean agree, ApiCallback callback) {
        answer(api().agreePush(token, agree ? "Y" : "N"), new AgreePushResponse(), callback);
    }

    public static void logout(ApiCallback callback) {
        answer(api().logout(), new LogoutResponse(), callback);
    }

    public static String getCurrentVersion(Context context) {
        return new Utils().getVersionName(context);
    }

    /** Compares dotted versions part by part as numbers: below 0 when a is older, 0 when equal. */
    public static int compareVersion(String a, String b) {
        String[] pa = String.valueOf(a).split("\\."), pb = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Integer.compare(part(pa, i), part(pb, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static <T> void answer(Call<T> call, final T empty, final ApiCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.callback(response.isSuccessful() && response.body() != null ? response.body() : empty);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.callback(empty);
            }
        });
    }
}

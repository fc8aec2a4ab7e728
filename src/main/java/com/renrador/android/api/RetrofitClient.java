package com.renrador.android.api;

import android.content.Context;

import com.renrador.android.json.GsonSingleton;
import com.renrador.android.utils.Prefs;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for the second server, the `?module=` API at Prefs.getIp2() + "/". Replies typed String
 * come raw (scalars converter first), the rest through Gson. Rebuilt whenever the address changed.
 */
public class RetrofitClient {
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized void initClient(Context context) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (okHttpClient == null) {
            initClient(null);
        }
        String url = baseUrl(Prefs.getIp2());
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonSingleton.getGsonInstance()))
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }

    /**
     * address + "/". An address typed without a scheme gets "http://"; one that still is no URL
     * gives the default address, so the call fails as a request instead of crashing here.
     */
    static String baseUrl(String address, String fallback) {
        String url = address == null ? "" : address.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        url = url + "/";
        return HttpUrl.parse(url) != null ? url : fallback + "/";
    }

    private static String baseUrl(String address) {
        return baseUrl(address, Prefs.DEFAULT_IP2);
    }
}

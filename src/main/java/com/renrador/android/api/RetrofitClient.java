/*
 * Builds and caches the Retrofit instance for the second server. getClient creates the shared
 * OkHttpClient on first use, then reuses the cached Retrofit until the address from Prefs.getIp2
 * changes, when it builds a new one over the same client. RetrofitCustomClient borrows build, so
 * both servers get the same converters and callback executor. Every method that touches the cached
 * fields is synchronized on the class.
 */
package com.renrador.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrador.android.json.GsonSingleton;
import com.renrador.android.utils.Prefs;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for the second server, the `?module=` API at Prefs.getIp2() + "/". Replies typed String
 * come raw (scalars converter first), the rest through Gson. Rebuilt whenever the address changed; calls back on the main thread.
 */
public class RetrofitClient {
    /**
     * Shared by every Retrofit this class builds; replaced only by initClient.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Cached instance and the base URL it was built for; getClient compares baseUrl with the
     * current address to decide whether to rebuild.
     */
    private static Retrofit retrofit;
    private static String baseUrl;

    /** Calls back on the main thread, as Retrofit does on a device. */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static synchronized void initClient(Context context) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Dropping the cached Retrofit makes the next getClient rebuild it over the new client,
        // even when the address is unchanged.
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (okHttpClient == null) {
            initClient(null);
        }
        // Retrofit needs a base URL ending in "/", so one is appended before comparing, keeping
        // stored and new values in the same form.
        String url = Prefs.getIp2() + "/";
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = build(url, okHttpClient);
            baseUrl = url;
        }
        return retrofit;
    }

    /** Replies typed String come raw (scalars first), the rest through Gson; callbacks on the main thread. */
    static Retrofit build(String url, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonSingleton.getGsonInstance()))
                .build();
    }
}

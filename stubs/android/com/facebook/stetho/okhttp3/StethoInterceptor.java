package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stand-in for Stetho's OkHttp network interceptor: there is no inspector to report to, so it
 * passes each request on unchanged and returns the response as it comes.
 */
public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only passes each call through; the real Stetho interceptor also reports it to its
        // inspector.
        return chain.proceed(chain.request());
    }
}

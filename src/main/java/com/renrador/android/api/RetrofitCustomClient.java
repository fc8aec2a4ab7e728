/*
 * Builds and caches the Retrofit instance for the first server the same way RetrofitClient does
 * for the second, except that its OkHttpClient carries TokenInterceptor. The interceptor reads the
 * token on every request, so a token stored after /signup is used by the next call without
 * rebuilding anything. Building goes through RetrofitClient.build, so converters and callback
 * thread match the second server.
 */
package com.renrador.android.api;

import android.content.Context;

import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.UnauthorisedException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Retrofit for the first server (/signup, /positions) at Prefs.getIp1() + "/". Each request carries
 * the stored /signup token in the header "token"; a refusal (HTTP 401) becomes an
 * UnauthorisedException in the call's onFailure. Rebuilt whenever the address changed.
 */
public class RetrofitCustomClient {
    /**
     * Name of the request header the interceptor sets.
     */
    public static final String TOKEN_HEADER = "token";

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized void initClient(Context context) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .build();
        // Dropping the cached Retrofit makes the next getClient rebuild it over the new client.
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (okHttpClient == null) {
            initClient(null);
        }
        String url = Prefs.getIp1() + "/";
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = RetrofitClient.build(url, okHttpClient);
            baseUrl = url;
        }
        return retrofit;
    }

    private static class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read per request rather than when the client is built, so a new or cleared token
            // takes effect at once; a null or empty token sends the request with no header.
            String token = Prefs.getToken();
            if (token != null && !token.isEmpty()) {
                request = request.newBuilder().header(TOKEN_HEADER, token).build();
            }
            Response response = chain.proceed(request);
            // Only a 401 is looked at; every other status goes back to the caller untouched.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String path = request.url().encodedPath();
                // A refused /signup is a wrong login, whose reply body the caller reads.
                if (!path.endsWith("/signup")) {
                    // Closed before throwing because no caller will ever get this response, and
                    // OkHttp needs its body released.
                    response.close();
                    throw new UnauthorisedException("Token refused: " + path);
                }
            }
            return response;
        }
    }
}

package com.dravemex.exhibitor.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client. The base URL comes from the system property "exhibitor.api.url"
 * (tests point it at the fake server); only its scheme, host and port matter, as every
 * ApiService path is absolute.
 */
public class ApiClient {

    public static final String DEFAULT_BASE_URL = "https://app.event-portal.example";

    private static Retrofit sRetrofit;
    private static String sBaseUrl;

    /**
     * Callbacks run on the main thread, as on a device (off a device Retrofit would call back on
     * OkHttp's thread).
     */
    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * The client is rebuilt only when the base URL setting has changed.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = getBaseUrl();
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD_EXECUTOR)
                    .build();
            sBaseUrl = baseUrl;
        }
        return sRetrofit;
    }

    /**
     * The base URL setting, always ending with "/".
     */
    public static String getBaseUrl() {
        String url = System.getProperty("exhibitor.api.url", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }
}

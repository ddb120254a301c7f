package com.ralnodex.railapps.network.dbapi;

import android.content.Context;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Holds one shared Retrofit and one OkHttpClient for the whole process. Both are created on first use
 * and then reused.
 */
public class DbApiClient {
    public static final String BASE_URL = "https://dbinfo.example/";
    public static Retrofit retrofit = null;
    public static OkHttpClient okHttpClient;

    /**
     * Once retrofit is set, later calls return it unchanged, even if initOkHttp has since replaced
     * okHttpClient.
     */
    public static Retrofit getClient(Context context) {
        // Must run before the builder below, which is handed okHttpClient.
        if (okHttpClient == null)
            initOkHttp(context);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("dbapi_url", BASE_URL));
            builder.client(okHttpClient);
            // register the call adapter factory
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // register the converter factory
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }

        return retrofit;
    }

    /**
     * A new Retrofit on the shared OkHttpClient for the base URL held in the given setting (the
     * other services' clients; not cached, so a changed setting takes effect).
     */
    public static Retrofit newRetrofit(Context context, String urlSetting, String defaultUrl) {
        if (okHttpClient == null)
            initOkHttp(context);
        return new Retrofit.Builder()
                .baseUrl(androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(urlSetting, defaultUrl))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static void initOkHttp(Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level writes full request and response headers and bodies to the log.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(httpLoggingInterceptor);

        // Added after the logger, so the logged request does not show these two headers. addHeader
        // appends, so a header the caller already set is sent twice.
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .build();

            return chain.proceed(request);
        });
        okHttpClient = httpClient.build();
    }
}

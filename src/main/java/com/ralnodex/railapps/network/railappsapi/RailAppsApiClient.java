package com.ralnodex.railapps.network.railappsapi;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.ralnodex.railapps.network.dbapi.DbApiClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the live-location server, on DbApiClient's OkHttpClient. The base URL comes from the
 * "railappsapi_url" setting.
 */
public class RailAppsApiClient {
    public static final String BASE_URL = "https://railapps.example/";

    public static Retrofit getClient(Context context) {
        if (DbApiClient.okHttpClient == null)
            DbApiClient.initOkHttp(context);
        return new Retrofit.Builder()
                .baseUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("railappsapi_url", BASE_URL))
                .client(DbApiClient.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

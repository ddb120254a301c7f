/*
 * Each getClient call hands the setting key "railappsapi_url" and BASE_URL to
 * DbApiClient.newRetrofit, so the returned Retrofit is built there and not in this class.
 */
package com.ralnodex.railapps.network.railappsapi;

import android.content.Context;

import com.ralnodex.railapps.network.dbapi.DbApiClient;

import retrofit2.Retrofit;

/**
 * Retrofit for the live-location server, on DbApiClient's OkHttpClient. The base URL comes from the
 * "railappsapi_url" setting.
 */
public class RailAppsApiClient {
    public static final String BASE_URL = "https://railapps.example/";

    public static Retrofit getClient(Context context) {
        return DbApiClient.newRetrofit(context, "railappsapi_url", BASE_URL);
    }
}

/*
 * Each getClient call hands the setting key "indapi_url" and BASE_URL to DbApiClient.newRetrofit,
 * so the returned Retrofit is built there, not here.
 */
package com.ralnodex.railapps.network.indapi;

import android.content.Context;

import com.ralnodex.railapps.network.dbapi.DbApiClient;

import retrofit2.Retrofit;

/**
 * Retrofit for the IndApi live-station server, on DbApiClient's OkHttpClient. The base URL comes from
 * the "indapi_url" setting.
 */
public class IndApiApiClient {
    public static final String BASE_URL = "https://indapi.example/";

    public static Retrofit getClient(Context context) {
        return DbApiClient.newRetrofit(context, "indapi_url", BASE_URL);
    }
}

/*
 * Retrofit declarations for two GET calls whose inputs are all path segments, each returning an
 * RxJava Maybe of a Gson-parsed model.
 */
package com.ralnodex.railapps.network.indapi;

import com.ralnodex.railapps.network.indapi.model.IndApiLiveStationResponse;
import com.ralnodex.railapps.network.indapi.model.IndApiMelbeTor;

import io.reactivex.Maybe;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IndApiApiService {
    @GET("v2/LiveStation/apikey/{apikey}/StationCode/{stationcode}/hours/{hours}/")
    Maybe<IndApiLiveStationResponse> getLiveStation(
            @Path("apikey") String apiKey,
            @Path("stationcode") String stationcode,
            @Path("hours") String hours);

    // 運行情報
    @GET("v2/livetrainstatus/apikey/{apikey}/trainnumber/{trainnumber}/date/{date}/")
    Maybe<IndApiMelbeTor> getMelbeTor(
            @Path("apikey") String apiKey,
            @Path("trainnumber") String trainNumber,
            @Path("date") String date);

}

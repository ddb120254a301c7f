/*
 * Declares one Retrofit GET endpoint that puts the train number, station code, date and key into
 * URL path segments and returns the decoded RApiMelbeTor body through a Maybe.
 */
package com.ralnodex.railapps.network.railwayapi;

import com.ralnodex.railapps.network.railwayapi.model.RApiMelbeTor;

import io.reactivex.Maybe;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RApiApiService {

    @GET("train/{train}/station/{station}/date/{date}/apikey/{apikey}/")
    Maybe<RApiMelbeTor> getMelbeTor(@Path("train") String trainNo,
                                    @Path("station") String stationCode,
                                    @Path("date") String date,
                                    @Path("apikey") String apiKey);
}

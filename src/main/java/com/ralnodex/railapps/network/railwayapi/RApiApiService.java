package com.ralnodex.railapps.network.railwayapi;

import com.ralnodex.railapps.network.railwayapi.model.RApiMelbeTor;

import io.reactivex.Maybe;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RApiApiService {

    @GET("train/{train}/station/{station}/date/{date}/apikey/{apikey}/")
    Maybe<RApiMelbeTor> getMelbeTor(@Path("train") String m_trainNo,
                                    @Path("station") String m_stationCode,
                                    @Path("date") String m_date,
                                    @Path("apikey") String m_apikey);
}

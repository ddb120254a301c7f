package com.ralnodex.railapps.network.indapi;

import com.ralnodex.railapps.network.indapi.model.IndApiLiveStationResponse;
import com.ralnodex.railapps.network.indapi.model.IndApiMelbeTor;

import g.b.c_2;

import k.j0.e_2;
import k.j0.p;

public interface IndApiApiService {
    /**
     * hours, like the key and station code, is a String, so the caller decides its formatting.
     */
    @e_2("v2/LiveStation/apikey/{apikey}/StationCode/{stationcode}/hours/{hours}/")
    c_2<IndApiLiveStationResponse> getLiveStation(
            @p("apikey") String apiKey,
            @p("stationcode") String stationcode,
            @p("hours") String hours);

    // 運行情報
    @e_2("v2/livetrainstatus/apikey/{apikey}/trainnumber/{trainnumber}/date/{date}/")
    c_2<IndApiMelbeTor> getMelbeTor(
            @p("apikey") String apiKey,
            @p("trainnumber") String trainNumber,
            @p("date") String date);

}

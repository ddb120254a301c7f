package com.ralnodex.railapps.network.railwayapi;

import com.ralnodex.railapps.network.railwayapi.model.RApiMelbeTor;

import g.b.c_2;

import k.j0.Path;
import k.j0.e_2;

public interface RApiApiService {

    @e_2("train/{train}/station/{station}/date/{date}/apikey/{apikey}/")
    c_2<RApiMelbeTor> getMelbeTor(@Path("train") String m_trainNo,
                                    @Path("station") String m_stationCode,
                                    @Path("date") String m_date,
                                    @Path("apikey") String m_apikey);
}

package com.ralnodex.railapps.network.dbapi;

import com.ralnodex.railapps.network.dbapi.model.DbServerResponse;

import g.b.c_2;

import k.j0.e_2;
import k.j0.q;

public interface DbApiService {

    /**
     * All four values are passed as Strings. The versions are not parsed or compared here.
     */
    @e_2("getDatabaseInfo.ws")
    c_2<DbServerResponse> checkIfDbUpdateAvailble(
            @q("localappver") String localappVersion,
            @q("localdbver") String localDbVersion,
            @q("pbapisign") String apiSign,
            @q("app") String appId);
}

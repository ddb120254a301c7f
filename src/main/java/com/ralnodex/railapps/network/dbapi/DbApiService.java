/*
 * Retrofit declaration of the single update-check call; Retrofit generates the implementation.
 */
package com.ralnodex.railapps.network.dbapi;

import com.ralnodex.railapps.network.dbapi.model.DbServerResponse;

import io.reactivex.Maybe;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DbApiService {

    /**
     * The four arguments become query parameters of getDatabaseInfo.ws, and the Maybe emits at
     * most one parsed DbServerResponse.
     */
    @GET("getDatabaseInfo.ws")
    Maybe<DbServerResponse> checkIfDbUpdateAvailble(
            @Query("localappver") String localappVersion,
            @Query("localdbver") String localDbVersion,
            @Query("pbapisign") String apiSign,
            @Query("app") String appId);
}

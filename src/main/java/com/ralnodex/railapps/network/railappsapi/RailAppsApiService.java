/*
 * Declares the Retrofit calls to the live location server: a POST that uploads a user's position
 * report and a GET that reads one train's location, each returning an RxJava Single that emits one
 * parsed response or an error.
 */
package com.ralnodex.railapps.network.railappsapi;

import com.ralnodex.railapps.network.railappsapi.model.RAppsTrainLocation;
import com.ralnodex.railapps.network.railappsapi.model.RailAppsSendLocationResponse;
import com.ralnodex.railapps.network.railappsapi.model.RailAppsUserLocation;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * RailApps Live train location retrofit api service
 */

public interface RailAppsApiService {

    /**
     * The key is sent as a query parameter and the report object as the request body.
     */
    @POST("userlocation2")
    Single<RailAppsSendLocationResponse> sendLocation_v2(@Query("key") String apiKey, @Body RailAppsUserLocation userLocation);

    @GET("trainlocation/1/{trainnumber}/{date}/{timestamp}")
    Single<RAppsTrainLocation> getMelbeTor(@Path("trainnumber")String trainnumber,
                                            @Path("date")String date,
                                            @Path("timestamp")String timestamp,
                                            @Query("key") String apiKey);
}

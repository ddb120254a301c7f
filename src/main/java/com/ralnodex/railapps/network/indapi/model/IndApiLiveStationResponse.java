package com.ralnodex.railapps.network.indapi.model;

import e.b.e.b0.b;

import java.util.List;

/**
 * ResponseCode, Message and Status are plain Strings, not numbers or enums.
 */
public class IndApiLiveStationResponse {

    @b("ResponseCode")
    public String responseCode;
    @b("Message")
    public String message;
    @b("Status")
    public String status;
    /**
     * Starts as null, not an empty list. Check for null before iterating.
     */
    @b("Trains")
    public List<IndApiTrainForLiveStation> trains = null;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<IndApiTrainForLiveStation> getTrains() {
        return trains;
    }

    public void setTrains(List<IndApiTrainForLiveStation> trains) {
        this.trains = trains;
    }
}

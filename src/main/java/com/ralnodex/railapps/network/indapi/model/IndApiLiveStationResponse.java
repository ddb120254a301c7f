/*
 * Gson model for the getLiveStation reply: status fields plus the list of trains, each an
 * IndApiTrainForLiveStation.
 */
package com.ralnodex.railapps.network.indapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndApiLiveStationResponse {

    @SerializedName("ResponseCode")
    public String responseCode;
    @SerializedName("Message")
    public String message;
    @SerializedName("Status")
    public String status;
    /**
     * The explicit null is the default anyway: with no "Trains" key in the reply the list stays
     * null rather than empty, so callers must check before iterating; entries keep the array's
     * order.
     */
    @SerializedName("Trains")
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

/*
 * Plain Gson model for the train endpoint's response: each field is bound to one JSON key by
 * SerializedName, and the getters and setters only read and write those public fields.
 */
package com.ralnodex.railapps.network.railwayapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RApiMelbeTor {

    @SerializedName("debit")
    public Integer debit;
    @SerializedName("position")
    public String position;
    @SerializedName("response_code")
    public Integer responseCode;
    @SerializedName("train")
    public RApiTrain train;
    @SerializedName("route")
    public List<RApiRoute> route = null;

    public Integer getDebit() {
        return debit;
    }

    public String getPosition() {
        return position;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public List<RApiRoute> getRoute() {
        return route;
    }

    public RApiTrain getTrain() {
        return train;
    }

    public void setDebit(Integer debit) {
        this.debit = debit;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setRoute(List<RApiRoute> route) {
        this.route = route;
    }

    public void setTrain(RApiTrain train) {
        this.train = train;
    }
}

/*
 * Gson model for the getMelbeTor reply, combining the train's identifiers and status with one
 * current-station object and the ordered list of route stops.
 */
package com.ralnodex.railapps.network.indapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndApiMelbeTor {

    /**
     * CurrentStation is parsed into IndApiCurrentStation, while each TrainRoute entry becomes an
     * IndApiRoute; the two types carry the same keys but are not interchangeable.
     */
    @SerializedName("CurrentStation")
    public IndApiCurrentStation currentStation;
    @SerializedName("StartDate")
    public String startDate;
    /**
     * ResponseCode and Message are plain strings that nothing here checks, so a failed reply still
     * parses into this object with whatever fields it has.
     */
    @SerializedName("ResponseCode")
    public String responseCode;
    @SerializedName("Message")
    public String message;
    @SerializedName("TrainNumber")
    public String trainNumber;
    /**
     * Stays null, not empty, when the reply omits TrainRoute; entries keep the order of the JSON
     * array.
     */
    @SerializedName("TrainRoute")
    public List<IndApiRoute> trainRoute = null;

    public IndApiCurrentStation getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(IndApiCurrentStation currentStation) {
        this.currentStation = currentStation;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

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

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public List<IndApiRoute> getTrainRoute() {
        return trainRoute;
    }

    public void setTrainRoute(List<IndApiRoute> trainRoute) {
        this.trainRoute = trainRoute;
    }
}

/*
 * Top-level body returned by getMelbeTor and mapped by Gson. It bundles the train's current
 * station, an estimated location holding its own station block, the next station and the full
 * route as a list. Alongside these it keeps the response code, message, start date, train number
 * and last update time as raw Strings. The two CurrentStation keys at different depths map to
 * different types. Nothing here interprets ResponseCode, so callers decide from it and Message
 * whether the other fields are usable.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * RailApps Live train location response model
 */

public class RAppsTrainLocation {

	@SerializedName("CurrentStation")
	public RAppsCurrentStn currentStation;

	@SerializedName("EstimatedLocation")
	public RAppsEstimatedLocation estimatedLocation;

	@SerializedName("LastUpdatedTime")
	public String lastUpdatedTime;

	@SerializedName("Message")
	public String message;

	@SerializedName("NextStation")
	public RAppsNextStn nextStation;

	@SerializedName("ResponseCode")
	public String responseCode;

	@SerializedName("StartDate")
	public String startDate;

	@SerializedName("TrainNumber")
	public String trainNumber;

	/**
	 * Stays null when the response has no TrainRoute key, so check it before iterating; the getter
	 * and setter hand out the same list object, not a copy.
	 */
	@SerializedName("TrainRoute")
	public List<RAppsTrainRoute> trainRoute = null;

	public RAppsCurrentStn getCurrentStation(){
		return currentStation;
	}

	public RAppsEstimatedLocation getEstimatedLocation(){
		return estimatedLocation;
	}

	public String getLastUpdatedTime(){
		return lastUpdatedTime;
	}

	public String getMessage(){
		return message;
	}

	public RAppsNextStn getNextStation(){
		return nextStation;
	}

	public String getResponseCode(){
		return responseCode;
	}

	public String getStartDate(){
		return startDate;
	}

	public String getTrainNumber(){
		return trainNumber;
	}

	public List<RAppsTrainRoute> getTrainRoute(){
		return trainRoute;
	}

    public void setCurrentStation(RAppsCurrentStn currentStation) {
        this.currentStation = currentStation;
    }

    public void setEstimatedLocation(RAppsEstimatedLocation estimatedLocation) {
        this.estimatedLocation = estimatedLocation;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextStation(RAppsNextStn nextStation) {
        this.nextStation = nextStation;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setTrainRoute(List<RAppsTrainRoute> trainRoute) {
        this.trainRoute = trainRoute;
    }
}

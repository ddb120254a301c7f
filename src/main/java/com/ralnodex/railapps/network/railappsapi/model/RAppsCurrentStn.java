/*
 * Holds the current-station block of a live train location response, filled by Gson from the keys
 * named in each @SerializedName. Every value stays the raw String the server sent, so times and
 * delays are not parsed or checked here, and a key missing from the JSON leaves its field null.
 * Its fields match RAppsTrainRoute one for one, while the estimated-location variant drops the
 * actual and delay values.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * RailApps Live train location CurrentStation response model
 */
public class RAppsCurrentStn{

	/**
	 * The public fields and the getters and setters reach the same state, so a direct field write
	 * is seen by every getter.
	 */
	@SerializedName("ActualArrival")
	public String actualArrival;

	@SerializedName("ActualDeparture")
	public String actualDeparture;

	@SerializedName("Day")
	public String day;

	/**
	 * Delays are kept as text, so callers convert them before doing arithmetic and must allow for
	 * null.
	 */
	@SerializedName("DelayInArrival")
	public String delayInArrival;

	@SerializedName("DelayInDeparture")
	public String delayInDeparture;

	@SerializedName("ScheduleArrival")
	public String scheduleArrival;

	@SerializedName("ScheduleDeparture")
	public String scheduleDeparture;

	/**
	 * The serial number is text, so string order differs from numeric order: "10" sorts before
	 * "9".
	 */
	@SerializedName("SerialNo")
	public String serialNo;

	@SerializedName("StationCode")
	public String stationCode;

	@SerializedName("StationName")
	public String stationName;

	public String getActualArrival(){
		return actualArrival;
	}

	public String getActualDeparture(){
		return actualDeparture;
	}

	public String getDay(){
		return day;
	}

	public String getDelayInArrival(){
		return delayInArrival;
	}

	public String getDelayInDeparture(){
		return delayInDeparture;
	}

	public String getScheduleArrival(){
		return scheduleArrival;
	}

	public String getScheduleDeparture(){
		return scheduleDeparture;
	}

	public String getSerialNo(){
		return serialNo;
	}

	public String getStationCode(){
		return stationCode;
	}

	public String getStationName(){
		return stationName;
	}

    public void setActualArrival(String actualArrival) {
        this.actualArrival = actualArrival;
    }

    public void setActualDeparture(String actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDelayInArrival(String delayInArrival) {
        this.delayInArrival = delayInArrival;
    }

    public void setDelayInDeparture(String delayInDeparture) {
        this.delayInDeparture = delayInDeparture;
    }

    public void setScheduleArrival(String scheduleArrival) {
        this.scheduleArrival = scheduleArrival;
    }

    public void setScheduleDeparture(String scheduleDeparture) {
        this.scheduleDeparture = scheduleDeparture;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}

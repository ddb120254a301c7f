/*
 * Describes one stop in the TrainRoute list of a train location response, mapped by Gson. It holds
 * scheduled and actual times, delays, day, serial number and station identity as raw Strings. It
 * mirrors RAppsCurrentStn field for field, so the current station can be matched to its route
 * entry by station code or serial number. Keys absent for a stop leave those fields null.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

public class RAppsTrainRoute {

	/**
	 * Null when the stop's JSON has no ActualArrival key, whatever the scheduled value holds.
	 */
	@SerializedName("ActualArrival")
	public String actualArrival;

	@SerializedName("ActualDeparture")
	public String actualDeparture;

	/**
	 * Day is kept as text, and no date arithmetic happens here.
	 */
	@SerializedName("Day")
	public String day;

	/**
	 * Delays are kept as text, so convert them before comparing: as strings, "10" sorts before
	 * "9".
	 */
	@SerializedName("DelayInArrival")
	public String delayInArrival;

	@SerializedName("DelayInDeparture")
	public String delayInDeparture;

	@SerializedName("ScheduleArrival")
	public String scheduleArrival;

	@SerializedName("ScheduleDeparture")
	public String scheduleDeparture;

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

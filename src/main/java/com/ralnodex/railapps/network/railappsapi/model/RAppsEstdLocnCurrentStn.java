/*
 * Holds the station block nested inside EstimatedLocation of a train location response. It carries
 * only schedule, day, serial number and station identity, with no actual times or delays, so
 * callers that need those read RAppsCurrentStn from the top-level response instead. All values are
 * raw Strings, and keys absent from the JSON leave fields null.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

public class RAppsEstdLocnCurrentStn {

	/**
	 * These are the same JSON keys that RAppsCurrentStn uses, but Gson builds this type because
	 * RAppsEstimatedLocation declares its field with it.
	 */
	@SerializedName("Day")
	public String day;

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

	public String getDay(){
		return day;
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

    public void setDay(String day) {
        this.day = day;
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

/*
 * Holds the next-station block of a train location response: day, scheduled arrival and station
 * identity, all as raw Strings. It has no departure, actual or delay values, so the arrival at the
 * next stop comes only from the schedule here. Missing keys leave fields null.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * RailApps Live train location NextStation response model
 */

public class RAppsNextStn {

	@SerializedName("Day")
	public String day;

	@SerializedName("ScheduleArrival")
	public String scheduleArrival;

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

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}

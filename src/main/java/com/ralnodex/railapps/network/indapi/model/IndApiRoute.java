/*
 * Gson model for one stop in IndApiMelbeTor's TrainRoute list, with the day, serial number,
 * scheduled and actual arrival and departure, and delays, all as text behind plain getters and
 * setters.
 */
package com.ralnodex.railapps.network.indapi.model;

import com.google.gson.annotations.SerializedName;

public class IndApiRoute {

    /**
     * Keys are matched exactly as capitalised here, and a key missing from a stop's JSON leaves
     * that field null, so any getter can return null.
     */
    @SerializedName("Day")
    public String day;
    @SerializedName("ActualArrival")
    public String actualArrival;
    @SerializedName("StationCode")
    public String stationCode;
    @SerializedName("ActualDeparture")
    public String actualDeparture;
    /**
     * Delay and time values arrive as strings; comparing or adding them needs parsing, since text
     * order puts "10" before "9".
     */
    @SerializedName("DelayInArrival")
    public String delayInArrival;
    @SerializedName("ScheduleArrival")
    public String scheduleArrival;
    /**
     * Route order comes from the JSON array, not from SerialNo; sorting by SerialNo as text would
     * place "10" ahead of "2".
     */
    @SerializedName("SerialNo")
    public String serialNo;
    /**
     * These fields duplicate IndApiCurrentStation's with no shared code, so a change to one key
     * has to be made in both classes.
     */
    @SerializedName("StationName")
    public String stationName;
    @SerializedName("ScheduleDeparture")
    public String scheduleDeparture;
    @SerializedName("DelayInDeparture")
    public String delayInDeparture;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getActualArrival() {
        return actualArrival;
    }

    public void setActualArrival(String actualArrival) {
        this.actualArrival = actualArrival;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getActualDeparture() {
        return actualDeparture;
    }

    public void setActualDeparture(String actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public String getDelayInArrival() {
        return delayInArrival;
    }

    public void setDelayInArrival(String delayInArrival) {
        this.delayInArrival = delayInArrival;
    }

    public String getScheduleArrival() {
        return scheduleArrival;
    }

    public void setScheduleArrival(String scheduleArrival) {
        this.scheduleArrival = scheduleArrival;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getScheduleDeparture() {
        return scheduleDeparture;
    }

    public void setScheduleDeparture(String scheduleDeparture) {
        this.scheduleDeparture = scheduleDeparture;
    }

    public String getDelayInDeparture() {
        return delayInDeparture;
    }

    public void setDelayInDeparture(String delayInDeparture) {
        this.delayInDeparture = delayInDeparture;
    }
    
}

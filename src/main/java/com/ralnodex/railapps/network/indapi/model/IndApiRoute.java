package com.ralnodex.railapps.network.indapi.model;

import e.b.e.b0.b;

/**
 * One stop of a train's route. Every field is a String and stays null until set, so times and
 * delays need parsing before any arithmetic.
 */
public class IndApiRoute {

    @b("Day")
    public String day;
    @b("ActualArrival")
    public String actualArrival;
    @b("StationCode")
    public String stationCode;
    @b("ActualDeparture")
    public String actualDeparture;
    /**
     * Delays are Strings. Convert them before comparing, and expect null when unset.
     */
    @b("DelayInArrival")
    public String delayInArrival;
    @b("ScheduleArrival")
    public String scheduleArrival;
    /**
     * SerialNo is a String, so sorting on it orders by text, not by number.
     */
    @b("SerialNo")
    public String serialNo;
    @b("StationName")
    public String stationName;
    @b("ScheduleDeparture")
    public String scheduleDeparture;
    @b("DelayInDeparture")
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

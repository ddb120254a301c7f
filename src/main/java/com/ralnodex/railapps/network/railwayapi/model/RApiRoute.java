/*
 * Gson model for one entry of the "route" array in RApiMelbeTor; each field is bound to its JSON
 * key by SerializedName, and the accessors only read and write the public fields.
 */
package com.ralnodex.railapps.network.railwayapi.model;

import com.google.gson.annotations.SerializedName;

public class RApiRoute {

    /**
     * Times and dates stay as the raw strings from JSON; nothing here parses or checks their
     * format.
     */
    @SerializedName("actarr")
    public String actarr;
    @SerializedName("actarr_date")
    public String actarrDate;
    @SerializedName("actdep")
    public String actdep;
    /**
     * Numeric and flag fields use boxed types, so a key absent from the JSON leaves null, and
     * unboxing getDay, getLatemin or getHasArrived into a primitive would then throw a
     * NullPointerException.
     */
    @SerializedName("day")
    public Integer day;
    @SerializedName("distance")
    public Integer distance;
    @SerializedName("has_arrived")
    public Boolean hasArrived;
    @SerializedName("has_departed")
    public Boolean hasDeparted;
    @SerializedName("latemin")
    public Integer latemin;
    @SerializedName("no")
    public Integer no;
    @SerializedName("scharr")
    public String scharr;
    @SerializedName("scharr_date")
    public String scharrDate;
    @SerializedName("schdep")
    public String schdep;
    /**
     * Nested object decoded by Gson into RApiStation from the "station" key; it stays null when
     * the key is missing.
     */
    @SerializedName("station")
    public RApiStation station;

    /**
     * Getters hand back the stored references directly, with no copy or default value.
     */
    public String getActarr() {
        return actarr;
    }

    public String getActarrDate() {
        return actarrDate;
    }

    public String getActdep() {
        return actdep;
    }

    public Integer getDay() {
        return day;
    }

    public Integer getDistance() {
        return distance;
    }

    public Boolean getHasArrived() {
        return hasArrived;
    }

    public Boolean getHasDeparted() {
        return hasDeparted;
    }

    public Integer getLatemin() {
        return latemin;
    }

    public Integer getNo() {
        return no;
    }

    public String getScharr() {
        return scharr;
    }

    public String getScharrDate() {
        return scharrDate;
    }

    public String getSchdep() {
        return schdep;
    }

    public RApiStation getStation() {
        return station;
    }

    /**
     * Setters assign without any validation, so null or any other value can be stored.
     */
    public void setActarr(String actarr) {
        this.actarr = actarr;
    }

    public void setActarrDate(String actarrDate) {
        this.actarrDate = actarrDate;
    }

    public void setActdep(String actdep) {
        this.actdep = actdep;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setHasArrived(Boolean hasArrived) {
        this.hasArrived = hasArrived;
    }

    public void setHasDeparted(Boolean hasDeparted) {
        this.hasDeparted = hasDeparted;
    }

    public void setLatemin(Integer latemin) {
        this.latemin = latemin;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public void setScharr(String scharr) {
        this.scharr = scharr;
    }

    public void setScharrDate(String scharrDate) {
        this.scharrDate = scharrDate;
    }

    public void setSchdep(String schdep) {
        this.schdep = schdep;
    }

    public void setStation(RApiStation station) {
        this.station = station;
    }
}

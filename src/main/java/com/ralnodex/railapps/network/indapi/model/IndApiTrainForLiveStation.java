/*
 * Gson model for one entry of IndApiLiveStationResponse's Trains list, describing a train by name,
 * number, source, destination and halt, with scheduled, expected and delay values for arrival and
 * departure.
 */
package com.ralnodex.railapps.network.indapi.model;

import com.google.gson.annotations.SerializedName;

public class IndApiTrainForLiveStation {

    /**
     * Every field is a String that stays null when its key is missing, and each key is matched
     * with the exact capitalisation given.
     */
    @SerializedName("Name")
    public String name;
    @SerializedName("Number")
    public String number;
    /**
     * No station code appears in this model; an entry is tied to a station only through the
     * getLiveStation request whose reply holds it.
     */
    @SerializedName("Source")
    public String source;
    @SerializedName("Destination")
    public String destination;
    /**
     * Halt is kept as text like the rest, so any numeric use needs parsing first.
     */
    @SerializedName("Halt")
    public String halt;
    @SerializedName("ScheduleArrival")
    public String scheduleArrival;
    @SerializedName("ScheduleDeparture")
    public String scheduleDeparture;
    @SerializedName("DelayInArrival")
    public String delayInArrival;
    /**
     * Where the route models have Actual times, this one has Expected times; each Schedule value
     * pairs with one Delay and one Expected value, for arrival and for departure.
     */
    @SerializedName("ExpectedArrival")
    public String expectedArrival;
    @SerializedName("DelayInDeparture")
    public String delayInDeparture;
    @SerializedName("ExpectedDeparture")
    public String expectedDeparture;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getHalt() {
        return halt;
    }

    public void setHalt(String halt) {
        this.halt = halt;
    }

    public String getScheduleArrival() {
        return scheduleArrival;
    }

    public void setScheduleArrival(String scheduleArrival) {
        this.scheduleArrival = scheduleArrival;
    }

    public String getScheduleDeparture() {
        return scheduleDeparture;
    }

    public void setScheduleDeparture(String scheduleDeparture) {
        this.scheduleDeparture = scheduleDeparture;
    }

    public String getDelayInArrival() {
        return delayInArrival;
    }

    public void setDelayInArrival(String delayInArrival) {
        this.delayInArrival = delayInArrival;
    }

    public String getExpectedArrival() {
        return expectedArrival;
    }

    public void setExpectedArrival(String expectedArrival) {
        this.expectedArrival = expectedArrival;
    }

    public String getDelayInDeparture() {
        return delayInDeparture;
    }

    public void setDelayInDeparture(String delayInDeparture) {
        this.delayInDeparture = delayInDeparture;
    }

    public String getExpectedDeparture() {
        return expectedDeparture;
    }

    public void setExpectedDeparture(String expectedDeparture) {
        this.expectedDeparture = expectedDeparture;
    }

}

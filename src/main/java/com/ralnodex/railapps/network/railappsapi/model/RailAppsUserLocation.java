/*
 * Builds the body of a user location report posted through sendLocation_v2, holding every value as
 * a String under the snake_case JSON key in its @SerializedName. The constructor sets the user
 * token, coordinates and timestamp, and marks user_on_train with the DONTKNOW value. Typed setters
 * then add confidence, an event with its station, and train details, turning enums and numbers
 * into their string codes. Fields never set stay null.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class to allow POST APIs to railapps live location server
 */

public class RailAppsUserLocation {

    @SerializedName("confidence_level")
    public String confidence_level;

    @SerializedName("event_code")
    public String event_code;

    @SerializedName("user_on_train")
    public String user_on_train;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("train_number")
    public String trainNumber;

    @SerializedName("station_code")
    public String station_code;

    // All fields are String types
    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Latitude and longitude arrive already formatted as strings, so their precision and format
     * are fixed by the caller.
     */
    public RailAppsUserLocation(String token, String latString, String lngString, String timeString) {
        userId = token;
        latitude = latString;
        longitude = lngString;
        this.timestamp = timeString;
        // Set here so every report carries a user_on_train value even if no setter is called.
        this.user_on_train = UserOnTrain.DONTKNOW.getVal().toString();
    }

    // Getters
    public String getConfidence_level() {
        return confidence_level;
    }

    public String getEvent_code() {
        return event_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStation_code() {
        return station_code;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getUser_on_train() {
        return user_on_train;
    }

    // Setters
    public void setConfidence_level(Integer confidence_level) {
        // String.valueOf turns 75 into "75", and turns a null Integer into the text "null" rather
        // than a null field.
        this.confidence_level = String.valueOf(confidence_level);
    }

    public void setEvent(final UserLocatonEventCodes event, final String stationCode){
        // Stores the enum's numeric code as text, so LEFT_STATION becomes "2"; the event and its
        // station are written together so they stay paired.
        this.event_code = String.valueOf(event.getVal());
        this.station_code = stationCode;
    }

    public void setEvent_code(String event_code) {
        this.event_code = event_code;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStart_date(final String startDate) {
        this.start_date = startDate;
    }

    public void setStation_code(final String station_code) {
        this.station_code = station_code;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrainDetails(final String trainNumber, final String startDate){
        // Sets both train fields in one call, while setTrainNumber and setStart_date each change
        // only one.
        this.trainNumber = trainNumber;
        this.start_date = startDate;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUser_on_train(String user_on_train) {
        this.user_on_train = user_on_train;
    }

    public void setUser_on_train(final UserOnTrain train) {
        // Stores the toString of the enum's value, the same form the constructor uses for its
        // default.
        this.user_on_train = train.getVal().toString();
    }

}

/*
 * Serializable holder of a train's number, name and origin-destination station pair, passed to the
 * constructor in that order.
 */
package app.util;

import app.model.route.StationPair;

import java.io.Serializable;

public class TrainRecord implements Serializable {
    public StationPair stationPair;
    public String trainName;
    public String trainNumber;

    public TrainRecord(String trainNumber, String trainName, StationPair stationPair) {
        this.trainNumber = trainNumber;
        this.trainName = trainName;
        this.stationPair = stationPair;
    }
}

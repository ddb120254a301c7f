/*
 * Holds one train's live status: its state, stations, distances, arrival strings and day offset.
 */
package app.model.route;

import app.model.LocalizedText;

public class LiveStatusInfo
{
    /**
     * Starts as UNKNOWN rather than null.
     */
    public TrainStatusType status = TrainStatusType.UNKNOWN;
    public LocalizedText departureStation, nextStation;
    public Double destinationDistance;
    public String nextStationArrival;
    public LocalizedText destinationStation;
    public Double nextStationDistance;
    public String destinationArrival;
    public String statusLine;
    public int dayOffset;
}

package app.model.route;

import app.model.LocalizedText;

public class LiveStatusInfo
{
    /**
     * Starts as UNKNOWN rather than null, so status is always set.
     */
    public TrainStatusType status = TrainStatusType.UNKNOWN;
    public LocalizedText departureStation, arrivalStation;
    public Double expectedDelay;
    public String statusText;
    public LocalizedText currentStation;
    public Double delayMinutes;
    public String remarks;
    public String lastUpdated;
    public int distanceKm;
}

/*
 * Plain holder for a stop's code, distance, delay and scheduled time, with no behavior.
 */
package app.model.route;

public class StopEntry {

    public String stationCode;
    public String distance;
    public Integer delayMinutes;

    public String scheduledTime;
}

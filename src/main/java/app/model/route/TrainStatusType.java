/*
 * Lists the states a train's progress can take, with UNKNOWN first.
 */
package app.model.route;

public enum TrainStatusType
{
    UNKNOWN, NOT_STARTED_FROM_STARTING, REACHED_FINAL_DESTINATION, ARRIVED_AT_STATION, LEFT_STATION, ABOUT_TO_REACH
}

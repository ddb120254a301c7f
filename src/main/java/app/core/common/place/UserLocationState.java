/*
 * Plain holder of public fields with no behaviour of its own; AppHelpers maps each field to its
 * own preference key, so a new field needs a key in loadTripState and usually in saveTripState.
 */
package app.core.common.place;

/**
 * The trip the location tracking follows: the train and its start date, the stations, the
 * station last entered, the confidence that the user is on the train, and the device token the
 * posts carry. AppHelpers.loadTripState loads it from the default preferences and AppHelpers.saveTripState saves it.
 */
public class UserLocationState {
    public String trainNo;
    public String startDate;
    public String srcCode;
    public String dstCode;
    public String token;
    /** The station whose geofence was entered last ("" when none). */
    public String currentStop;
    /** The last station of the route; leaving it ends the trip. */
    public String lastStopCode;
    /**
     * Loads as 0 when nothing is stored; AppHelpers.raiseConfidence caps it at 100.
     */
    public int confidence;
    /** Set once a station event was posted: plain coordinates are posted only after that. */
    public boolean sticky;
    /** The user's own answer, stored as "userontrain". */
    public boolean onTrain;
}

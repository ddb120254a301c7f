package app.model.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Station codes that name one station (the same stationName in station_table).
 */
public class StationCodes {
    public static final String[][] SIBLINGS = {{"BCT", "MMCT"}};

    /** The codes of the station that has this code, itself included; empty for a station with one code. */
    public static ArrayList<String> getSiblingCodes(String stationCode) {
        for (String[] codes : SIBLINGS) {
            List<String> group = Arrays.asList(codes);
            if (group.contains(stationCode)) {
                return new ArrayList<>(group);
            }
        }
        return new ArrayList<>();
    }
}

/*
 * Reads station_table with raw SQL through the Room open helper, not a DAO.
 */
package app.model.route;

import android.database.Cursor;

import java.util.ArrayList;

import app.database.DatabaseHolder;

/**
 * Station codes that name one station (the same stationName in station_table).
 */
public class StationCodes {

    /**
     * The codes of the station that has this code, itself included, read from the open database
     * (DatabaseHolder, which the screen's view model has opened).
     */
    public static ArrayList<String> getSiblingCodes(String stationCode) {
        ArrayList<String> codes = new ArrayList<>();
        // The self-join on stationName means codes A and B sharing a name both come back for A,
        // and an unknown code gives an empty list.
        Cursor cursor = DatabaseHolder.instance.database.getOpenHelper().getReadableDatabase().query(
                "SELECT S2.stationCode FROM station_table S1 INNER JOIN station_table S2 ON S2.stationName = S1.stationName WHERE S1.stationCode = ?",
                new Object[]{stationCode});
        try {
            while (cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so a failing read still frees the cursor.
            cursor.close();
        }
        return codes;
    }
}

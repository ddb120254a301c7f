/*
 * Static holder of a loaded flag and a shared Geofence list.
 */
package app.model.place;

import com.google.android.gms.location.Geofence;

import java.util.List;

public class PlaceCache {
    public static boolean loaded = false;
    public static List<Geofence> places;
}

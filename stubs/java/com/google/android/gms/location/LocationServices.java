package com.google.android.gms.location;

import android.content.Context;

/** Stand-in for Play services' LocationServices: the two clients the app asks for. */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}

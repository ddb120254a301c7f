package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GeofencingEvent: reads back the transition that GeofencingClient
 * delivered through the app's PendingIntent.
 */
public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_REQUEST_IDS = "stand-in.geofence_request_ids";
    static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        List<Geofence> geofences = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            geofences = new ArrayList<>();
            // Each geofence here has only its request id; Play services returns the full
            // registered geofences.
            for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences,
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /** Nothing here reports errors through the intent. */
    public boolean hasError() {
        // Always false here; Play services returns true when the intent carries an error code.
        return false;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}

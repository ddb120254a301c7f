package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' GeofencingClient. While geofences are registered it listens to
 * android.location.LocationManager's GPS fixes; a fix inside a circle the previous fix was outside
 * of is an enter, the reverse an exit (the first fix after adding counts as an enter when inside
 * and the request's initial trigger is ENTER). Each transition is delivered through the
 * PendingIntent the geofence was added with, for GeofencingEvent.fromIntent to read back.
 */
public class GeofencingClient {
    private static final List<Fence> fences = new ArrayList<>();
    private static LocationListener listener;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (fences) {
            long now = SystemClock.elapsedRealtime();
            for (Geofence geofence : request.geofences) {
                Geofence.Circle circle = (Geofence.Circle) geofence;
                remove(circle.requestId, null);
                long expiresAt = circle.duration < 0 ? Long.MAX_VALUE : now + circle.duration;
                // Fences pile up with no cap here, while Play services refuses to add more than
                // 100 active geofences per app.
                fences.add(new Fence(circle, pendingIntent, expiresAt, request.initialTrigger));
            }
            if (listener == null) {
                listener = this::onFix;
                // Only GPS fixes are watched here, while Play services' geofencing works from its
                // fused location, so network or Wi-Fi fixes move no fence in this stub.
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (fences) {
            remove(null, pendingIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            for (String id : requestIds) remove(id, null);
        }
        return Tasks.forResult(null);
    }

    /** Removes the fences with this id, or added with this PendingIntent; stops listening when none is left. */
    private void remove(String requestId, PendingIntent pendingIntent) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            if (fence.circle.requestId.equals(requestId) || fence.pendingIntent.equals(pendingIntent)) it.remove();
        }
        if (fences.isEmpty() && listener != null) {
            locationManager().removeUpdates(listener);
            listener = null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void onFix(Location location) {
        Map<PendingIntent, Map<Integer, List<String>>> events = new LinkedHashMap<>();
        synchronized (fences) {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (now > fence.expiresAt) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.circle.latitude, fence.circle.longitude, distance);
                boolean inside = distance[0] <= fence.circle.radius;
                int transition = 0;
                // Only an enter is raised on the first fix here, while Play services also raises
                // an initial exit or dwell when the request asks for that trigger.
                if (fence.inside == null) {
                    if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    }
                } else if (inside != fence.inside) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                fence.inside = inside;
                if (transition != 0 && (fence.circle.transitionTypes & transition) != 0) {
                    Map<Integer, List<String>> byTransition = events.get(fence.pendingIntent);
                    if (byTransition == null) events.put(fence.pendingIntent, byTransition = new LinkedHashMap<>());
                    List<String> ids = byTransition.get(transition);
                    if (ids == null) byTransition.put(transition, ids = new ArrayList<>());
                    ids.add(fence.circle.requestId);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<String>>> entry : events.entrySet()) {
            for (Map.Entry<Integer, List<String>> event : entry.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, (int) event.getKey());
                fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, event.getValue().toArray(new String[0]));
                fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
                try {
                    entry.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException ignored) {
                    // the app cancelled its PendingIntent: nothing to deliver to
                }
            }
        }
    }

    private static final class Fence {
        final Geofence.Circle circle;
        final PendingIntent pendingIntent;
        final long expiresAt;
        final int initialTrigger;
        Boolean inside;

        Fence(Geofence.Circle circle, PendingIntent pendingIntent, long expiresAt, int initialTrigger) {
            this.circle = circle;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
            this.initialTrigger = initialTrigger;
        }
    }
}

package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' FusedLocationProviderClient: location updates are handed on to
 * android.location.LocationManager (GPS for high accuracy, else network), and each fix it gives
 * reaches the callback as a LocationResult of that one fix.
 */
public class FusedLocationProviderClient {
    /** The listener registered for each callback, across clients, so any client can remove it. */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        synchronized (listeners) {
            LocationListener listener = listeners.get(callback);
            if (listener == null) {
                listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                listeners.put(callback, listener);
            } else {
                locationManager.removeUpdates(listener);
            }
            // Every priority except high accuracy uses the network provider here, including Play
            // services' balanced and no-power ones, so a no-power request still gets fixes of its
            // own rather than only others'.
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (listeners) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}

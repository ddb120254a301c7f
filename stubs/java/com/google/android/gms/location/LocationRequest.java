package com.google.android.gms.location;

/** Stand-in for Play services' LocationRequest: the interval and priority the updates are asked with. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 60 * 60 * 1000;
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        // There is no check here, while Play services throws IllegalArgumentException for a
        // negative interval.
        interval = millis;
        return this;
    }

    /** Fixes come as the location manager gives them, so this bound is not applied. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Each fix is handed on at once (no batching), so the wait is not applied. */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }
}

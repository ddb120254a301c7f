package com.google.android.gms.location;

/** Stand-in for Play services' Geofence: a circle around a point, named by its request id. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();

    class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long duration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds from now; a negative duration never expires. */
        public Builder setExpirationDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Nothing is checked here, while Play services' build throws IllegalArgumentException when
         * the request id, transition types, region or expiration is unset.
         */
        public Geofence build() {
            return new Circle(requestId, transitionTypes, latitude, longitude, radius, duration);
        }
    }

    /** The geofence the builder makes. */
    final class Circle implements Geofence {
        final String requestId;
        final int transitionTypes;
        final double latitude;
        final double longitude;
        final float radius;
        final long duration;

        Circle(String requestId, int transitionTypes, double latitude, double longitude, float radius, long duration) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.duration = duration;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}

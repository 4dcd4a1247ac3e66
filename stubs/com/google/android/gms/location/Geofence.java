/* Stand-in for Google Play services (an app on the device, not rebuilt here). Only the request id is kept. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }
        public Builder setTransitionTypes(int transitionTypes) { return this; }
        public Builder setCircularRegion(double latitude, double longitude, float radius) { return this; }
        public Builder setExpirationDuration(long durationMillis) { return this; }

        /**
         * Checks nothing; the real build() throws when the id, region, transitions or expiration
         * are unset.
         */
        public Geofence build() {
            String id = requestId;
            return () -> id;
        }
    }
}

/* Stand-in for Google Play services (an app on the device, not rebuilt here). */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3600000L;
    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    /**
     * Ignored here; the real request stores the fastest interval.
     */
    public LocationRequest setFastestInterval(long millis) { return this; }
    public LocationRequest setPriority(int priority) { return this; }
    public long getInterval() { return interval; }
}

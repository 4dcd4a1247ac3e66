/* Stand-in for Google Play services (an app on the device, not rebuilt here). */
package com.google.android.gms.location;

import android.app.PendingIntent;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, Geofence> fences = new LinkedHashMap<>();

    // A fence whose request id is already registered replaces the old one.
    public void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        for (Geofence g : geofences) {
            fences.remove(g.getRequestId());
            fences.put(g.getRequestId(), g);
        }
    }

    /**
     * Clears every fence whatever the intent; the real call removes only fences added with that
     * PendingIntent.
     */
    public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) { fences.clear(); }

    // For tests: the fences currently registered.
    public List<Geofence> getGeofences() { return new ArrayList<>(fences.values()); }
}

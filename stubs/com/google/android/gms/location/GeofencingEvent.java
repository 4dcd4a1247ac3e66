/* Stand-in for Google Play services (an app on the device, not rebuilt here). Read from intent extras. */
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads transition, error code and triggering request ids from plain intent extras, with -1 for a
 * missing number.
 */
public class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "gms.geofence.transition";
    public static final String EXTRA_TRIGGERING_IDS = "gms.geofence.triggering_ids";
    public static final String EXTRA_ERROR_CODE = "gms.geofence.error_code";
    private final Intent intent;

    private GeofencingEvent(Intent intent) { this.intent = intent; }
    public static GeofencingEvent fromIntent(Intent intent) { return new GeofencingEvent(intent); }
    public boolean hasError() { return getErrorCode() != -1; }
    public int getErrorCode() { return intent.getIntExtra(EXTRA_ERROR_CODE, -1); }
    public int getGeofenceTransition() { return intent.getIntExtra(EXTRA_TRANSITION, -1); }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> result = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_TRIGGERING_IDS);
        if (ids != null) for (String id : ids) result.add(new Geofence.Builder().setRequestId(id).build());
        return result;
    }
}

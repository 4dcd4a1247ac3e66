/* Stand-in for Google Play services (an app on the device, not rebuilt here). */
package com.google.android.gms.location;

import android.app.PendingIntent;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {
    private PendingIntent pendingIntent;

    /**
     * The client and interval are ignored; the real call returns a PendingResult.
     */
    public void requestActivityUpdates(GoogleApiClient client, long intervalMillis, PendingIntent callbackIntent) {
        pendingIntent = callbackIntent;
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) { pendingIntent = null; }

    // For tests: where updates go, or null when none are requested.
    public PendingIntent getPendingIntent() { return pendingIntent; }
}

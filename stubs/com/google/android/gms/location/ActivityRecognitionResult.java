/* Stand-in for Google Play services (an app on the device, not rebuilt here). Travels as a Serializable intent extra. */
package com.google.android.gms.location;

import android.content.Intent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";
    private final ArrayList<DetectedActivity> probableActivities;

    // probableActivities: most probable first (order kept as given); the times are unused.
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        // An empty list is accepted here, so getMostProbableActivity then throws; the real
        // constructor rejects an empty list.
        this.probableActivities = new ArrayList<>(probableActivities);
    }

    public static boolean hasResult(Intent intent) { return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT); }

    @SuppressWarnings("deprecation")
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() { return probableActivities.get(0); }
    public List<DetectedActivity> getProbableActivities() { return probableActivities; }
}

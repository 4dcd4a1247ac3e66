/*
 * Drives ValterexService through the parking life cycle with activity-recognition readings from
 * the detectActivity helpers, the parking-confirmed action and geofence events. In-vehicle
 * readings report a vacated parking. Walking marks the car parked, schedules one confirmation
 * alarm and starts an end-point session, and the confirmation reports, stores and fences the
 * parking. Each test reads the ParkingTracker and ParkingHistory singletons, pending alarms,
 * started and stopped services, the recording listener and posts to the local ParkingBackend.
 */
package mobi.valterex.sdk.detection.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import backend.ParkingBackend;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import java.util.Arrays;
import java.util.Collections;

import mobi.valterex.sdk.SdkTestCase;
import mobi.valterex.sdk.Valterex;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.GeoPoint;
import unnamed.ParkingHistory;
import unnamed.ParkingTracker;
import unnamed.SdkSettings;
import unnamed.ZoneCluster;

/** Vacated, parked and geofence exit, as ValterexService handles them. */
public class ParkingDetectionTest extends SdkTestCase {

    @Test
    public void threeInVehicleReadingsReportVacated() throws Exception {
        ParkingHistory history = ParkingHistory.getInstance(context);
        // The first three points lie within 0.001 degrees (about 110 m) of each other; 53.0 is
        // about 110 km off.
        for (double latitude : new double[] {52.0, 52.001, 52.0005, 53.0}) {
            history.add(new GeoPoint(latitude, 4.0, 1000));
        }
        // Two in-vehicle readings are not yet enough: nothing is reported.
        detectActivity(DetectedActivity.IN_VEHICLE, 2);
        assertEquals(Collections.emptyList(), listener.calls);

        // An unsure UNKNOWN counts as the next likely activity
        detectActivities(1, new DetectedActivity(DetectedActivity.UNKNOWN, 35),
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 30));
        assertEquals(Arrays.asList("vacatedParking"), listener.calls);
        assertTrue(ParkingTracker.getInstance().isDetecting());
        assertEquals(1, ParkingTracker.getInstance().getZones().size());
        ZoneCluster zone = ParkingTracker.getInstance().getZones().get(0);
        // The zone centre is the mean of the three close points, (52.0 + 52.001 + 52.0005) / 3 =
        // 52.0005; the point at 53.0 stays out.
        assertEquals(52.0005, zone.getCenterLatLng().latitude, 1e-9);
        // Vacating leaves the history as it was: the oldest entry, 52.0, is still at the head.
        assertEquals(52.0, history.getQueue().peek().getLatitude(), 0);
        ParkingBackend.Post post = backend.awaitPost("/v3/parkings/vacated", 5000);
        assertEquals("vacated", new JSONObject(post.body()).getJSONObject("parking").getString("event"));
    }

    @Test
    public void onFootSchedulesOneConfirmationThatDrivingCancels() {
        ParkingTracker.getInstance().setDetecting(true);
        // Four on-foot readings while detecting schedule exactly one confirmation alarm, mark the
        // car parked and start an end-point session.
        detectActivity(DetectedActivity.ON_FOOT, 4);

        assertEquals(Collections.singletonList(ValterexService.ACTION_PARKING_CONFIRMED), alarmActions());
        assertTrue(ParkingTracker.getInstance().isParked());
        assertEquals(ValterexLocationManager.ENDING_POINT_ACTION, nextStartedService().getAction());

        // Three in-vehicle readings then cancel that alarm and clear the parked flag.
        detectActivity(DetectedActivity.IN_VEHICLE, 3);
        assertEquals(Collections.emptyList(), alarmActions());
        assertFalse(ParkingTracker.getInstance().isParked());
    }

    @Test
    public void onFootWithSearchOnBeforeAnyFixWaitsForAnEndFix() {
        SdkSettings.getInstance(context).setSearchEnabled(true);
        SdkSettings.getInstance(context).setServerSearchEnabled(true);
        ParkingTracker.getInstance().setDetecting(true);
        detectActivity(DetectedActivity.ON_FOOT, 3);

        // assertNotSame checks identity: with search on and no fix yet, the end location is not
        // the last known location object, and an end-point session is started to wait for a fix.
        assertNotSame(ValterexLocationManager.getLastLocation(), ParkingTracker.getInstance().getEndLocation());
        assertEquals(ValterexLocationManager.ENDING_POINT_ACTION, nextStartedService().getAction());
    }

    /**
     * Throws from vehicleParked so a test can check that the parking is stored anyway.
     */
    public static class FailingListener extends RecordingListener {
        @Override
        public void vehicleParked(Location lastLocation, long lastTime, long detectionTime) {
            throw new IllegalStateException();
        }
    }

    @Test
    public void parkingIsKeptWhenTheListenerThrows() {
        Valterex.getInstance(context).setListener(new FailingListener());
        ParkingTracker tracker = ParkingTracker.getInstance();
        tracker.setStartLocation(location(52.0, 4.0, 10));
        tracker.setEndLocation(location(52.01, 4.0, 10));

        runService(ValterexService.class,
                new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_PARKING_CONFIRMED));

        // The parking is in the history although the listener threw.
        assertEquals(52.01, ParkingHistory.getInstance(context).getLast().getLatitude(), 0);
    }

    @Test
    public void confirmedParkingFarFromStartIsReportedKeptAndFenced() throws Exception {
        Bundle metaData = new Bundle();
        // The app key is read from the manifest meta-data under this name and sent as the
        // Authorization header Token token=app-key.
        metaData.putString("mobi.valterex.sdk.api.key", "app-key");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        ParkingTracker tracker = ParkingTracker.getInstance();
        tracker.setDetecting(true);
        // Three on-foot readings come before start and end are set; start and end then lie 0.01
        // degrees apart, about 1.1 km.
        detectActivity(DetectedActivity.ON_FOOT, 3);
        tracker.setStartLocation(location(52.0, 4.0, 10));
        tracker.setEndLocation(location(52.01, 4.0, 10));

        runService(ValterexService.class,
                new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_PARKING_CONFIRMED));

        assertEquals(Arrays.asList("vehicleParked"), listener.calls);
        ParkingBackend.Post post = backend.awaitPost("/v3/parkings/parked", 5000);
        assertEquals("Token token=app-key", post.authorization());
        JSONObject parking = new JSONObject(post.body()).getJSONObject("parking");
        assertEquals("parked", parking.getString("event"));
        assertEquals("52.01", parking.getString("parking_latitude"));
        // Only the parking coordinates are posted, with no user_latitude field.
        assertFalse(parking.has("user_latitude"));
        assertEquals(52.01, ParkingHistory.getInstance(context).getLast().getLatitude(), 0);
        assertEquals(ValterexService.GEOFENCE_TAG, LocationServices.GeofencingApi.getGeofences().get(0).getRequestId());
    }

    @Test
    public void confirmedParkingNearStartJustSeenIsNotReported() {
        ParkingTracker tracker = ParkingTracker.getInstance();
        tracker.setStartLocation(location(52.0, 4.0, 10));
        // Start and end are only 0.001 degrees (about 110 m) apart: nothing is reported or stored,
        // and the tracker singleton is replaced by a new instance.
        tracker.setEndLocation(location(52.001, 4.0, 10));

        runService(ValterexService.class,
                new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_PARKING_CONFIRMED));

        assertEquals(Collections.emptyList(), listener.calls);
        assertNull(ParkingHistory.getInstance(context).getLast());
        assertNotSame(tracker, ParkingTracker.getInstance());
    }

    @Test
    public void noVehicleForTwoMinutesEndsLocationAndActivityUpdates() {
        // Last seen three minutes ago, past the two minutes in the test's name, so three still
        // readings stop the location manager and clear the activity-recognition pending intent.
        ParkingTracker.getInstance().setLastSeenTime(System.currentTimeMillis() - 3 * 60 * 1000);
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(null, 0, null);
        detectActivity(DetectedActivity.STILL, 3);

        assertTrue(stoppedServices().contains(ValterexLocationManager.class.getName()));
        assertNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
    }

    @Test
    public void geofenceExitRestartsDetection() {
        // An event with an error code set starts nothing.
        Intent failed = new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_GEOFENCE)
                .putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000);
        runService(ValterexService.class, failed);
        assertNull(nextStartedService());

        // An exit from the fence tagged GEOFENCE_TAG sets the detection-stopped flag, requests
        // activity updates again and starts a start-point session.
        Intent exit = new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_GEOFENCE)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, new String[] {ValterexService.GEOFENCE_TAG});
        runService(ValterexService.class, exit);

        assertTrue(ParkingTracker.getInstance().isDetectionStopped());
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
        assertEquals(ValterexLocationManager.STARTING_POINT_ACTION, nextStartedService().getAction());
    }
}

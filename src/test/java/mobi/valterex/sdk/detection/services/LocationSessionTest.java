/*
 * Runs ValterexLocationManager sessions for the start-point, end-point and search actions and
 * feeds them fixes through the shadow LocationManager. reportFix stamps a fix with the current
 * elapsed-realtime clock, then moves the main looper on ten seconds, so fixes arrive ten seconds
 * apart and any timer the session set meanwhile gets to run. Results come from listener calls, the
 * ParkingTracker start and end locations, the listeners and request intervals left on the
 * LocationManager, and posts to the local ParkingBackend.
 */
package mobi.valterex.sdk.detection.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.valterex.sdk.SdkTestCase;
import mobi.valterex.sdk.app.PTAppFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import unnamed.GeoPoint;
import unnamed.ParkingHistory;
import unnamed.ParkingTracker;
import unnamed.SdkSettings;
import unnamed.TripDetector;

/** Location sessions, start snapping, the search score and the app's home zones. */
public class LocationSessionTest extends SdkTestCase {

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void startSession(String action) {
        Robolectric.buildService(ValterexLocationManager.class,
                new Intent(context, ValterexLocationManager.class).setAction(action)).create().startCommand(0, 1);
    }

    private void reportFix(Location fix) {
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Three slow right turns round a block near 52.0001, 4.0003, after a first fix at 72 km/h. */
    private static List<Location> windingDrive() {
        // Each row is latitude, longitude and bearing; the bearing steps 45, 135, 225, 315, three
        // right turns of 90 degrees.
        double[][] fixes = {{52.0, 4.0, 45}, {52.0001, 4.0001, 45}, {52.0002, 4.0002, 45},
                {52.0002, 4.0004, 135}, {52.0002, 4.0005, 135}, {52.0, 4.0005, 225}, {51.9999, 4.0005, 225},
                {52.0, 4.0003, 315}};
        List<Location> drive = new ArrayList<>();
        for (double[] fix : fixes) {
            Location location = location(fix[0], fix[1], 10);
            location.setBearing((float) fix[2]);
            // The first fix runs at 20 m/s (72 km/h), the rest at 2.78 m/s, about 10 km/h.
            location.setSpeed(drive.isEmpty() ? 20f : 2.78f);
            drive.add(location);
        }
        return drive;
    }

    @Test
    public void accurateStartFixSnapsToNearestOfTheRecentParkingsAndReportsVacated() throws Exception {
        SdkSettings.getInstance(context).setFullPrecision(true);
        ParkingHistory history = ParkingHistory.getInstance(context);
        // This first entry, 0.0009 degrees (about 100 m) north of the start, is nearer than
        // 52.0036 (about 400 m), yet 52.0036 is the expected snap, so the oldest entry is left out
        // of the choice; the two at latitude 53 are over 100 km away.
        history.add(new GeoPoint(52.0009, 4.0, 1));
        history.add(new GeoPoint(53.0, 4.0, 2));
        history.add(new GeoPoint(52.0036, 4.0, 3));
        history.add(new GeoPoint(53.0, 5.0, 4));
        startSession(ValterexLocationManager.STARTING_POINT_ACTION);

        // The first fix, with 50 as location()'s last value, is kept unsnapped and the session
        // keeps listening.
        reportFix(location(52.0, 4.0, 50));
        assertEquals(Arrays.asList("newLocationReceived"), listener.calls);
        assertEquals(52.0, ParkingTracker.getInstance().getStartLocation().getLatitude(), 0);
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());

        // The second fix, with 10, snaps the start, ends the updates and reports vacated; index 2
        // leaves room for the second fix's own call at index 1.
        reportFix(location(52.0, 4.0, 10));
        assertEquals(52.0036, ParkingTracker.getInstance().getStartLocation().getLatitude(), 0);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertEquals("vacatedParking", listener.calls.get(2));
        assertEquals("52.0036", new JSONObject(backend.awaitPost("/v3/parkings/vacated", 5000).body())
                .getJSONObject("parking").getString("parking_latitude"));
    }

    @Test
    public void sessionStoppedWhileConnectingRequestsNoUpdates() {
        ServiceController<ValterexLocationManager> session = Robolectric.buildService(ValterexLocationManager.class).create();
        // The session is destroyed before the looper runs, so no update request from the end-point
        // start may reach the LocationManager afterwards.
        session.get().onStartCommand(new Intent(ValterexLocationManager.ENDING_POINT_ACTION), 0, 1);
        session.destroy();
        idle();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void endPointWaitEndsAfterOneMinute() {
        startSession(ValterexLocationManager.ENDING_POINT_ACTION);
        reportFix(location(52.1, 4.1, 50));
        assertEquals(52.1, ParkingTracker.getInstance().getEndLocation().getLatitude(), 0);

        // After the ten seconds in reportFix, 49 more make 59 and the session still listens; one
        // more second makes 60 and its listener is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void windingSlowDriveNearHomeZoneIsSearchingForParking() throws Exception {
        SdkSettings.getInstance(context).setSearchEnabled(true);
        PTAppFunctions.setParkingHomeZone(52.0001, 4.0003);
        startSession(ValterexLocationManager.SEARCH_ACTION);

        List<Location> drive = windingDrive();
        reportFix(drive.get(0));
        // The first fix, at 72 km/h, puts the GPS request on the Driving interval.
        assertEquals(TravelMode.Driving.getInterval(),
                shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        for (Location fix : drive.subList(1, drive.size())) {
            reportFix(fix);
        }

        assertEquals("lookingForParking", listener.calls.get(listener.calls.size() - 1));
        // After the slow turns near the home zone the request moves to the Parking interval and
        // the last listener call is lookingForParking.
        assertEquals(TravelMode.Parking.getInterval(),
                shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals("searching", new JSONObject(backend.awaitPost("/v3/parkings/searching", 5000).body())
                .getJSONObject("parking").getString("event"));
    }

    @Test
    public void appHomeZonesJoinTheTrackerZonesAndRaiseTheSearchScore() {
        TripDetector detector = TripDetector.getInstance();
        PTAppFunctions.setMapHomeZone(53.0, 5.0);
        boolean searching = false;
        for (Location fix : windingDrive()) {
            searching |= detector.addLocation(fix);
        }
        // With only the map home zone, over 100 km away at 53.0, 5.0, no fix of the same drive
        // reports searching.
        assertFalse(searching);

        detector.reset();
        PTAppFunctions.setParkingHomeZone(52.0001, 4.0003);
        // Two zones after two home-zone calls: the parking zone is added next to the map zone, not
        // in place of it.
        assertEquals(2, ParkingTracker.getInstance().getZones().size());
        for (Location fix : windingDrive()) {
            searching |= detector.addLocation(fix);
        }
        assertTrue(searching);
    }
}

/*
 * Base class for the SDK's Robolectric tests. Before each test it clears the SDK's static
 * singletons and the Play services registrations so no state carries over. It then starts a local
 * HTTP server and points ApiEndpoints at it, installs Play services, enables both location
 * providers and registers a RecordingListener. Helpers play the device's part: they toggle Play
 * services, location and the running-service list, read scheduled alarms and stopped services, run
 * intent services by hand and feed activity recognition results. Subclasses call idle() after SDK
 * calls that post to the main looper and before asserting.
 */
package mobi.valterex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.ParkingBackend;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.valterex.sdk.detection.services.ValterexCellManager;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;
import mobi.valterex.sdk.detection.services.ValterexService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiEndpoints;
import unnamed.ParkingHistory;
import unnamed.ParkingTracker;
import unnamed.SdkSettings;
import unnamed.TripDetector;
import unnamed.ValterexClient;

/**
 * Plays the device and the app around the SDK: Play services installed, location on, a listener
 * that records each callback and the backend stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Records callback names in the order they arrive, plus the error code for activationFailed,
     * so tests can assert on a sequence such as lookingForParking then vehicleParked.
     */
    public static class RecordingListener implements ValterexInterface {
        public final List<String> calls = new ArrayList<>();

        public void vehicleParked(Location lastLocation, long lastTime, long detectionTime) { calls.add("vehicleParked"); }
        public void lookingForParking(Location lastLocation) { calls.add("lookingForParking"); }
        public void newLocationReceived(Location lastLocation) { calls.add("newLocationReceived"); }
        public void vacatedParking(Location lastLocation, long detectionTime) { calls.add("vacatedParking"); }
        public void activationFailed(int errorCode) { calls.add("activationFailed(" + errorCode + ")"); }
    }

    protected Application context;
    protected ParkingBackend backend;
    /**
     * JUnit builds a new instance for each test method, so every test starts with an empty call
     * list.
     */
    protected RecordingListener listener = new RecordingListener();

    /**
     * The order matters: the static fields are nulled before Valterex.getInstance below, so each
     * getInstance builds a new object for this test's context. The field names must match the
     * fields of those classes, or ReflectionHelpers fails.
     */
    @Before
    public void setUpDevice() throws Exception {
        // The SDK's singletons outlive one test
        ReflectionHelpers.setStaticField(SdkSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(ParkingTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(ParkingHistory.class, "instance", null);
        ReflectionHelpers.setStaticField(ValterexClient.class, "instance", null);
        ReflectionHelpers.setStaticField(TripDetector.class, "instance", null);
        ReflectionHelpers.setStaticField(Valterex.class, "sValterex", null);
        ReflectionHelpers.setStaticField(ValterexLocationManager.class, "lastLocation", null);
        // isRunning is a public field, so it is reset directly rather than through reflection.
        ValterexLocationManager.isRunning = false;
        // Removes geofences and activity updates registered by an earlier test, so assertions on
        // getPendingIntent() see only this test's calls.
        LocationServices.GeofencingApi.removeGeofences(null, null);
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(null, null);

        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; stopBackend stops it after each test.
        backend = ParkingBackend.start(0);
        // Set before the SDK is first used so its requests go to this test's server.
        ApiEndpoints.baseUrl = "http://localhost:" + backend.port() + "/";
        setPlayServicesInstalled(true);
        setLocationEnabled(true);
        // Creates the Valterex instance against the freshly cleared settings and attaches the
        // listener before any test step runs.
        Valterex.getInstance(context).setListener(listener);
        // Runs whatever setup posted to the main looper now, so it does not surface partway
        // through a test.
        idle();
    }

    /** Runs what the main looper holds: broadcasts, handler posts, location fixes. */
    protected static void idle() {
        // Runs the tasks due now; work posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopBackend() {
        // @After runs after every test, passing or failing, so each test's server is shut down.
        backend.stop();
    }

    protected void setPlayServicesInstalled(boolean installed) {
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            shadowOf(context.getPackageManager()).installPackage(info);
        } else {
            // Removing the package makes start() throw "Google Play Services Error", as
            // TrackingControlTest checks.
            shadowOf(context.getPackageManager()).removePackage("com.google.android.gms");
        }
    }

    protected void setLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers switch together; DebugLog.isLocationEnabled reports enabled if either one
        // is on, so turning off only one would not disable location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    /** What ActivityManager reports: ValterexCellManager running or not. */
    protected void setTrackerRunning(boolean running) {
        // An empty list when not running, so a search by class name finds nothing.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, ValterexCellManager.class);
            services.add(info);
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole list ActivityManager returns, which DebugLog.isServiceRunning
        // searches by class name.
        shadowOf(manager).setServices(services);
    }

    /** The actions of the alarms AlarmManager holds. */
    protected List<String> alarmActions() {
        List<String> actions = new ArrayList<>();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Lists only alarms still scheduled, so an action missing from the result shows its alarm
        // was cancelled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // The action comes from the PendingIntent's saved Intent, matching how AlarmScheduler
            // keys each alarm by action.
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    /** The services stopped so far, by class name. */
    protected List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        // Drains the stopped-service queue, so a second call returns only services stopped since
        // the first.
        for (Intent i; (i = shadowOf(context).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    protected Intent nextStartedService() {
        // Each call consumes one started intent and returns null once none are left.
        return shadowOf(context).getNextStartedService();
    }

    /** Android's part: runs a started intent service on the intent. */
    protected void runService(Class<? extends IntentService> service, Intent intent) {
        // Robolectric does not run started services itself; this builds the service, calls
        // onCreate and then runs onHandleIntent on the intent synchronously.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    protected void detectActivity(int type, int times) {
        // One activity at confidence 90, sent times times.
        detectActivities(times, new DetectedActivity(type, 90));
    }

    /** The device side of activity recognition: results sent to ValterexService. */
    protected void detectActivities(int times, DetectedActivity... mostProbableFirst) {
        for (int i = 0; i < times; i++) {
            // A new intent for each repetition, each handled in full before the next, like a
            // stream of recognition results.
            Intent intent = new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_ACTIVITY_RECOGNITION);
            // The list keeps the given order, so the first activity passed is the most probable
            // one, with the current time as the result's time.
            intent.putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(
                    Arrays.asList(mostProbableFirst), System.currentTimeMillis(), 0));
            runService(ValterexService.class, intent);
        }
    }

    protected static Location location(double latitude, double longitude, float accuracy) {
        // A GPS fix; accuracy is in metres.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Set to wall-clock now, so fixes built later in a test carry later times.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}

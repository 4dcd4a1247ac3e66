/*
 * Provides static operations that start, pause, resume and stop parking tracking by combining the
 * stored SdkSettings with the cell manager service, the location manager, activity updates,
 * geofences and alarms. The service level derived from the settings decides which of these are
 * started. startTracking stores the flags and then starts services only when the API key is valid
 * and location is enabled; otherwise it requests a license check. pauseTracking stops the running
 * pieces but leaves the settings in place, which lets resumeTracking and the broadcast receivers
 * restart tracking from them later.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import mobi.valterex.sdk.detection.services.ValterexCellManager;
import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;
import mobi.valterex.sdk.detection.services.ValterexService;

import unnamed.ActivityDetector;
import unnamed.AlarmScheduler;
import unnamed.DebugLog;
import unnamed.GeoPoint;
import unnamed.GeofenceRegistrar;
import unnamed.Logger;
import unnamed.ParkingHistory;
import unnamed.ParkingTracker;
import unnamed.SdkSettings;

public class ValterexController {

    public static final String SDK_PACKAGE = "mobi.valterex.sdk";

    protected static void startTracking(Context context, boolean fullPrecision, boolean searchForParking)
            throws Exception {

        // This check runs before any setting is written, so a failed start leaves the stored state
        // untouched.
        if (!isGooglePlayAvailable(context)){
            throw new Exception("Google Play Services Error");
        }

        // The flags are stored whether or not services start below, so a later resumeTracking can
        // act on them.
        SdkSettings settings = SdkSettings.getInstance(context);
        settings.setAutoDetection(true);
        settings.setFullPrecision(fullPrecision);
        settings.setSearchEnabled(searchForParking);

        if (settings.isValidApiKey()) {
            if (DebugLog.isLocationEnabled(context)) {
                ValterexCellManager.start(context);
                // Without full precision, only the cell manager runs.
                if (fullPrecision)
                    startLocationUpdates(context);
            }
        } else {
            // Request a license check
            Intent intent = new Intent(context, ValterexComService.class);
            intent.setAction("mobi.valterex.sdk.ACTION_LICENSE_CHECK.");
            context.startService(intent);
        }

        // Both values are 43,200,000 ms, which is 12 hours.
        AlarmScheduler.scheduleRepeating(context, 43200000L, 43200000L);
    }

    public static void stopTracking(Context context) {
        // stopTracking does everything pauseTracking does, then calls disableAll on the settings
        // and cancels the repeating alarm that start and resume schedule.
        pauseTracking(context);
        SdkSettings.getInstance(context).disableAll();
        AlarmScheduler.cancelRepeating(context);
    }

    public static void pauseTracking(Context context) {
        // The settings are left alone here, so resumeTracking can rebuild the same service level
        // afterwards.
        stopActivityUpdates(context, "Paused");

        removeGeofences(context);
        AlarmScheduler.cancelAlarm(context);
        ValterexLocationManager.stop(context);
        ValterexCellManager.stop(context);
        // The screen-off alarm is cancelled only when DebugLog reports that it is needed.
        if (DebugLog.isScreenOffAlarmNeeded()) {
            AlarmScheduler.cancelScreenOffAlarm(context);
        }
    }

    protected static void applyFullPrecision(Context context, boolean enable) {
        // The flag is stored even when the tracker is not running, but services change only while
        // the cell manager service runs.
        SdkSettings.getInstance(context).setFullPrecision(enable);

        if (!isTrackerRunning(context))
            return;

        if (enable)
            startLocationUpdates(context);
        else {
            stopActivityUpdates(context, "FullPrecisionOff");
            ValterexLocationManager.stop(context);
        }
    }

    public static void applySearchForParking(Context context, boolean enable) {
        // Only the stored flag changes; no running service is touched.
        SdkSettings.getInstance(context).setSearchEnabled(enable);
    }

    /**
     * Returns true only when location is enabled and the level is above 0. For example, level 1
     * with a valid key starts the cell manager and re-adds a geofence at the last saved parking
     * point, but starts no location updates.
     */
    public static boolean resumeTracking(Context context) {
        if (DebugLog.isLocationEnabled(context)) {
            Logger.logEvent("<<<>>> Resume <<<>>> ");
            int serviceLevel = getServiceLevel(context);

            if (serviceLevel > 0) {
                // With an invalid key no services start, yet the alarm is still scheduled and true
                // is returned.
                if (SdkSettings.getInstance(context).isValidApiKey()){
                    ValterexCellManager.start(context);

                    GeoPoint savedPoint = ParkingHistory.getInstance(context).getLast();
                    if (savedPoint != null) {
                        // Send the last saved position
                        addGeofence(context, savedPoint.toLocation(), ValterexService.GEOFENCE_TAG);
                    }

                    if (serviceLevel > 1) {
                        startLocationUpdates(context);
                    }
                }

                // The first value is 120,000 ms (2 minutes), against 12 hours in startTracking,
                // and the second is 12 hours.
                AlarmScheduler.scheduleRepeating(
                        context,
                        120000L, 43200000L);
                ParkingTracker.getInstance().setAlarm(0L);
                return true;
            }
        }

        // Battery reporting is set up only on the path that returns false, and any exception here
        // is swallowed so that false is still returned.
        try{
            long localInterval = SdkSettings.getInstance(context).getBatteryReportingInterval();
            if (localInterval > 0)
                AlarmScheduler.scheduleBatteryReport(context, localInterval);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /*************************************** LOCATION SERVICES ********************************************/

    public static void startLocationUpdates(Context context) {
        // ActivityDetector is built with true here and with false in stopActivityUpdates.
        new ActivityDetector(context, true).connect();

        // ValterexLocationManager is started here only when the stored full-precision flag is off.
        if (!SdkSettings.getInstance(context).isFullPrecision())
            ValterexLocationManager.startWithAction(context, "STARTING_POINT");
    }

    public static void stopActivityUpdates(Context context, String reason) {
        new ActivityDetector(context, false).connect();
    }

    /**
     * The timestamp becomes the geofence id through its decimal string, so 1000 becomes "1000".
     */
    public static void addGeofence(Context context, Location location, long time) {
        GeofenceRegistrar geofenceManager = new GeofenceRegistrar(context);
        geofenceManager.addLocationGeofence(location, String.valueOf(time));
        // The geofence is added before connect(), the same order removeGeofences uses when it
        // marks geofences for removal.
        geofenceManager.connect();
    }

    public static void addGeofence(Context context, Location location, String id) {
        GeofenceRegistrar geofenceManager = new GeofenceRegistrar(context);
        geofenceManager.addLocationGeofence(location, id);
        geofenceManager.connect();
    }

    public static void removeGeofences(Context context) {
        GeofenceRegistrar geofenceManager = new GeofenceRegistrar(context);
        geofenceManager.markForRemoval();
        geofenceManager.connect();
    }
    
    public static int getSessionState(Context context) {
    	// The context argument is not used.
    	return ParkingTracker.getInstance().getStableReading();
    }

    // 0 = disabled, 1 = auto detection, 2 = auto detection with full precision
    public static int getServiceLevel(Context context) {
        SdkSettings settings = SdkSettings.getInstance(context);
        int returnState = 0;
        // Full precision counts only when auto detection is on, so full precision alone still
        // gives level 0.
        if (settings.isAutoDetection()) {
            returnState = 1;
            if (settings.isFullPrecision())
                returnState = 2;
        }

        return returnState;
    }

    public static boolean isSearchOn(Context context) {
        SdkSettings settings = SdkSettings.getInstance(context);
        // Returns true only when both the server-side and the user-side search flags are set.
        return (settings.isServerSearchEnabled() && settings.isSearchEnabled());
    }

    public static boolean isTrackerRunning(Context context) {
        return DebugLog.isServiceRunning(context, ValterexCellManager.class);
    }

    private static boolean isGooglePlayAvailable(Context context){
        // Any result other than SUCCESS counts as unavailable.
        return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    public static void logSonyStaminaState(Context context)
    {
        Logger.logEvent("In Service Sony Stamina mode is "
                + (ParkingTracker.getInstance().isAlarmExpired()?
                " Activated" : " De-Activated")
                + " - and device charging is "
                + DebugLog.isCharging(context));

        // When the tracker's alarm has expired, tracking is paused and the communication service
        // is told about the stamina state.
        if (ParkingTracker.getInstance().isAlarmExpired()) {
            // Pause tracking
            ValterexController.pauseTracking(context);
            // Report the stamina state to the communication service
            Intent intent = new Intent(context, ValterexComService.class);
            intent.setAction(ValterexComService.ACTION_SONY_STAMINA_STATUS);
            context.startService(intent);
        }
    }
}

/*
 * Checks Valterex's public controls against the device state the base class sets up. Without Play
 * services, start fails and leaves nothing enabled. With a valid key, start runs
 * ValterexCellManager, activity updates and the repeating licence alarm; without a key, it first
 * queues the licence check. Stop clears both stored modes and cancels the alarm, restart resumes
 * only while location is on, and the precision and search switches update both the settings and
 * the running updates.
 */
package mobi.valterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognition;

import mobi.valterex.sdk.detection.services.ValterexCellManager;
import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

import org.junit.Test;

import unnamed.SdkSettings;

/** Start, stop, restart and the mode switches. */
public class TrackingControlTest extends SdkTestCase {

    @Test
    public void startWithoutPlayServicesThrowsAndChangesNothing() {
        setPlayServicesInstalled(false);
        try {
            Valterex.getInstance(context).start();
            // Reached only if start() did not throw.
            fail();
        } catch (Exception e) {
            assertEquals("Google Play Services Error", e.getMessage());
        }
        assertFalse(SdkSettings.getInstance(context).isAutoDetection());
        assertFalse(Valterex.getInstance(context).isEnabled());
        // Nothing was started, so the started-service queue is empty.
        assertNull(nextStartedService());
    }

    @Test
    public void startWithValidKeyStartsCellManagerAndLocationUpdates() throws Exception {
        // With the key already valid, the first started service is expected to be
        // ValterexCellManager rather than the licence check.
        SdkSettings.getInstance(context).setValidApiKey(true);
        Valterex valterex = Valterex.getInstance(context);
        // Set before start(), so full precision is already stored as on when tracking begins.
        valterex.enableFullPrecision(true);
        valterex.start();
        // Runs the work start() posted to the main looper before the assertions.
        idle();

        assertTrue(valterex.isEnabled());
        assertTrue(SdkSettings.getInstance(context).isFullPrecision());
        assertEquals(ValterexCellManager.class.getName(), nextStartedService().getComponent().getClassName());
        // A non-null pending intent means activity updates were requested.
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
        assertTrue(alarmActions().contains(ValterexComService.ACTION_LICENSE_CHECK));
    }

    @Test
    public void startWithoutKeyAsksForLicenceCheck() throws Exception {
        // No idle() here: the licence-check intent is expected straight after start(), queued
        // before anything on the looper runs.
        Valterex.getInstance(context).start();

        Intent intent = nextStartedService();
        assertEquals(ValterexComService.class.getName(), intent.getComponent().getClassName());
        assertEquals(ValterexComService.ACTION_LICENSE_CHECK, intent.getAction());
        assertTrue(SdkSettings.getInstance(context).isAutoDetection());
    }

    @Test
    public void stopClearsModesAndCancelsTheRepeatingAlarm() throws Exception {
        SdkSettings.getInstance(context).setValidApiKey(true);
        Valterex valterex = Valterex.getInstance(context);
        valterex.enableFullPrecision(true);
        valterex.start();
        // stop() follows start() at once, without idle(), and must still undo everything start()
        // set.
        valterex.stop();

        assertFalse(valterex.isEnabled());
        assertFalse(valterex.isFullPrecisionEnabled());
        assertFalse(SdkSettings.getInstance(context).isAutoDetection());
        assertFalse(SdkSettings.getInstance(context).isFullPrecision());
        // Only alarms still scheduled are listed, so the licence check's absence shows the
        // repeating alarm was cancelled.
        assertFalse(alarmActions().contains(ValterexComService.ACTION_LICENSE_CHECK));
    }

    @Test
    public void restartResumesOnlyWithLocationOn() {
        SdkSettings settings = SdkSettings.getInstance(context);
        settings.setValidApiKey(true);
        // Stored flags as a previous run with tracking on would leave them; resumeTracking reads
        // them instead of start().
        settings.setAutoDetection(true);
        settings.setFullPrecision(true);

        assertTrue(ValterexController.resumeTracking(context));
        idle();
        assertEquals(ValterexCellManager.class.getName(), nextStartedService().getComponent().getClassName());
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());

        // With both providers off, restart() is expected to leave tracking disabled.
        setLocationEnabled(false);
        Valterex.getInstance(context).restart();
        assertFalse(Valterex.getInstance(context).isEnabled());
    }

    @Test
    public void modeSwitchesChangeStoredModesAndRunningUpdates() throws Exception {
        SdkSettings.getInstance(context).setValidApiKey(true);
        Valterex valterex = Valterex.getInstance(context);
        valterex.start();
        // ActivityManager reports ValterexCellManager as running, so the switches below act on a
        // live tracker.
        setTrackerRunning(true);

        valterex.enableFullPrecision(true);
        idle();
        assertTrue(SdkSettings.getInstance(context).isFullPrecision());
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());

        valterex.enableFullPrecision(false);
        idle();
        assertFalse(SdkSettings.getInstance(context).isFullPrecision());
        // Turning full precision off while tracking removes the activity updates and stops
        // ValterexLocationManager.
        assertNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
        assertTrue(stoppedServices().contains(ValterexLocationManager.class.getName()));

        // Only the stored setting and the getter are checked for search; no running service is
        // inspected.
        valterex.enableSearchForParking(true);
        assertTrue(SdkSettings.getInstance(context).isSearchEnabled());
        assertTrue(valterex.isSearchForParkingEnabled());
    }
}

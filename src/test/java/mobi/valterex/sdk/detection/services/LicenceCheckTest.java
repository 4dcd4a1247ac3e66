/*
 * Covers both answers to the licence check. The refusal path runs ValterexComService against the
 * local ParkingBackend, which answers every check with 401, or against no server once that is
 * stopped. The acceptance path calls ComServiceCallback.onSuccess and applyConfiguration directly
 * with hand-written JSON, then reads SdkSettings, pending alarms and started services.
 */
package mobi.valterex.sdk.detection.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import mobi.valterex.sdk.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.SdkSettings;

/** The licence check against the backend stand-in, and the configuration behind it. */
public class LicenceCheckTest extends SdkTestCase {

    private void checkLicence() {
        runService(ValterexComService.class,
                new Intent(context, ValterexComService.class).setAction(ValterexComService.ACTION_LICENSE_CHECK));
    }

    @Test
    public void refusedCheckInvalidatesKeyPausesAndTellsTheApp() {
        SdkSettings.getInstance(context).setValidApiKey(true);
        checkLicence();

        // The 401 status reaches the app's listener unchanged, the key is marked invalid and the
        // cell tracker is stopped.
        assertEquals(Arrays.asList("activationFailed(401)"), listener.calls);
        assertFalse(SdkSettings.getInstance(context).isValidApiKey());
        assertTrue(stoppedServices().contains(ValterexCellManager.class.getName()));
    }

    @Test
    public void checkWithNoAnswerChangesNothing() {
        SdkSettings.getInstance(context).setValidApiKey(true);
        // With the server stopped the request gets no answer at all, which is not handled as a
        // refusal: the key stays valid and the listener hears nothing.
        backend.stop();
        checkLicence();

        assertEquals(Collections.emptyList(), listener.calls);
        assertTrue(SdkSettings.getInstance(context).isValidApiKey());
    }

    @Test
    public void acceptedCheckAppliesConfigurationAndResumes() throws Exception {
        SdkSettings settings = SdkSettings.getInstance(context);
        settings.setAutoDetection(true);
        ValterexComService service = Robolectric.buildIntentService(ValterexComService.class).create().get();

        // searching_detection_enabled 0 turns server search off, and battery reporting 1 with
        // interval 60000 stores that interval and schedules the battery alarm; success also marks
        // the key valid and, with auto detection on, starts the cell tracker.
        new ComServiceCallback(service, context).onSuccess(new JSONObject(
                "{\"success\": true, \"configuration\": {\"searching_detection_enabled\": 0,"
                        + " \"battery_level_reporting_enabled\": 1, \"battery_level_reporting_interval\": 60000}}"));

        assertFalse(settings.isServerSearchEnabled());
        assertEquals(60000, settings.getBatteryReportingInterval());
        assertTrue(alarmActions().contains(ValterexComService.ACTION_TRANSMIT_BATTERY_STATUS));
        assertTrue(settings.isValidApiKey());
        assertEquals(ValterexCellManager.class.getName(), nextStartedService().getComponent().getClassName());

        // Reporting switched to 0 cancels the battery alarm and stores -1 as the interval, even
        // though the JSON still says 60000.
        service.applyConfiguration(new JSONObject(
                "{\"configuration\": {\"battery_level_reporting_enabled\": 0, \"battery_level_reporting_interval\": 60000}}"));
        assertFalse(alarmActions().contains(ValterexComService.ACTION_TRANSMIT_BATTERY_STATUS));
        assertEquals(-1, settings.getBatteryReportingInterval());
    }
}

/*
 * Exercises the SDK's reaction to device broadcasts under Robolectric: battery state, the charger,
 * the location switch, and screen on and off after startSonyTracking sets the manufacturer. Each
 * test sends broadcasts or runs a service with a chosen action and lets the main looper run with
 * idle(). It then reads services started or stopped, pending alarm actions, the SdkSettings and
 * ParkingTracker singletons and the posts received by the local ParkingBackend, waiting up to five
 * seconds for a post with awaitPost.
 */
package mobi.valterex.sdk.detection.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import java.util.Collections;

import mobi.valterex.sdk.SdkTestCase;
import mobi.valterex.sdk.detection.services.ValterexCellManager;
import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdk.detection.services.ValterexService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import unnamed.ParkingTracker;
import unnamed.SdkSettings;

/** Battery reports, charger, location switch and Sony's stamina mode. */
public class DeviceEventsTest extends SdkTestCase {

    private void transmitBatteryStatus() {
        runService(ValterexComService.class, new Intent(context, ValterexComService.class)
                .setAction(ValterexComService.ACTION_TRANSMIT_BATTERY_STATUS));
    }

    @Test
    public void secondBatteryReportPostsTheIntervalWithTheChargeBetween() throws Exception {
        // Level 160 on a scale of 200 is a charge of 80, the start level asserted below; the
        // intent is sticky, so it stays readable after the broadcast is over.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 160).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        transmitBatteryStatus();
        assertEquals(80f, SdkSettings.getInstance(context).getBatteryStartLevel(), 0);
        assertTrue(backend.posts().isEmpty());

        // The charger connection between the two reports is the only charging the test makes, and
        // the second report counts it as 1.
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(SdkSettings.getInstance(context).getLastChargingTime() > 0);

        transmitBatteryStatus();
        // The second report posts a battery_level event carrying the start level from the first
        // report, 80, and the health taken from the sticky intent.
        JSONObject event = new JSONObject(backend.awaitPost("/v3/events", 5000).body()).getJSONObject("event");
        assertEquals("battery_level", event.getString("event"));
        assertEquals(80, event.getInt("battery_level_at_start"));
        assertEquals(1, event.getInt("battery_level_recharged_in_interval"));
        assertEquals("good", event.getString("battery_health"));
    }

    @Test
    public void locationSwitchResumesAndPausesTracking() {
        SdkSettings.getInstance(context).setValidApiKey(true);
        SdkSettings.getInstance(context).setAutoDetection(true);
        setLocationEnabled(false);
        idle();
        assertEquals(Collections.emptyList(), stoppedServices());

        setLocationEnabled(true);
        idle();
        assertEquals(ValterexCellManager.class.getName(), nextStartedService().getComponent().getClassName());

        // The pause is checked only once the tracker is marked running; the first switch-off, made
        // while nothing ran, stopped nothing.
        setTrackerRunning(true);
        setLocationEnabled(false);
        idle();
        assertTrue(stoppedServices().contains(ValterexCellManager.class.getName()));
    }

    /**
     * Starts the cell tracker and checks that screen-off leaves exactly one alarm, the stamina
     * check; the controller is returned so a test can destroy the service.
     */
    private ServiceController<ValterexCellManager> startSonyTracking() {
        ShadowBuild.setManufacturer("Sony");
        SdkSettings.getInstance(context).setAutoDetection(true);
        ServiceController<ValterexCellManager> tracker =
                Robolectric.buildService(ValterexCellManager.class).create().startCommand(0, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(Collections.singletonList(ValterexService.ACTION_SONY_STAMINA_CHECK), alarmActions());
        return tracker;
    }

    @Test
    public void screenReceiverIsUnregisteredOnceWithTheSonyTracker() {
        // There is no assertion: the test passes when unregistering again after destroy() throws
        // nothing.
        startSonyTracking().destroy();
        ScreenOnOffReceiver.unregister(context);
    }

    @Test
    public void screenOnAfterAHeldBackAlarmPausesAndReportsStamina() throws Exception {
        startSonyTracking();
        // An alarm time six minutes in the past is the held-back check named in the test; with it,
        // screen-on stops the tracker and starts a stamina report.
        ParkingTracker.getInstance().setAlarm(System.currentTimeMillis() - 6 * 60 * 1000);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();

        assertTrue(stoppedServices().contains(ValterexCellManager.class.getName()));
        Intent report = nextStartedService();
        assertEquals(ValterexComService.ACTION_SONY_STAMINA_STATUS, report.getAction());
        // Robolectric only records started services, so the report intent is run here to make it
        // post.
        runService(ValterexComService.class, report);
        JSONObject event = new JSONObject(backend.awaitPost("/v3/events", 5000).body()).getJSONObject("event");
        assertEquals("Sony-stamina-mode-detected-on", event.getString("event"));
    }

    @Test
    public void alarmOnTimeReschedulesAndScreenOnReportsNothing() {
        startSonyTracking();
        runService(ValterexService.class,
                new Intent(context, ValterexService.class).setAction(ValterexService.ACTION_SONY_STAMINA_CHECK));
        assertEquals(Collections.singletonList(ValterexService.ACTION_SONY_STAMINA_CHECK), alarmActions());

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // With no held-back alarm, screen-on only cancels the pending check: nothing is stopped or
        // started.
        assertEquals(Collections.emptyList(), alarmActions());
        assertEquals(Collections.emptyList(), stoppedServices());
        assertNull(nextStartedService());
    }
}

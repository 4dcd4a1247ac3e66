/*
 * Wraps AlarmManager for the SDK's timed work. Repeating alarms (licence check, battery report)
 * start ValterexComService, and one-shot alarms (parking confirmation, stamina check) start
 * ValterexService. Each alarm is keyed by its service class and action, so a cancel rebuilds the
 * same PendingIntent to match it. The one-shot schedulers also update ParkingTracker, keeping its
 * parked flag and alarm time in step with the alarms.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdk.detection.services.ValterexService;

/**
 * AlarmManager alarms that start the SDK's services. Delays and intervals are in milliseconds.
 */
public class AlarmScheduler {

	private static PendingIntent serviceIntent(Context context, Class service, String action) {
		Intent intent = new Intent(context, service);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT means a second alarm with the same class and
		// action reuses one PendingIntent. AlarmManager then replaces the earlier alarm instead of
		// adding another, and cancel() matches it by the same key.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static void setRepeating(Context context, long firstDelay, long interval, String action) {
		// RTC_WAKEUP counts in wall-clock time and wakes the device. For example, firstDelay 60000
		// with interval 3600000 fires one minute from now and then every hour.
		alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstDelay,
				interval, serviceIntent(context, ValterexComService.class, action));
	}

	/**
	 * Returns the absolute due time, now plus delay, so callers can record it in ParkingTracker.
	 */
	private static long setOnce(Context context, long delay, String action) {
		long time = System.currentTimeMillis() + delay;
		// Scheduling the same action again moves its due time rather than adding a second pending
		// alarm.
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, time, serviceIntent(context, ValterexService.class, action));
		return time;
	}

	private static void cancel(Context context, Class service, String action) {
		alarmManager(context).cancel(serviceIntent(context, service, action));
	}

	// The repeating license check
	public static void scheduleRepeating(Context context, long firstDelay, long interval) {
		setRepeating(context, firstDelay, interval, ValterexComService.ACTION_LICENSE_CHECK);
	}

	public static void cancelRepeating(Context context) {
		cancel(context, ValterexComService.class, ValterexComService.ACTION_LICENSE_CHECK);
	}

	public static void scheduleBatteryReport(Context context, long interval) {
		// The interval doubles as the first delay, so the first battery report comes one interval
		// from now, not at once.
		setRepeating(context, interval, interval, ValterexComService.ACTION_TRANSMIT_BATTERY_STATUS);
	}

	/**
	 * The stored interval is cleared too, so a later configuration schedules the report again.
	 */
	public static void cancelBatteryReporting(Context context) {
		cancel(context, ValterexComService.class, ValterexComService.ACTION_TRANSMIT_BATTERY_STATUS);
		SdkSettings.getInstance(context).setBatteryReportingInterval(-1);
	}

	/**
	 * The tracker counts as parked from now on, with the confirmation time as its leave time.
	 */
	public static void scheduleParkingConfirmation(Context context, long delay) {
		long time = setOnce(context, delay, ValterexService.ACTION_PARKING_CONFIRMED);
		ParkingTracker.getInstance().setParked(true, time);
	}

	// The vehicle moved again before the confirmation
	public static void cancelParkingConfirmation(Context context) {
		// Cancels the confirmation alarm first and then marks the tracker unparked as of now,
		// undoing both effects of scheduleParkingConfirmation.
		cancelAlarm(context);
		ParkingTracker.getInstance().setParked(false, System.currentTimeMillis());
	}

	public static void cancelAlarm(Context context) {
		cancel(context, ValterexService.class, ValterexService.ACTION_PARKING_CONFIRMED);
	}

	/**
	 * The due time is recorded in the tracker: an alarm that Sony's stamina mode held back more
	 * than five minutes past it shows that mode is on.
	 */
	public static void scheduleScreenOffAlarm(Context context, long delay) {
		// setOnce returns now plus delay; the tracker keeps it as the due time, to be compared
		// with when the alarm actually fires.
		ParkingTracker.getInstance().setAlarm(setOnce(context, delay, ValterexService.ACTION_SONY_STAMINA_CHECK));
	}

	public static void scheduleStaminaCheck(Context context, long delay) {
		// Uses the same action and class as scheduleScreenOffAlarm, so calling both leaves a
		// single pending alarm with the later due time.
		scheduleScreenOffAlarm(context, delay);
	}

	// The recorded due time is kept
	public static void cancelScreenOffAlarm(Context context) {
		cancel(context, ValterexService.class, ValterexService.ACTION_SONY_STAMINA_CHECK);
	}
}

/*
 * Logs under a fixed tag and answers device questions from system services: is a service class
 * running, is a location provider on, is the device charging, what is its Android ID, and is the
 * screen-off alarm needed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Debug logging and the device state checks the SDK makes before it acts.
 */
public class DebugLog {

	private static final String TAG = "Valterex";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static boolean isServiceRunning(Context context, Class serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list; entries are matched by fully qualified class
		// name only.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName())) return true;
		}
		return false;
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider counts, so a device with only network location on still reports location
		// as enabled.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Read from the sticky battery broadcast; false when there is none.
	 */
	public static boolean isCharging(Context context) {
		// A null receiver registers nothing and only returns the last sticky battery intent.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) return false;
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging; a missing status reads as -1 and gives false.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Sony's stamina mode holds alarms back while the screen is off; the screen receiver that
	 * detects it is registered on Sony devices only.
	 */
	public static boolean isScreenOffAlarmNeeded() {
		// Depends on the manufacturer check alone, not on whether any power-saving mode is active.
		return DeviceUtils.isSonyDevice();
	}
}

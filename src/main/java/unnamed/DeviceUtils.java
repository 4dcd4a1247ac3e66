/*
 * Reads battery level and design capacity, checks the manufacturer and records events through
 * Logger. It starts battery reporting by storing the interval in SdkSettings before setting the
 * repeating alarm through AlarmScheduler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class DeviceUtils {

	/**
	 * Percentage from the sticky battery broadcast, or -1 when there is none.
	 */
	public static int getBatteryLevel(Context context) {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) return -1;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer division scales to a percentage, e.g. level 150 of scale 200 gives 75. A missing
		// or zero scale gives -1 rather than dividing by zero.
		return scale > 0 ? level * 100 / scale : -1;
	}

	/**
	 * Design capacity in mAh from the platform's power profile, which is not public API; 0 when it
	 * cannot be read.
	 */
	public static double getBatteryCapacity(Context context) {
		try {
			Class powerProfile = Class.forName("com.android.internal.os.PowerProfile");
			Object profile = powerProfile.getConstructor(Context.class).newInstance(context);
			// Any failure of the reflective class lookup, constructor or call, including a class
			// the platform lacks, is logged and gives 0.
			return (Double) powerProfile.getMethod("getBatteryCapacity").invoke(profile);
		} catch (Exception e) {
			Logger.logException(e);
			return 0;
		}
	}

	public static boolean isSonyDevice() {
		// Compared without regard to case, so any capitalisation of the manufacturer string
		// matches.
		return "sony".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void recordEvent(String name) {
		Logger.logEvent(name);
	}

	/**
	 * The stored interval is what a later configuration is compared against.
	 */
	public static void scheduleBatteryReporting(Context context, long interval) {
		// The setting is written first and then the alarm is set;
		// AlarmScheduler.cancelBatteryReporting undoes both, resetting the setting to -1.
		SdkSettings.getInstance(context).setBatteryReportingInterval(interval);
		AlarmScheduler.scheduleBatteryReport(context, interval);
	}
}

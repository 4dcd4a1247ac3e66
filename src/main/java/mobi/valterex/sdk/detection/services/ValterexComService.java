/*
 * IntentService that handles server communication one intent at a time on its worker thread,
 * chosen by action: battery reporting, the API key check and a stamina-mode report. The key check
 * gives ComServiceCallback to ValterexClient, and the callback then calls applyConfiguration or
 * onActivationFailed. Battery reporting keeps a baseline level and time in SdkSettings between
 * runs, so each report covers the span since the previous run.
 */
package mobi.valterex.sdk.detection.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexController;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlarmScheduler;
import unnamed.BatteryStats;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ValterexClient;
import unnamed.SdkSettings;

/**
 * CommunicationService
 */
public class ValterexComService extends IntentService
{

	public static final String PACKAGE_NAME = "mobi.valterex.sdk";

	public static final String ACTION_LICENSE_CHECK = PACKAGE_NAME + ".ACTION_LICENSE_CHECK.";

	public static final String ACTION_TRANSMIT_BATTERY_STATUS = PACKAGE_NAME + ".ACTION_TRANSMIT_BATTERY_STATUS.";

	public static final String ACTION_SONY_STAMINA_STATUS = PACKAGE_NAME + ".ACTION_SONY_STAMINA_ACTIVE_STATUS";


	public ValterexComService()
	{
		super("ValterexComService");
	}

	/**
	 * A null action returns false and starts nothing.
	 */
	public static boolean startWithAction(Context context, String action)
	{
		if (action == null)
		{
			return false;
		}
		Intent intent = new Intent(context, ValterexComService.class);
		intent.setAction(action);
		context.startService(intent);
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{

			if (intent == null)
			{
				return;
			}

			final String action = intent.getAction();

			// Unknown actions are ignored; exceptions from any handler are logged here and not
			// rethrown.
			if (ACTION_TRANSMIT_BATTERY_STATUS.equals(action))
			{
				transmitBatteryStatus(intent);
			} else if (ACTION_LICENSE_CHECK.equals(action))
			{
				requestLicenseCheck();
			} else if (ACTION_SONY_STAMINA_STATUS.equals(action))
			{
				reportSonyStamina();
			}


		} catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.logException(ex);
		}
	}

	private void reportSonyStamina()
	{
		ValterexClient client = ValterexClient.getInstance(this);
		client.sendSonyStaminaDetected();
	}

	private void requestLicenseCheck()
	{
		// The service is both the target of the configuration and failure callbacks and the
		// Context for them.
		ComServiceCallback callback = new ComServiceCallback(this, this);
		ValterexClient client = ValterexClient.getInstance(this);
		client.validateApiKey(callback);
	}

	/**
	 * Marks the key invalid first, so the flag is stored even if pausing or the app listener
	 * throws, which is only logged.
	 */
	void onActivationFailed(int statusCode)
	{
		SdkSettings sdkSettings = SdkSettings.getInstance(this);
		sdkSettings.setValidApiKey(false);

		try
		{
			ValterexController.pauseTracking(this);
			Valterex.getInstance(this).getListener().activationFailed(statusCode);
		} catch (Exception ex)
		{
			Logger.logException(ex);
		}
	}

	void applyConfiguration(JSONObject response)
	{
		try
		{
			JSONObject configuration = response.getJSONObject("configuration");
			SdkSettings sdkSettings = SdkSettings.getInstance(this);
			// Each setting has its own try, so a missing search key does not stop the battery
			// settings from being applied.
			try
			{
				// Only the value 1 turns server search on; any other number turns it off, and a
				// missing key leaves the stored setting as it was.
				boolean isOn = (configuration.getLong("searching_detection_enabled") == 1);
				sdkSettings.setServerSearchEnabled(isOn);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				long batteryStatusReportStatus = configuration.getLong("battery_level_reporting_enabled");
				long batteryStatusReportInterval = configuration.getLong("battery_level_reporting_interval");

				if (batteryStatusReportStatus == 1)
				{
					// Rescheduling happens only when the interval differs from the stored one, so
					// repeated checks with the same value leave the existing schedule alone.
					if (sdkSettings.getBatteryReportingInterval() != batteryStatusReportInterval)
					{
						DeviceUtils.scheduleBatteryReporting(this, batteryStatusReportInterval);
					}
				} else
				{
					// Any value other than 1 cancels battery reporting.
					AlarmScheduler.cancelBatteryReporting(this);
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void transmitBatteryStatus(Intent intent)
	{
		SdkSettings settings = SdkSettings.getInstance(getApplicationContext());
		// Registering a null receiver returns the sticky battery broadcast at once, without
		// subscribing to later changes.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Level as a percentage, e.g. raw 45 on a scale of 50 gives 90.0.
		float batteryLevel = (rawLevel / (float) scale) * 100;

		// A negative stored start level counts as no baseline: this run stores the level and time
		// and returns without sending, so the first report comes on the next run.
		if (settings.getBatteryStartLevel() < 0)
		{
			settings.setBatteryStartTime(System.currentTimeMillis());
			settings.setBatteryStartLevel(batteryLevel);
			return;
		}

		// Are we charging / charged?
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging =
				status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;

		boolean isChargedInInterval = false;

		// Counts as recharged when the last charging time lies between the baseline time and now,
		// e.g. baseline 1,000,000 ms, charge at 1,500,000 ms, now 2,000,000 ms.
		if (settings.getLastChargingTime() >= settings.getBatteryStartTime()
				&& settings.getLastChargingTime() <= System.currentTimeMillis())
		{
			isChargedInInterval = true;
		}

		String health = "";
		int healthVariable = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		// Health codes not listed here leave health as the empty string.
		switch (healthVariable)
		{
			case BatteryManager.BATTERY_HEALTH_DEAD:
				health = "dead";
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				health = "good";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				health = "overheat";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				health = "over voltage";
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				health = "unknown";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				health = "unspecified failure";
				break;
		}

		BatteryStats stats = new BatteryStats();

		stats.levelAtStart = settings.getBatteryStartLevel();
		stats.levelAtEnd = batteryLevel;
		// Elapsed time since the baseline, turned from milliseconds into seconds, e.g. 900,000 ms
		// becomes 900.
		stats.levelCheckInterval = (System.currentTimeMillis() - settings.getBatteryStartTime());
		stats.levelCheckInterval /= 1000;
		stats.isRechargedInInterval = (isCharging || isChargedInInterval) ? 1 : 0;

		stats.batteryCapacity = DeviceUtils.getBatteryCapacity(getApplicationContext());
		stats.batteryHealth = health;
		stats.batteryTechnology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		stats.isTrackingRunning = ValterexController.isTrackerRunning(this) ? 1 : 0;

		// The baseline moves to this reading before sending, so the next report starts from here.
		settings.setBatteryStartTime(System.currentTimeMillis());
		settings.setBatteryStartLevel(batteryLevel);

		ValterexClient client = ValterexClient.getInstance(this);
		client.sendBatteryLevel(stats);
	}
}

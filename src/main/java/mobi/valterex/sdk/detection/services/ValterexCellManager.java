/*
 * Sticky started service that registers CellChangeListener with TelephonyManager for cell-location
 * changes, but only while auto detection is on. On devices that pass the DeviceUtils device check
 * with isAvailable set, it also registers a screen on/off receiver. onStartCommand assigns
 * telephonyManager, which the listener and onDestroy later use to unregister. start and stop are
 * the entry points for callers.
 */
package mobi.valterex.sdk.detection.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.valterex.sdk.detection.recievers.ScreenOnOffReceiver;

import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.SdkSettings;

public class ValterexCellManager extends Service
{
	TelephonyManager telephonyManager;
	/**
	 * Delay of 10,000 ms between a cell callback and the next forced cell-location request.
	 */
	final static long CELL_UPDATE_DELAY_MS = 10 * 1000;

	static public boolean start(Context context)
	{
		// A null context returns false without starting anything.
		if(context == null)
		{
			return false;
		}

		Intent service = new Intent(context, ValterexCellManager.class);
		context.startService(service);
		return true;
	}

	public static void stop(Context context) throws NullPointerException
	{
		Intent service = new Intent(context, ValterexCellManager.class);
		context.stopService(service);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		Logger.logEvent("ValterexCellManager Destroyed ");

		try
		{
			// telephonyManager stays null if onStartCommand never ran with auto detection on; the
			// catch then takes the exception, and the receiver unregister is skipped.
			telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);

			if (DeviceUtils.isSonyDevice()) {
				SdkSettings sdkSettings = SdkSettings.getInstance(getApplicationContext());
				if (sdkSettings.isAvailable())
				{
					ScreenOnOffReceiver.unregister(getApplicationContext());
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		SdkSettings sdkSettings = SdkSettings.getInstance(getApplicationContext());

		if (sdkSettings.isAutoDetection())
		{
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_CELL_LOCATION);

			Logger.logEvent("Is Sony device " + DeviceUtils.isSonyDevice());

			if (DeviceUtils.isSonyDevice())
			{
				if (sdkSettings.isAvailable())
				{
					ScreenOnOffReceiver.register(getApplicationContext());
				}
			}
		}

		// START_STICKY lets the system restart the service after it is killed, which runs this
		// method again and registers the listener anew.
		return START_STICKY;
	}

	/**
	 * Created with the service, so registering and unregistering always pass the same listener
	 * object.
	 */
	final PhoneStateListener cellListener = new CellChangeListener(this);
}

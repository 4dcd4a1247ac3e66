/*
 * Delayed task posted by CellChangeListener that requests a fresh cell location, unless auto
 * detection was turned off during the delay.
 */
package mobi.valterex.sdk.detection.services;

import android.telephony.CellLocation;

import unnamed.SdkSettings;

class CellLocationUpdater implements Runnable
{
	final CellChangeListener listener;

	CellLocationUpdater(CellChangeListener cellChangeListener)
	{
		this.listener = cellChangeListener;
	}

	@Override
	public void run()
	{
		SdkSettings sdkSettings = SdkSettings.getInstance(listener.cellManager.getApplicationContext());

		if (!sdkSettings.isAutoDetection())
		{
			return;
		}

		CellLocation.requestLocationUpdate();
	}
}

/*
 * Watches cell-tower changes while auto detection is on. If detection is not stopped and the cell
 * differs from the one stored in ParkingTracker, the vehicle is treated as leaving: detection is
 * stopped and location updates start through ValterexController. Each callback stores the current
 * cell. It then posts CellLocationUpdater ten seconds later to ask for a fresh cell location,
 * which keeps callbacks arriving.
 */
package mobi.valterex.sdk.detection.services;

import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import mobi.valterex.sdk.ValterexController;

import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ParkingTracker;
import unnamed.SdkSettings;

class CellChangeListener extends PhoneStateListener
{

	final ValterexCellManager cellManager;

	CellChangeListener(ValterexCellManager cellManager)
	{
		this.cellManager = cellManager;
	}

	@Override
	public void onCellLocationChanged(CellLocation cellLocation)
	{
		super.onCellLocationChanged(cellLocation);


		SdkSettings sdkSettings = SdkSettings.getInstance(cellManager.getApplicationContext());

		if (!sdkSettings.isAutoDetection())
		{
			// cellListener is this same instance, so turning auto detection off unregisters it on
			// its next callback, and the re-request loop ends.
			cellManager.telephonyManager.listen(cellManager.cellListener, PhoneStateListener.LISTEN_NONE);  //Turn it off
			return;
		}

		if (cellLocation == null)
		{
			return;
		}

		// Cells are compared by their toString text, so any change in that text counts as a new
		// cell.
		String cellId = cellLocation.toString();

		ParkingTracker trackingState = ParkingTracker.getInstance();

		// When no cell is stored yet, the first callback only records it and triggers nothing.
		if (!trackingState.isDetectionStopped() && trackingState.getCellId() != null)
		{
			if (!trackingState.getCellId().equals(cellId)) //Vehicle Departure
			{
				Logger.logEvent("Battery level is " + DeviceUtils.getBatteryLevel(cellManager.getApplicationContext()));
				trackingState.stopDetection();
				ValterexController.startLocationUpdates(cellManager.getApplicationContext());
				Logger.logEvent("CELL_CHANGED");
			}
		}
		trackingState.setCellId(cellId);

		// Request a fresh cell location after a delay
		Handler handler = new Handler();
		handler.postDelayed(new CellLocationUpdater(this), ValterexCellManager.CELL_UPDATE_DELAY_MS);
	}


}

/*
 * Registers or removes activity-recognition updates with Google Play services over a single
 * connection. A caller builds the object with the direction it wants and calls connect. The
 * client's onConnected callback then either requests updates every three seconds or removes them,
 * delivering through a service PendingIntent in both cases, and disconnects right after issuing
 * the call. A failed connection reports the error code to the SDK listener, removes geofences and
 * turns off the three switches cleared by SdkSettings.disableAll.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.ActivityRecognition;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexController;
import mobi.valterex.sdk.ValterexEventDispatcher;
import mobi.valterex.sdk.detection.services.ValterexService;

public class ActivityDetector implements
		ConnectionCallbacks,
		OnConnectionFailedListener {

	private Context context;
	private GoogleApiClient apiClient;
	private PendingIntent pendingIntent;

	/**
	 * Fixed at construction, so one instance can only request updates or only remove them; the
	 * other direction needs a new instance.
	 */
	private boolean requestUpdates;
	private final int UPDATE_INTERVAL_MS = 3000;

	public ActivityDetector(Context context, boolean requestUpdates) {
		this.context = context;
		this.requestUpdates = requestUpdates;
	}

	public void connect() {
		getApiClient().connect();
	}
	
	private void requestActivityUpdates() {
		// Reads the field directly, which works because this runs only from onConnected, after
		// connect has built the client.
		ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, UPDATE_INTERVAL_MS, getPendingIntent());

		if (getApiClient().isConnected()) getApiClient().disconnect();
	}

	private void removeActivityUpdates() {
		ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, getPendingIntent());

		if (getApiClient().isConnected()) getApiClient().disconnect();
	}

	/**
	 * Request code 0 plus the same component and action make every instance's PendingIntent match,
	 * so an instance built for removal cancels updates that another instance requested.
	 */
	protected PendingIntent getPendingIntent() {
		if (pendingIntent == null) {
			Intent intent = new Intent(context, ValterexService.class);
			intent.setAction(ValterexService.ACTION_ACTIVITY_RECOGNITION);
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	protected synchronized GoogleApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(context)
			.addApi(ActivityRecognition.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
		}
		return apiClient;
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (requestUpdates) {
			requestActivityUpdates();
		} else {
			removeActivityUpdates();
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        ValterexEventDispatcher.notifyActivationFailed(Valterex.getInstance(context).getListener(), result.getErrorCode());
        ValterexController.removeGeofences(context);
		SdkSettings.getInstance(context).disableAll();
	}

}

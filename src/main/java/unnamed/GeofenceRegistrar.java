/*
 * Adds or removes exit geofences through Google Play services over one connection. Callers first
 * fill the geofence list with addLocationGeofence or replaceGeofences, or call markForRemoval, and
 * only then call connect. onConnected reads that state, issues one add or remove call with a
 * service PendingIntent, and disconnects. Each geofence is a 50 m circle that never expires and
 * fires only on exit.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import mobi.valterex.sdk.detection.services.ValterexService;

public class GeofenceRegistrar implements ConnectionCallbacks,
OnConnectionFailedListener, LocationListener {
	
	Context context;
	GoogleApiClient apiClient;
	/**
	 * Once set, it stays true, so this instance never adds geofences afterwards.
	 */
	private boolean removing;
    private ArrayList<Geofence> geofences;

	protected synchronized GoogleApiClient getApiClient() {
		if (apiClient== null) {
			apiClient = new GoogleApiClient.Builder(context)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
		}
		return apiClient;
	}
	
	/**
	 * A new PendingIntent is built on each call, but with the same component, action and request
	 * code it matches earlier ones. Removal therefore cancels every geofence registered through
	 * this intent, whichever method queued it.
	 */
	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(context, ValterexService.class);
		intent.setAction(ValterexService.ACTION_GEOFENCE);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public GeofenceRegistrar(Context context) {
		this.context = context;
		geofences = new ArrayList<>();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	@Override
	public void onConnected(Bundle bundle) {

		if (removing) {
			LocationServices.GeofencingApi.removeGeofences(getApiClient(), getPendingIntent());
		} else {
			LocationServices.GeofencingApi.addGeofences(getApiClient(), geofences, getPendingIntent());
		}
		
		if (getApiClient().isConnected()) getApiClient().disconnect();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	private void addGeofence(Geofence geofence) {
		geofences.add(geofence);
	}
	
	public void addLocationGeofence(Location location, String id) {
		if (location == null) return;

		addGeofence(
				new Geofence.Builder()
					.setRequestId(id)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
					.setCircularRegion(location.getLatitude(), location.getLongitude(),  50)
					.setExpirationDuration(Geofence.NEVER_EXPIRE)
					.build()
				);
	}
	
	/**
	 * Discards any geofences queued before. Each location's timestamp becomes its request id, so
	 * two locations with the same timestamp produce the same id.
	 */
	public void replaceGeofences(ArrayList<TimedLocation> locations) {
        geofences = new ArrayList<>();

        for (TimedLocation location : locations) {
            geofences.add(
                    new Geofence.Builder()
                            .setRequestId(String.valueOf(location.getTimestamp()))
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                            .setCircularRegion(location.getLocation().getLatitude(), location.getLocation().getLongitude(),  50)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .build()
            );
        }
	}

	public void markForRemoval() {
		removing = true;
	}

	public void connect() {
		getApiClient().connect();
	}
}

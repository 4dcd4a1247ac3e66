/*
 * Started service that collects fused location fixes from Google Play services for one session
 * kind, named by the start action: trip start point, trip end point, or ongoing search.
 * onStartCommand connects the client, onConnected requests updates, and each fix is stored as the
 * start or end in ParkingTracker. The first fix better than 15 m, or SearchTimeoutTask after a
 * minute, runs resolveTripEnd to finish a start or end session. While search is on, fixes also
 * feed TripDetector and switch update intervals by TravelMode. The latest fix is kept statically
 * for ValterexService.
 */
package mobi.valterex.sdk.detection.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexController;
import mobi.valterex.sdk.ValterexEventDispatcher;

import unnamed.GeoPoint;
import unnamed.Logger;
import unnamed.ParkingHistory;
import unnamed.ParkingTracker;
import unnamed.ValterexClient;
import unnamed.SdkSettings;
import unnamed.TripDetector;

public class ValterexLocationManager extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener
{

	public static final String STARTING_POINT_ACTION = "STARTING_POINT";
	public static final String ENDING_POINT_ACTION = "ENDING_POINT";
	public static final String SEARCH_ACTION = "SEARCH";

	/**
	 * A fix counts as accurate enough to end a session when its accuracy radius is below 15 m.
	 */
	public static final float ACCURACY_THRESHOLD_METERS = 15;

	/**
	 * Static, so the last fix outlives the service and ValterexService can read it.
	 */
	private static Location lastLocation;

	private ParkingTracker trackingState;
	private TravelMode travelMode;
	private LocationRequest locationRequest;  // Stores parameters for requests to the FusedLocationProviderApi.
	private GoogleApiClient googleApiClient; //Provides the entry point to Google Play services.
	private String action;
	private TripDetector parkingDetector;
	private Handler handler;
	private Context context;
	private SdkSettings settings;
	private Valterex valterex;

	/**
	 * True from each start command until onDestroy. ValterexService reads it so it does not start
	 * a search while a session already runs.
	 */
	public static boolean isRunning;


	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		valterex = Valterex.getInstance(context);
		trackingState = ParkingTracker.getInstance();
		parkingDetector = TripDetector.getInstance();
		settings = SdkSettings.getInstance(context);
		travelMode = TravelMode.Parking;
	}

	public static void startWithAction(Context context, String action)
	{
		Intent service = new Intent(context, ValterexLocationManager.class);
		service.setAction(action);
		context.startService(service);
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		requestLocationUpdates();
	}

	public static void stop(Context context)
	{
		Intent service = new Intent(context, ValterexLocationManager.class);
		context.stopService(service);
	}

	@Override
	public void onConnectionSuspended(int i) {}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}

	/**
	 * Built once and reused, so connect, the request and the removal all act on the same client.
	 */
	protected synchronized GoogleApiClient getApiClient()
	{
		if (googleApiClient == null)
		{
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
		return googleApiClient;
	}

	/**
	 * Built on first use with the current travel mode, which is Parking after onCreate; later mode
	 * changes modify this same object.
	 */
	protected LocationRequest getLocationRequest()
	{
		if (locationRequest == null)
		{
			locationRequest = new LocationRequest();
			locationRequest.setInterval(travelMode.getInterval());
			locationRequest.setFastestInterval(travelMode.getFastestInterval());
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}
		return locationRequest;
	}

	private void requestLocationUpdates()
	{
		LocationServices.FusedLocationApi.requestLocationUpdates(
				getApiClient(),
				getLocationRequest(),
				this
		);

	}

	/**
	 * When the client is not connected, nothing is removed, but it is disconnected so a pending
	 * connection does not request updates later.
	 */
	protected void stopLocationUpdates()
	{
		if (getApiClient().isConnected())
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(
					getApiClient(),
					this
			);
		}
		getApiClient().disconnect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		isRunning = true;

		if (intent.getAction() == null)
		{
			// Without an action there is no session kind, so nothing connects and no timeout is
			// set.
			return START_NOT_STICKY;
		}

		action = intent.getAction();

		getLocationRequest();

		// Updates are requested only from onConnected, after this asynchronous connect succeeds.
		getApiClient().connect();

		// Search sessions get no timeout and run until stopped; start and end sessions end within
		// a minute even without an accurate fix.
		if (!action.equals(SEARCH_ACTION))
		{
			scheduleSearchTimeout();
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			valterex.getListener().newLocationReceived(location);
			lastLocation = location;
			Logger.logLocation(location);

			// Every fix overwrites the stored point, so a session that times out keeps its latest,
			// possibly coarse, fix.
			if (action.equals(STARTING_POINT_ACTION))
			{
				trackingState.setStartLocation(location);
			} else if (action.equals(ENDING_POINT_ACTION))
			{
				trackingState.setEndLocation(location);
			}

			// Search sessions are excluded, so only start and end sessions end here.
			if (location.getAccuracy() < ACCURACY_THRESHOLD_METERS && !action.equals(SEARCH_ACTION))
			{
				// Clearing the pending timeout keeps SearchTimeoutTask from running resolveTripEnd
				// a second time for this session.
				handler.removeCallbacksAndMessages(null);
				resolveTripEnd();
			}

			// With search off, search detection and travel-mode adjustments are skipped.
			if (!ValterexController.isSearchOn(this))
			{
				return;
			}

			boolean isLookingForParking = parkingDetector.addLocation(location);

			// Speed is in m/s, travel modes expect km/h
			TravelMode updatedTravelMode = TravelMode.fromSpeed(location.getSpeed() * 3.6f);

			if (travelMode != updatedTravelMode)
			{
				getLocationRequest()
						.setInterval(updatedTravelMode.getInterval())
						.setFastestInterval(updatedTravelMode.getFastestInterval());

				// Requesting again with the same listener applies the new intervals to the
				// existing subscription.
				LocationServices.FusedLocationApi.requestLocationUpdates(getApiClient(), getLocationRequest(), this);

				travelMode = updatedTravelMode;
			}

			// A search event is reported only when the detector signals it and the trip is not
			// freshly started. The detector is then reset, so the next report needs new fixes.
			if (isLookingForParking && !trackingState.isRecentlyStarted())
			{
				Logger.logEvent("SEARCHING for parking " + location.getLatitude() + "," + location.getLongitude());

				Valterex valterex = Valterex.getInstance(context);

				trackingState.setStartTime(System.currentTimeMillis());
				ValterexEventDispatcher.notifyLookingForParking(valterex.getListener(), location);

				ValterexClient client = ValterexClient.getInstance(context);
				client.sendSearching(location);
				parkingDetector.reset();
			}
		} catch (Exception ex)
		{
			Logger.logException(ex);
		}
	}

	@Override
	public void onDestroy()
	{
		// Removing updates and pending timeouts stops fixes and resolveTripEnd from running after
		// the service is gone.
		super.onDestroy();

		stopLocationUpdates();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		isRunning = false;
	}

	private void scheduleSearchTimeout()
	{
		try
		{
			handler = new Handler();
			// Timeout of 60,000 ms after the start command.
			handler.postDelayed(new SearchTimeoutTask(this), 1000 * 60);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Ends a start or end session. A start session either switches to search, keeping updates
	 * running, or stops them. It then snaps the start point to a nearby recent parking place and,
	 * in full precision, reports the vacated event. An end session only stops updates. For any
	 * other action, nothing happens.
	 */
	final void resolveTripEnd()
	{
		if (action.equals(STARTING_POINT_ACTION))
		{
			if (ValterexController.isSearchOn(this))
			{
				Logger.logEvent("Request Type from STARTING_POINT to SEARCH ");
				// With search on, updates continue as a SEARCH session instead of stopping.
				action = SEARCH_ACTION;
			} else
			{

				Logger.logEvent("Location Client Disconnected STARTING_POINT");
				stopLocationUpdates();
			}


			ParkingHistory parkingHistory = ParkingHistory.getInstance(context);

			// Only the three most recent stored parking points are considered for snapping.
			ArrayList<GeoPoint> recentGeoPoints = parkingHistory.getRecent(3);

			if (recentGeoPoints == null)
			{
				// A null history returns before the full-precision vacated report as well; an
				// empty list only skips snapping.
				return;
			}

			Location startingPoint = trackingState.getStartLocation();

			float minDistance = Float.MAX_VALUE;
			GeoPoint nearestRecentlyParkedPoint = null;

			for (GeoPoint geoPoint : recentGeoPoints)
			{
				Location parkingPoint = geoPoint.toLocation();

				// Nearest point search, e.g. distances 2000, 800 and 1200 m leave 800 m and that
				// point.
				float distance = parkingPoint.distanceTo(startingPoint);

				if (distance < minDistance)
				{
					minDistance = distance;
					nearestRecentlyParkedPoint = geoPoint;
				}
			}

			// With a nearest distance of 800 m (under 1500), the start becomes that stored parking
			// point; at 2000 m the fix is kept.
			if (minDistance < 1500)
			{
				trackingState.setStartLocation(nearestRecentlyParkedPoint.toLocation());
			}

			if (settings.isFullPrecision())  //Full precision Check if Location Updates are required
			{
				// In full precision the vacated event is sent here, after the start point is
				// known, instead of in ValterexService.
				ValterexEventDispatcher.notifyVacatedParking(valterex.getListener());

				ValterexClient client = ValterexClient.getInstance(context);
				client.sendVacated(trackingState.getStartLocation(), trackingState.getLastSeenTime());
			}

		} else if (action.equals(ENDING_POINT_ACTION))
		{
			Logger.logEvent("Location Client Disconnected ENDING_POINT");
			stopLocationUpdates();
			Logger.logEvent(trackingState.toString());
		}
	}

	/**
	 * Before any fix it stores a placeholder at 0,0 with provider "NULL" and returns that same
	 * object until a real fix replaces it.
	 */
	public static Location getLastLocation()
	{
		if (lastLocation == null)
		{
			lastLocation = new Location("NULL");
			lastLocation.setLatitude(0);
			lastLocation.setLongitude(0);
		}
		return lastLocation;
	}

	/**
	 * False before any fix, while getLastLocation gives the placeholder.
	 */
	public static boolean hasFix()
	{
		return !"NULL".equals(getLastLocation().getProvider());
	}

}

/*
 * IntentService that turns activity-recognition, geofence and alarm intents into the parking state
 * machine held in the ParkingTracker singleton. A steady IN_VEHICLE reading outside detection
 * starts a trip. During a trip, ON_FOOT or STILL asks ValterexLocationManager for an end fix and
 * schedules a parking-confirmation alarm, which comes back as ACTION_PARKING_CONFIRMED.
 * Confirmation reports parking when the trip is far or long enough, stores the point and sets a
 * geofence on it, and leaving that geofence restarts location updates. Intents run one at a time
 * on the worker thread, and any exception is logged.
 */
package mobi.valterex.sdk.detection.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.format.DateUtils;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Queue;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexController;
import mobi.valterex.sdk.ValterexEventDispatcher;
import mobi.valterex.sdk.ValterexInterface;

import unnamed.AlarmScheduler;
import unnamed.ClusterBuilder;
import unnamed.DeviceUtils;
import unnamed.GeoPoint;
import unnamed.Logger;
import unnamed.ParkingHistory;
import unnamed.ParkingTracker;
import unnamed.ValterexClient;
import unnamed.SdkSettings;
import unnamed.ZoneCluster;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ValterexService extends IntentService
{
	public static final String PACKAGE_NAME = "mobi.valterex.sdk";

	public static final String ACTION_GEOFENCE = PACKAGE_NAME + ".ACTION_GEOFENCE";

	public static final String ACTION_ACTIVITY_RECOGNITION = PACKAGE_NAME + ".ACTION_ACTIVITY_RECOGNITION";

	public static final String ACTION_PARKING_CONFIRMED = PACKAGE_NAME + ".ACTION_PARKING_CONFIRMED";

	public static final String ACTION_VACANT_PARKING = PACKAGE_NAME + ".ACTION_VACANT_PARKING";

	public static final String ACTION_REGISTER_GEOFENCE = PACKAGE_NAME + ".REGISTER_GEOFENCE.";

	public static final String ACTION_SONY_STAMINA_CHECK = PACKAGE_NAME + ".SONY_STAMINA_CHECK";

	public static final String GEOFENCE_TAG = PACKAGE_NAME + "GEOFENCE";

	public static final String SERVICE_NAME = "PARKTAGSDK_SERVICE";

	private static final long DEFAULT_COUNT = 1;

	private ParkingTracker trackingState;

	private Valterex valterex;  //Receiver of Sdk callbacks

	private Context context; // Context where service has been created

	private SdkSettings settings;

	public ValterexService()
	{
		super(SERVICE_NAME);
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
		Intent intent = new Intent(context, ValterexService.class);
		intent.setAction(action);
		context.startService(intent);
		return true;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		valterex = Valterex.getInstance(context);
		settings = SdkSettings.getInstance(context);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			// Intents without an action are dropped before the tracker is read.
			if (intent == null || intent.getAction() == null)
			{
				return;
			}

			// Fetched on each intent; every handler below uses this field.
			trackingState = ParkingTracker.getInstance();

			final String action = intent.getAction();

			if (action.equals(ACTION_GEOFENCE))
			{
				handleGeofence(intent);
			} else if (action.equals(ACTION_ACTIVITY_RECOGNITION))
			{
				handleActivityRecognition(intent);
			} else if (action.equals(ACTION_PARKING_CONFIRMED))
			{
				handleParkingConfirmed();
			} else if (ACTION_SONY_STAMINA_CHECK.equals(action))
			{
				scheduleStaminaCheck();
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.logException(ex);
		}

	}

	private void scheduleStaminaCheck()
	{
		ValterexController.logSonyStaminaState(getApplicationContext());
		// Each run logs the stamina state and schedules the next check 5 minutes out (300,000 ms).
		AlarmScheduler.scheduleStaminaCheck(context, DateUtils.MINUTE_IN_MILLIS * 5);
	}

	/**
	 * Clusters the whole stored parking history into zones and hands them to the tracker; it does
	 * nothing when valterex is null.
	 */
	private void updateZonesFromHistory()
	{
		if (valterex != null)
		{
			ParkingHistory parkingHistory = ParkingHistory.getInstance(context);

			Queue<GeoPoint> geoPoints = parkingHistory.getQueue();

			ArrayList<ZoneCluster> clusters = ClusterBuilder.buildClusters(geoPoints);

			trackingState.updateZones(clusters);
		}

	}

	private void handleActivityRecognition(Intent intent)
	{
		if (ActivityRecognitionResult.hasResult(intent))
		{
			int activityType = extractMostProbableType(intent);

			// The reading goes into the tracker's buffer; only a non -1 result, a consistent
			// activity, reaches the state machine, so a single odd reading changes nothing.
			int lastActivity = trackingState.addReading(activityType); //Add to buffer

			if (lastActivity != -1)  //Consistent Activity
			{
				handleActivityType(lastActivity);
			}
		}
	}

	private int extractMostProbableType(Intent intent)
	{
		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

		Logger.logActivity(result);

		DetectedActivity mostProbableActivity = result.getMostProbableActivity();

		int activityType = mostProbableActivity.getType();
		int confidence = mostProbableActivity.getConfidence();

		// An UNKNOWN below 40 confidence, e.g. 35, is replaced by the second entry of the probable
		// list, when there is one, so the buffer gets a concrete type.
		if (activityType == DetectedActivity.UNKNOWN && confidence < 40 && result.getProbableActivities().size() > 1)
		{
			DetectedActivity activity = result.getProbableActivities().get(1);
			activityType = activity.getType();
		}
		return activityType;
	}

	/**
	 * Three states: detecting and not parked, detecting and parked, or not detecting. Types with
	 * no case in the current state are ignored.
	 */
	private void handleActivityType(int activityType)
	{
		if (trackingState.isDetecting())   //We are in tracking mode
		{


			if (!trackingState.isParked())
			{
				switch (activityType)
				{
					// On foot suggests the driver has left the car, so confirmation comes after 1
					// minute.
					case DetectedActivity.ON_FOOT:
						Logger.logEvent("Location Manager Stopped user on foot ");
						requestLocation(ValterexLocationManager.ENDING_POINT_ACTION);
						AlarmScheduler.scheduleParkingConfirmation(context, DateUtils.MINUTE_IN_MILLIS);
						break;
					// Standing still is less certain, so confirmation waits 8 minutes.
					case DetectedActivity.STILL:
						requestLocation(ValterexLocationManager.ENDING_POINT_ACTION);
						AlarmScheduler.scheduleParkingConfirmation(context, DateUtils.MINUTE_IN_MILLIS * 8);
						break;
				}
			} else if (activityType == DetectedActivity.IN_VEHICLE)
			{
				AlarmScheduler.cancelParkingConfirmation(context);

				Logger.logEvent("VEHICLE_STARTED_AGAIN isSearchOn " + ValterexController.isSearchOn(this) + " ValterexLocationManager active " + ValterexLocationManager.isRunning);
				if (ValterexController.isSearchOn(this) && !ValterexLocationManager.isRunning)
				{
					requestLocation(ValterexLocationManager.SEARCH_ACTION);
				}

			} else if (activityType == DetectedActivity.ON_FOOT && !trackingState.isLeaveWindowOpen())
			{
				AlarmScheduler.scheduleParkingConfirmation(context, DateUtils.MINUTE_IN_MILLIS);

			}
		}
		//We were not in tracking mode
		else if (activityType == DetectedActivity.IN_VEHICLE)
		{
			trackingState.setDetecting(true);
			updateZonesFromHistory();

			Logger.logEvent("Battery level is " + DeviceUtils.getBatteryLevel(context));
			Logger.logEvent("PARKING_VACATED");

			// Full precision defers the vacated report to ValterexLocationManager.resolveTripEnd,
			// after a start fix. Otherwise it is sent now with the stored start location.
			if (settings.isFullPrecision())    //Requires location updates?
			{
				requestLocation(ValterexLocationManager.STARTING_POINT_ACTION);
				trackingState.setLastSeenTime(System.currentTimeMillis());
				// A stopped detection makes CellChangeListener and handleGeofence skip their
				// departure handling during this trip.
				trackingState.setDetectionStopped(true);

			} else
			{
				ValterexEventDispatcher.notifyVacatedParking(valterex.getListener());  //Notify Vacated Parking
				ValterexClient valterexClient = ValterexClient.getInstance(context);
				valterexClient.sendVacated(trackingState.getStartLocation(), trackingState.getLastSeenTime());
			}
		} else
		{
			// Any other steady type outside detection shuts tracking down once the vehicle was
			// last seen more than 2 minutes ago, e.g. 150,000 ms > 120,000 ms; full precision
			// never takes this path.
			long time = System.currentTimeMillis() - trackingState.getLastSeenTime();

			if (time > DateUtils.MINUTE_IN_MILLIS * 2 && !settings.isFullPrecision())
			{
				ValterexLocationManager.stop(context);
				ValterexController.stopActivityUpdates(context, "Activity Could not be Identified");
				Logger.logEvent("Battery level is " + DeviceUtils.getBatteryLevel(context));
			}
		}
	}

	private void requestLocation(String action)
	{
		Logger.logEvent("Get Location " + action + " isSearchOn " + ValterexController.isSearchOn(this));

		// With search on, a session is already tracking, so its cached fix becomes the end
		// point. Before any fix, the 0,0 placeholder, an end point is requested instead.
		if (ValterexController.isSearchOn(this) && action.equals(ValterexLocationManager.ENDING_POINT_ACTION)
				&& ValterexLocationManager.hasFix())
		{
			trackingState.setEndLocation(ValterexLocationManager.getLastLocation());  //No need to do active location request use last updated location
			ValterexLocationManager.stop(context);
		} else
		{
			ValterexLocationManager.startWithAction(context, action);  //Starts requesting Locations
		}

	}

	/**
	 * Maps activity codes to lowercase names; codes not listed give "unknown".
	 */
	private String activityTypeName(int detectedActivityType)
	{
		switch (detectedActivityType)
		{
			case DetectedActivity.IN_VEHICLE:
				return "in_vehicle";
			case DetectedActivity.ON_BICYCLE:
				return "on_bicycle";
			case DetectedActivity.ON_FOOT:
				return "on_foot";
			case DetectedActivity.STILL:
				return "still";
			case DetectedActivity.UNKNOWN:
				return "unknown";
			case DetectedActivity.TILTING:
				return "tilting";
		}
		return "unknown";
	}

	private void handleGeofence(Intent intent)
	{
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

		// On a geofencing error, the code is read and nothing else happens; location updates are
		// not restarted.
		if (geofencingEvent.hasError())
		{
			geofencingEvent.getErrorCode();
		} else
		{
			ParkingTracker trackingState = ParkingTracker.getInstance();
			StringBuilder sb = new StringBuilder();
			sb.append("Geofences Breached: " + "Battery level is " + DeviceUtils.getBatteryLevel(getApplicationContext()));
			sb.append(geofenceTransitionName(geofencingEvent.getGeofenceTransition()));

			// Detection is reset only when it is not stopped; only the first triggering geofence's
			// id is logged.
			if (!trackingState.isDetectionStopped())
			{
				trackingState.resetDetection();
				Geofence triggeringGeofence = geofencingEvent.getTriggeringGeofences().get(0);
				String id = triggeringGeofence.getRequestId();
				sb.append(id + ",");
			} else
			{
				sb.append("Geofences Breached: N/A");
			}
			Logger.logEvent(sb.toString());

			//Start monitoring again for vehicle
			ValterexController.startLocationUpdates(getApplicationContext());


		}
	}

	private String geofenceTransitionName(int geofenceTransition)
	{
		switch (geofenceTransition)
		{
			case Geofence.GEOFENCE_TRANSITION_ENTER:
				return "Entered,";
			case Geofence.GEOFENCE_TRANSITION_EXIT:
				return "Exit,";
			default:
				return "Unknown,";
		}
	}

	private void handleParkingConfirmed()
	{
		Logger.logEvent("Parking Confirmation " + trackingState.toString());
		Logger.logEvent("Battery level is " + DeviceUtils.getBatteryLevel(context));

		ValterexInterface listener = valterex.getListener();
		Location startLoc = trackingState.getStartLocation();
		Location endLoc = trackingState.getEndLocation();
		// Straight-line distance in meters from the trip start to the end fix.
		float distance = startLoc.distanceTo(endLoc);
		long timeSinceVehicleSeen = trackingState.getTimeSinceLastSeen();

		// Parking is reported when the trip covered over 500 m or the vehicle was last seen over 3
		// minutes ago, e.g. 300 m and 240,000 ms qualifies; 200 m and 120,000 ms does not, but the
		// cleanup below still runs.
		if (listener != null && (distance > 500 || timeSinceVehicleSeen > DateUtils.MINUTE_IN_MILLIS * 3))    //Start and End are far
		{

			ValterexEventDispatcher.notifyVehicleParked(listener);

			ValterexClient client = ValterexClient.getInstance(context);
			// Sends the end point, the last time the vehicle was seen, and the end fix's own
			// timestamp.
			client.sendParked(trackingState.getEndLocation(), trackingState.getLastSeenTime(), trackingState.getEndLocation().getTime());

			ParkingHistory parkingHistory = ParkingHistory.getInstance(context);

			// Stored points feed both zone clustering and start-point snapping in
			// ValterexLocationManager.
			parkingHistory.add(new GeoPoint(trackingState.getEndLocation().getLatitude(), trackingState.getEndLocation().getLongitude(), trackingState.getEndLocation().getTime()));

			Location endLocation = trackingState.getEndLocation();
			ValterexController.addGeofence(context, endLocation, ValterexService.GEOFENCE_TAG);
		}
		// Without full precision, activity updates stop; with it, only the location session stops.
		if (!settings.isFullPrecision())
		{
			ValterexController.stopActivityUpdates(context, "Vehicle Parked");
		} else
		{
			ValterexLocationManager.stop(context);  //Stops Location Requests
		}

		// The tracker is reset in every case, including when no parking was reported.
		trackingState.resetTracker("Vehicle Parked");
	}
}

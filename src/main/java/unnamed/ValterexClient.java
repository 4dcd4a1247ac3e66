/*
 * Process-wide client that sends an API key check and event posts to the backend through one
 * request queue. getInstance must run first: its first call stores the application context, builds
 * the queue and turns the manifest's key metadata into the Authorization value that AuthRequest
 * and EventRequest send. validateApiKey takes the server reply from a future and reports through
 * ApiKeyCallback. Each send method builds an event-specific JSON object and passes it to
 * postEvent. postEvent adds location, device and app fields, wraps the object under a parent key
 * and queues it with logging listeners, without returning a result.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ValterexClient {

    /**
     * Boolean field in the auth reply that chooses between onSuccess and onFailure(401).
     */
    public static final String successKey = "success";
    public static final String authorizationHeader = "Authorization";

    private Context context;
    /**
     * Set once in getInstance to "Token token=" plus the manifest key. It stays empty if reading
     * the metadata throws, and then requests carry an empty Authorization value.
     */
    private String authToken = "";
    private RequestQueue requestQueue;
    /**
     * Pattern with milliseconds and a numeric zone offset. format accepts any Number, so the
     * double millisecond values passed in are cut to long before formatting.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private static ValterexClient instance;

    private ValterexClient() {

    }

    /**
     * Synchronized, so concurrent first calls create one instance. Only the first caller's context
     * is used; contexts passed later are ignored.
     */
    public static synchronized ValterexClient getInstance(Context context) {

        if (instance == null) {

            instance = new ValterexClient();
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to the calling component.
            instance.context = context.getApplicationContext();
            instance.requestQueue = QueueFactory.newQueue(context.getApplicationContext());

            ApplicationInfo info = null;

            try {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle aBundle = info.metaData;

                // If the key entry is absent, getString returns null and the value becomes "Token
                // token=null". If metaData itself is null, the resulting NullPointerException is
                // caught below and authToken stays empty.
                instance.authToken = "Token token=" + aBundle.getString("mobi.valterex.sdk.api.key");

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        return instance;

    }

    /**
     * Returns a new map on each call with a single Authorization entry; the two request classes
     * call this when Volley asks for headers.
     */
    final Map getHeaders() {
        HashMap headers = new HashMap();
        headers.put(authorizationHeader, authToken);

        return headers;
    }

    public void validateApiKey(final ApiKeyCallback callback) {

            // If a put or the package lookup throws part way, the fields after it are left out,
            // but the request is still sent.
            JSONObject postData = new JSONObject();
            try {
                postData.put("device_id", DebugLog.getDeviceId(context));
                postData.put("app_id", context.getPackageName());
                postData.put("platform", "android");
                postData.put("platform_version", Build.VERSION.RELEASE);
                postData.put("sdk_version", "a15.27");
                postData.put("device_model", Build.MODEL);
                postData.put("device_vendor", Build.BRAND);


                PackageInfo pInfo;
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                postData.put("app_version", String.valueOf(pInfo.versionName));
                postData.put("app_build", String.valueOf(pInfo.versionCode));


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            String url = ApiEndpoints.authUrl();

            // The future is passed as both success and error listener, so either outcome reaches
            // the single get below.
            ResultFuture future = ResultFuture.create();
            // method 1 = POST
            AuthRequest authRequest = new AuthRequest(this, 1, url, postData, future, future);
            requestQueue.add(authRequest);

            JSONObject response = null;
            try {
                // If the reply lacks a boolean "success" field, getBoolean throws a JSONException.
                // Its cause is null, so reading networkResponse in the catch throws and the
                // callback gets -1.
                response = (JSONObject) future.get();
                if (response.getBoolean(successKey)) {
                    callback.onSuccess(response);
                    Logger.logEvent("ServerCalls.validateAPIKey.Success");
                } else {
                    // A reply with success false is reported as 401 even though the HTTP call
                    // itself succeeded.
                    callback.onFailure(401);
                    Logger.logEvent("ServerCalls.validateAPIKey.Failure");
                }
                DebugLog.log("<<<>>> response " + response);
            } catch (Exception e) {
                try {
                    DebugLog.log("<<<>>> response " + response);
                    // A server error reaches here with the VolleyError as the exception's cause,
                    // and its status code is forwarded. If there is no response, for example on a
                    // timeout, networkResponse is null and the inner catch reports -1.
                    VolleyError error = (VolleyError) e.getCause();
                    callback.onFailure(error.networkResponse.statusCode);
                    Logger.logEvent("ServerCalls.validateAPIKey.Failure Code=" + error.networkResponse.statusCode);
                } catch (Exception e1) {
                    callback.onFailure(-1);
                    Logger.logEvent("ServerCalls.validateAPIKey.Failure");
                }
            }

    }

    /**
     * Posts under the parent key "event" through eventsUrlAlt, which resolves to the same URL as
     * eventsUrl.
     */
    public void sendSonyStaminaDetected() {
        try {
            String url = ApiEndpoints.eventsUrlAlt();

            JSONObject postData = new JSONObject();

            postData.put("event", "Sony-stamina-mode-detected-on");

            postEvent(url, postData, "event");

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies each BatteryStats field under its own key, then posts under the parent key "event".
     * Like the other send methods, it logs any exception instead of throwing, so a null
     * batteryStats only produces a log entry.
     */
    public void sendBatteryLevel(BatteryStats batteryStats) {

        try {
            String url = ApiEndpoints.eventsUrl();

            JSONObject postData = new JSONObject();

            postData.put("battery_level_at_start", batteryStats.levelAtStart);
            postData.put("battery_level_at_end", batteryStats.levelAtEnd);
            postData.put("battery_level_check_interval", batteryStats.levelCheckInterval);
            postData.put("battery_level_recharged_in_interval", batteryStats.isRechargedInInterval);
            postData.put("battery_capacity", batteryStats.batteryCapacity);
            postData.put("battery_health", batteryStats.batteryHealth);
            postData.put("battery_technology", batteryStats.batteryTechnology);
            postData.put("tragga_running", batteryStats.isTrackingRunning);
            postData.put("event", "battery_level");

            postEvent(url, postData, "event");

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Coordinates are sent as strings through + "". vacatedAt is milliseconds, formatted with the
     * shared pattern.
     */
    public void sendVacated(Location parkingLocation, double vacatedAt) {
        try {
            String url = ApiEndpoints.vacatedUrl();

            JSONObject json = new JSONObject();

            json.put("vacated_at", dateFormat.format(vacatedAt));
            json.put("parking_latitude", parkingLocation.getLatitude() + "");
            json.put("parking_longitude", parkingLocation.getLongitude() + "");
            json.put("event", "vacated");

            postEvent(url, json, "parking");

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Sends both the vacated and the parked times, so the server gets the whole parking interval
     * in one event.
     */
    public void sendParked(Location parkingLocation, double vacatedAt, double parkedAt) {
        try {
            String url = ApiEndpoints.parkedUrl();

            JSONObject json = new JSONObject();

            json.put("event", "parked");

            json.put("parking_latitude", parkingLocation.getLatitude() + "");
            json.put("parking_longitude", parkingLocation.getLongitude() + "");
            json.put("vacated_at", dateFormat.format(vacatedAt));
            json.put("parked_at", dateFormat.format(parkedAt));

            postEvent(url, json, "parking");

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * The payload is only the event name until postEvent adds the shared fields.
     */
    public void sendSearching(Location parkingLocation) {
        try {
            String url = ApiEndpoints.searchingUrl();

            JSONObject json = new JSONObject();
            json.put("event", "searching");
            postEvent(url, json, "parking");

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Throws JSONException to its callers, and each of them logs it.
     */
    private void postEvent(String url, JSONObject json, String parentKey) throws JSONException {

        DebugLog.log("Url:" + url);

        try {
            // Before any fix the last location is the 0,0 placeholder; the event is then sent
            // without user coordinates.
            if (ValterexLocationManager.hasFix()) {
                json.put("user_latitude", ValterexLocationManager.getLastLocation().getLatitude() + "");
                json.put("user_longitude", ValterexLocationManager.getLastLocation().getLongitude() + "");
            }
        } catch (Exception e) {
            // the user's location may not be known yet
        }

        // Sent as the string "true", not a JSON boolean.
        json.put("auto_detected", "true");
        json.put("device_id", DebugLog.getDeviceId(context));
        json.put("platform", "android");
        json.put("platform_version", Build.VERSION.RELEASE);
        json.put("app_id", context.getPackageName());
        // Stamps the time the event was built, which can differ from when the queue sends it.
        json.put("client_event_created_at", dateFormat.format(System.currentTimeMillis()));

        // A failed package lookup leaves out only app_version and app_build; the event is still
        // posted.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            json.put("app_version", appVersion + "");
            json.put("app_build", pInfo.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        json.put("device_model", Build.MODEL);
        json.put("device_vendor", Build.BRAND);
        json.put("sdk_version", Valterex.SDK_VERSION);

        // Wraps the payload under the parent key, so sendVacated posts {"parking": {...}} and
        // sendBatteryLevel posts {"event": {...}}.
        JSONObject object = new JSONObject();

        object.put(parentKey, json);

        Logger.logEvent("Params = " + object.toString());

        // The listeners get the inner json rather than the wrapper, because they read its "event"
        // key, and each of the five send methods sets that key.
        EventRequest eventRequest = new EventRequest(this, Request.Method.POST,
                url, object,
                new EventLogSuccessListener(this, json),
                new EventLogErrorListener(this, json));

        // Queued to run asynchronously; the outcome is only logged by the two listeners.
        requestQueue.add(eventRequest);

    }
}

/*
 * Singleton over one private SharedPreferences file holding the SDK switches, the stored parking
 * history, battery bookkeeping and API-key validity. Each of the three switches (auto detection,
 * full precision and search) writes its value and then sends a local broadcast whose action is the
 * same string as its preference key. The intent carries no value, so receivers read it back
 * through the getters. Other setters only write. The instance also listens to its own file and
 * routes every change to onSettingsChanged, whose body is empty.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

public class SdkSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String PREFERENCES_NAME = "mobi.valterex.sdk.SETTINGS";

	/**
	 * These strings serve both as preference keys and as local broadcast actions, so changing one
	 * also changes the action that receivers must listen for.
	 */
	private static final String AUTO_DETECTION_ACTION = PREFERENCES_NAME + ".AUTO_DETECTION";
	private static final String FULL_PRECISION_ACTION = PREFERENCES_NAME + ".FULL_PRECISION";
	private static final String SEARCH_ACTION = PREFERENCES_NAME + ".SEARCH";

	private static final String PARKING_KEY = PREFERENCES_NAME + ".PARKING";
    public static final String BATTERY_START_TIME_KEY = PREFERENCES_NAME + ".PREF_BATTERY_START_TIME_STAMP";
    public static final String BATTERY_START_LEVEL_KEY = PREFERENCES_NAME + ".PREF_BATTERY_START_LEVEL";
    public static final String LAST_CHARGING_TIME_KEY = PREFERENCES_NAME + ".PREF_LAST_CHARGING_TIME_STAMP";
    public static final String BATTERY_REPORTING_INTERVAL_KEY = PREFERENCES_NAME + ".PREF_BATTERY_REPORTING_INTERVAL";
    private static final String VALID_API_KEY_KEY = PREFERENCES_NAME + ".IS_VALID_API_KEY";
    private static final String SERVER_SEARCH_STATUS_KEY = PREFERENCES_NAME + ".PREF_SERVER_SEARCH_STATUS";

    private static final String SERVER_SONY_STAMINA_STATUS_KEY = PREFERENCES_NAME + ".PREF_SERVER_SONY_STAMINA_STATUS";

	private static SdkSettings instance;

	private Context context;
	private SharedPreferences preferences;

	private SdkSettings(Context context) {
		this.context = context;

		this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);
		onSettingsChanged();
	}

	/**
	 * The context passed to the first call is kept for the life of the process; later calls ignore
	 * their argument.
	 */
	public static SdkSettings getInstance(Context context) {
		if (instance == null) instance = new SdkSettings(context);

		return instance;

	}

	/**
	 * Sends three broadcasts in this order: full precision, auto detection, then search. Each
	 * value is written before its broadcast.
	 */
	public void disableAll() {
		setFullPrecision(false);
		setAutoDetection(false);
		setSearchEnabled(false);
	}

	public void onSettingsChanged() {

	}

	public boolean isAutoDetection() {
		return preferences.getBoolean(AUTO_DETECTION_ACTION, false);
	}

	public void setAutoDetection(boolean isAutoDetection) {
		// apply updates the in-memory value at once and writes to disk in the background, so a
		// receiver that calls isAutoDetection on the broadcast sees the new value.
		preferences.edit().putBoolean(AUTO_DETECTION_ACTION, isAutoDetection).apply();

		Intent autoDetectionIntent = new Intent(AUTO_DETECTION_ACTION);
		LocalBroadcastManager.getInstance(context).sendBroadcast(autoDetectionIntent);
	}

	public boolean isFullPrecision() {
		return preferences.getBoolean(FULL_PRECISION_ACTION, false);
	}

	public void setFullPrecision(boolean isFullPrecision) {
		preferences.edit().putBoolean(FULL_PRECISION_ACTION, isFullPrecision).apply();

		Intent fullPrecisionIntent = new Intent(FULL_PRECISION_ACTION);
		LocalBroadcastManager.getInstance(context).sendBroadcast(fullPrecisionIntent);
	}

	public boolean isSearchEnabled() {
		return preferences.getBoolean(SEARCH_ACTION, false);
	}

	public void setSearchEnabled(boolean isEnabled) {
		preferences.edit().putBoolean(SEARCH_ACTION, isEnabled).apply();

		Intent searchEnabledIntent = new Intent(SEARCH_ACTION);
		LocalBroadcastManager.getInstance(context).sendBroadcast(searchEnabledIntent);
	}

    public boolean isServerSearchEnabled() {
		// Defaults to true, unlike the other switches, so server search counts as enabled until it
		// is set to false.
		return preferences.getBoolean(SERVER_SEARCH_STATUS_KEY, true);
	}

	public void setServerSearchEnabled(boolean isEnabled) {
		preferences.edit().putBoolean(SERVER_SEARCH_STATUS_KEY, isEnabled).apply();
	}

	public void setParkingHistory(String record) {
		preferences.edit().putString(PARKING_KEY, record).apply();
	}

	public String getParkingHistory() {
		// Returns an empty string when no parking history is stored.
		return preferences.getString(PARKING_KEY, "");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		onSettingsChanged();

	}

	public boolean isValidApiKey() {
		return preferences.getBoolean(VALID_API_KEY_KEY, false);
	}

	public void setValidApiKey(boolean isValid) {
		preferences.edit().putBoolean(VALID_API_KEY_KEY, isValid).apply();
	}

	public void setBatteryStartTime(long timeStamp) {
		preferences.edit().putLong(BATTERY_START_TIME_KEY, timeStamp).apply();
	}

	public void setBatteryStartLevel(float level) {
		preferences.edit().putFloat(BATTERY_START_LEVEL_KEY, level).apply();
	}

	public void setLastChargingTime(long timeStamp) {
		preferences.edit().putLong(LAST_CHARGING_TIME_KEY, timeStamp).apply();
	}

	public long getBatteryStartTime() {
		// -1 marks a value not yet stored, and the same marker is used for all four battery
		// values.
		return preferences.getLong(BATTERY_START_TIME_KEY, -1);
	}

	public float getBatteryStartLevel() {
		return preferences.getFloat(BATTERY_START_LEVEL_KEY, -1);
	}

	public long getLastChargingTime() {
		return preferences.getLong(LAST_CHARGING_TIME_KEY, -1);
	}

    public void setBatteryReportingInterval(long interval) {
        preferences.edit().putLong(BATTERY_REPORTING_INTERVAL_KEY, interval).apply();
    }

    public long getBatteryReportingInterval() {
        return preferences.getLong(BATTERY_REPORTING_INTERVAL_KEY, -1);
    }

	public boolean isAvailable() {
		return true;
	}

}

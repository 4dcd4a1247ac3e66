/*
 * Process-wide singleton holding the state of parking detection: a sliding window of integer
 * readings, parked and detection flags, timing marks, start and end locations, session and cell
 * ids, an alarm time and a list of zones. addReading and getStableReading decide when the last
 * three readings agree. The leave-window, recent-start and alarm helpers compare stored times with
 * the current clock. The zone list merges favorite zones with the tracked parking and map zones,
 * each replaced in place when updated. Access is not synchronized.
 */
package unnamed;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ParkingTracker {
	
	private ArrayList<Integer> readings;
	private boolean detecting;
	private boolean parked;
	private boolean detectionStopped;
	
	private long lastReadingTime;
	private long lastSeenTime;
	private long startTime;
	private long leaveTime;
	
	private Location startLocation;
	private Location endLocation;
	
	private String sessionId = null;
	private String cellId = null;
	
	public static final int MAX_SAMPLES = 3;
	
	private static ParkingTracker instance;
	
	private long alarmTime;
	
	public static final long PARKING_TIMEOUT_MS = 5 * 60 * 1000;
	
	private ParkingTracker() {
		readings = new ArrayList<>();
		detecting = false;
		parked = false;
		detectionStopped = false;
		lastReadingTime = System.currentTimeMillis();
		lastSeenTime = System.currentTimeMillis();
		startLocation = new Location("startLocation");
		endLocation = new Location("endLocation");
		startTime = 0;
		leaveTime = 0;
		alarmTime = 0;
	}
	
	public static ParkingTracker getInstance() {
		if (instance == null) instance = new ParkingTracker();
		
		return instance;
	}
	
	// Returns the reading once the last MAX_SAMPLES readings agree, otherwise -1
	public int addReading(int reading) {
		readings.add(reading);
		lastReadingTime = System.currentTimeMillis();
		if (readings.size() < MAX_SAMPLES) return -1;
		// The list is trimmed to the newest three before comparing. Example: readings 2, 2 give
		// -1; a third 2 gives 2; a following 3 leaves 2, 2, 3 and gives -1.
		if (readings.size() > MAX_SAMPLES) readings.remove(0);
		
		for (int i = 0; i < readings.size() - 1; i++) {
			if (reading != readings.get(i)) {
				return -1;
			}
		}
		
		return reading;
	}
	
	/**
	 * Marks detection as stopped and sets both the last-seen and the last-reading time to the
	 * given time.
	 */
	public void markParked(int reading, long time) {
		setDetectionStopped(true);
		setLastSeenTime(time);
		setLastReadingTime(time);
	}
	
	public void stopDetection() {
		readings.clear();
		detectionStopped = true;
		setLastSeenTime(System.currentTimeMillis());
	}
	
	public void resetDetection() {
		readings.clear();
		setDetectionStopped(true);
		setLastSeenTime(System.currentTimeMillis());
	}
	
	/**
	 * Unlike addReading, this reports -2 while the window is partly filled with one or two
	 * readings. It returns -1 when the window is empty or the readings disagree, and the shared
	 * value when all three agree.
	 */
	public int getStableReading() {
		int stableReading = -1;
		
		if (readings.size() < MAX_SAMPLES) {
			if (readings.size() > 0) {
				stableReading = -2;
			}
			return stableReading;
		} else {
			stableReading = readings.get(0);
		}
		
		for (Integer iReading : readings) {
			if (stableReading != iReading) {
				return -1;
			}
		}
		
		return stableReading;
	}
	
	public ArrayList<Integer> getReadings() {
		return readings;
	}
	public void setReadings(ArrayList<Integer> readings) {
		this.readings = readings;
	}
	public boolean isDetecting() {
		return detecting;
	}
	public void setDetecting(boolean detecting) {
		this.detecting = detecting;
		clearReadings();
	}
	
	public boolean isParked() {
		return parked;
	}

	/**
	 * leaveTime is taken from the argument only if the tracker was already parked before this
	 * call; otherwise it is reset to 0. The parked flag is updated afterwards.
	 */
	public void setParked(boolean parked, long leaveTime) {
		if (this.parked) {
			this.leaveTime = leaveTime;
		} else {
			this.leaveTime = 0;
		}
		
		this.parked = parked;
	}

	/**
	 * True whenever leaveTime is less than one minute ahead of now, which includes any past time
	 * and the reset value 0. Example: leaveTime = now + 30 s gives true, and now + 90 s gives
	 * false.
	 */
	public boolean isLeaveWindowOpen() {
		return leaveTime - System.currentTimeMillis() < 1000 * 60;
	}
	
	public boolean isDetectionStopped() {
		return detectionStopped;
	}

	public void setDetectionStopped(boolean detectionStopped) {
		this.detectionStopped = detectionStopped;
	}

	public long getLastReadingTime() {
		return lastReadingTime;
	}
	
	public void setLastReadingTime(long time) {
		lastReadingTime = time;
	}

	public long getLastSeenTime() {
		return lastSeenTime;
	}
	
	public void setLastSeenTime(long lastSeenTime) {
		this.lastSeenTime = lastSeenTime;
	}
	
	public long getTimeSinceLastSeen() {
		return System.currentTimeMillis() - lastSeenTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Shares the sessionId field with getSessionId and setSessionId.
	 */
	public String getCurrentSessionId() {
		return sessionId;
	}
	
	public void setCurrentSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public Location getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Location startLocation) {
		this.startLocation = startLocation;
	}

	public Location getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Location endLocation) {
		this.endLocation = endLocation;
	}

	/**
	 * Replaces only the static instance: getInstance afterwards returns a fresh tracker, while
	 * references already held keep this object and its state.
	 */
	public void resetTracker(String why) {		
		Logger.logEvent("TRACKER RESET:" + why);
		instance = new ParkingTracker();
	}
	
	public void clearReadings() {
		readings.clear();
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public String toString() {
		return "";
	}
	
	/**
	 * While startTime is still 0 this is false; the five-minute span equals PARKING_TIMEOUT_MS.
	 */
	public boolean isRecentlyStarted() {
		return  System.currentTimeMillis() - startTime < 5 * 60 * 1000;
	}
	
	private ArrayList<ZoneCluster> zones = new ArrayList<>();
	private ZoneCluster parkingZone;
	private ZoneCluster mapZone;

	public ArrayList<ZoneCluster> getZones() {
		return zones;
	}
	
	/**
	 * Rebuilds the list, so zones added earlier are dropped unless they are the tracked map or
	 * parking zone.
	 */
	public void updateZones(ArrayList<ZoneCluster> favoriteZones) {
		zones = new ArrayList<>();
		zones.addAll(favoriteZones);
		
		if (mapZone != null)zones.add(mapZone);
		if (parkingZone != null) zones.add(parkingZone);
			
		Logger.logEvent("Zones Updated " + zones.size());
	}
	
	public void updateParkingZone(double lat, double lng) {
		// ZoneCluster keeps Object.equals, so this removes the previous parking zone by identity;
		// before any parking zone exists, no zone is removed.
		zones.remove(parkingZone);
		parkingZone = new ZoneCluster(ZoneType.PARKING, new GeoPoint(lat, lng, System.currentTimeMillis()));
		zones.add(parkingZone);
	}
	
	public void updateMapZone(double lat, double lng) {
		zones.remove(mapZone);
		mapZone = new ZoneCluster(ZoneType.MAP, new GeoPoint(lat, lng, System.currentTimeMillis()));
		zones.add(mapZone);
	}
	
	public void setAlarm(long time) {

		Logger.logEvent("Alarm set for " + new SimpleDateFormat("HH:mm:ss").format(new Date(time)));
		
		alarmTime = time;
	}
	
	/**
	 * A zero alarm time means no alarm, and it never expires. An alarm at 10:00:00 counts as
	 * expired from just after 10:05:00.
	 */
	public boolean isAlarmExpired() {
		if (alarmTime == 0) return false;
		
		return System.currentTimeMillis() - alarmTime - (5*60*1000) > 0;
	}
}

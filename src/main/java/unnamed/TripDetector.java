package unnamed;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * This class tracks current filtered locations and tests the ending of a trip
 * <p/>
 * Call addLocation(Location) to feed it a location
 * <p/>
 * Call onLocation(Location) for testing AND recording the trip start time
 * 
 */
public class TripDetector {

	/**
	 * Static and shared. Written by computeScore and reset, and read as display text.
	 */
	public static String status = "Waiting For enough data";
	public static String zoneCounts = "0-0";
	private final static int BEARING_WINDOW_SIZE = 3;
	private final static int DRIFT_LIMIT_DEG = 90;
	private final static int SWING_LIMIT_DEG = 70;
	private final static int CLEAR_RADIUS_M = 600;
	private final static int ZONE_RADIUS_M = 400;
	/**
	 * 600,000 ms, that is ten minutes.
	 */
	private final static long MAX_AGE_MS = 10 * 60  * 1000L;
	public final static float LINK_DISTANCE_M = 1000f;
	/**
	 * 1200 m.
	 */
	public final static float FAR_DISTANCE_M = LINK_DISTANCE_M * 1.2f;
	public final static float HOP_DISTANCE_M =  100f;
	public final static float SPEED_FLOOR = 20f;
	public final static float NEAR_ZONE_M = 300f;
	public final static float HOMEZONE_RANGE_M = 400f;
	/**
	 * 40.
	 */
	public final static float MAX_SCORE_PART = 80f / 2f;
	public final static float MAX_ACCURACY_M = 30f;
	public final static float SIZE_WEIGHT = 1.5f;
	public final static float LOCAL_WEIGHT = 0.0055f;
	public final static float FAR_WEIGHT = 0.006f;
	public final static float CLOSE_WEIGHT = 0.05f;
	public final static float MIN_WEIGHT = 1f / 100f;
	public final static float SPEED_WEIGHT = 1f / 4f;
	public final static float KMH_PER_MS = 3.6f;
	public final static float MAX_DISTANCE_M = 100f;
	public final static float MIN_SAMPLES =  5;
	public final static float SPEED_CAP =  40f;
	/**
	 * 40, the same as SPEED_CAP.
	 */
	public final static float SCORE_CAP =  SPEED_CAP;
	
	// Class members
	private BearingWindow bearingWindow = new BearingWindow(this, BEARING_WINDOW_SIZE);
	private BearingWindow driftWindow = new BearingWindow(this, BEARING_WINDOW_SIZE);
	private ArrayList<Location> hops; // := filtered locations; not all were real stops
	private ArrayList<Location> stops; 
	private boolean hopOpen = false;
	private static TripDetector instance = null;
	private Location anchor; // := the last location where a stop was recorded

	public static TripDetector getInstance() {
		if (instance == null) {
			instance = new TripDetector();
		}
		return instance;
	}

	private TripDetector() {
		hops = new ArrayList<>();
		stops = new ArrayList<>();
	}

	/**
	 * Test for vacated parking.
	 * 
	 * @param loc
	 *            the new location
	 * @return true if a trip end is reached
	 */
	public boolean onLocation(Location loc) {
		// A trip end counts only when the tracker was not recently started. The start time is
		// recorded then, so an immediate retrigger is ignored.
		if (addLocation(loc)) {
			// Reentrancy protection; discard retriggering directly after trip end
			if (ParkingTracker.getInstance().isRecentlyStarted() == false) {
				ParkingTracker.getInstance().setStartTime(System.currentTimeMillis()); // == now
				return true;
			}
		}
		return false;
	}

	public boolean addLocation(Location loc) {
		// Fixes worse than 30 m accuracy are ignored.
		if (loc.getAccuracy() > MAX_ACCURACY_M) {
			return false;
		}
		double bearing = loc.getBearing();
		// A bearing of exactly 0 is treated as no bearing, so a fix heading due north is also
		// dropped.
		if (bearing == 0d) {
			return false;
		}
		// The first accepted location becomes the anchor for stop distances.
		if (anchor == null) {
			anchor = loc;
		}
		// fill the bearing window first
		if (bearingWindow.size() < BEARING_WINDOW_SIZE) {
			// prepare
			bearingWindow.addSample(new LocationSample(loc, bearing));
			return false;
		}

		// proceed
		updateWindows(loc);
		// Reached only once the window is full, so the first three accepted locations never end a
		// trip.
		return computeScore(loc, hops, stops);
	}

	/**
	 * We use two sets of windows
	 * bearingWindow stores BEARING_WINDOW_SIZE samples, next to one another
	 * driftWindow stores <= BEARING_WINDOW_SIZE samples, the previous (averaged) delta's
	 * @param loc
	 *            the new location
	 */
	private void updateWindows(Location loc) {
		final double currentBearing = loc.getBearing();
		double meanBearing = bearingWindow.meanBearing();
		// An unsigned difference from 0 to 180 degrees.
		double delta = angleDiff(currentBearing, meanBearing);
		// Is speed at or near zero

		double averageSpeed = bearingWindow.averageSpeed(); // in km/h
		// averageSpeed divides by the window capacity, so a slow reading is more likely while the
		// window refills.
		if (averageSpeed < 5.0) { 
			DebugLog.log(String.format("LOG:DISTANCE %f ", anchor.distanceTo(loc)) );
			// At most one stop is recorded per slow period, because hopOpen blocks more until
			// speed rises again. A stop needs to be over 100 m from the anchor and then becomes
			// the new anchor.
			if (false == hopOpen && anchor.distanceTo(loc) > HOP_DISTANCE_M) {  // distanceTo in meters
				// could be a stop
				anchor = loc;
				stops.add(loc);
				Logger.logHop(loc, bearingWindow.averageSpeed(), 0, false, loc.getProvider()); // false = stop
				hopOpen = true;
			}
		} 
		else {

			// Speed above signal floor; driving is assumed
			hopOpen = false;
			// A swing over 70 degrees is a hop. The bearing window restarts from this fix and the
			// accumulated drift is discarded.
			if (delta > SWING_LIMIT_DEG) {
				// record fast swings immediately
				hops.add(loc);
				Logger.logHop(loc, delta, meanBearing, true, loc.getProvider());
				bearingWindow.replaceWith(new LocationSample(loc, currentBearing));
				driftWindow.clear();
			} else {
				// record signed drift values
				if ((currentBearing - meanBearing + 360) % 360 < 180){  // clockwise, also across north
					driftWindow.addSample(new LocationSample(loc, delta));
				} else {
					driftWindow.addSample(new LocationSample(loc, -delta));
				}
				// The drift window sums the last three signed deltas. For example, 35 + 30 + 30 =
				// 95 exceeds 90 and counts as a hop.
				if (Math.abs(driftWindow.totalBearing()) > DRIFT_LIMIT_DEG ) {
					hops.add(loc);
					Logger.logHop(loc,-delta, meanBearing, true, loc.getProvider());
					bearingWindow.replaceWith(new LocationSample(loc, currentBearing));
					driftWindow.clear();
				}
			}
		}
		
		// Every processed fix enters the window, so after a hop the same location is held twice.
		// meanBearing reads the Location's own bearing, not this delta.
		bearingWindow.addSample(new LocationSample(loc, delta));
	}

	/**
	 * prune the lists 
	 * will prune >10 min old and distant locations
	 * 
	 * @param loc
	 *            Current position
	 * @param hops
	 *            hop locations
	 * @param stops
	 *            stop locations
	 */
	private void pruneOld(Location loc, List<Location> hops, List<Location> stops) {

		// Removals are collected and applied after each loop, since removing while iterating would
		// throw ConcurrentModificationException.
		ArrayList<Location> toRemove = new ArrayList<>(10);
		// prune hops
		if (hops.size() > 0) {
			for (Location hop : hops) {
				// ageOf is negative for past times, so below -MAX_AGE_MS means older than ten
				// minutes. Hops beyond 600 m are also dropped.
				if (ageOf(hop.getTime()) < -MAX_AGE_MS) toRemove.add(hop);
				if (hop.distanceTo(loc) > CLEAR_RADIUS_M)toRemove.add(hop);
			}

			hops.removeAll(toRemove);
			toRemove.clear();
		}
		
		// prune stops
		if (stops.size() > 0) {
			for (Location stop : stops) {
				if (ageOf(stop.getTime()) < -MAX_AGE_MS) {
					// remove old locations
					toRemove.add(stop);
				}
				// Stops use the tighter 400 m radius.
				if (stop.distanceTo(loc) > ZONE_RADIUS_M) {
					// remove distant locations
					toRemove.add(stop);
					
				}
			}
			
			stops.removeAll(toRemove);
			// The same location objects are dropped from hops too.
			hops.removeAll(toRemove);
			toRemove.clear();
		}

	}

	/**
	 * Compute a trip end score from the hops and stops around the current
	 * location.
	 * 
	 * @param loc
	 *            Current position
	 * @param hops
	 *            hop locations
	 * @param stops
	 *            stop locations
	 * @return true if the score exceeds the trip end threshold
	 */
	private boolean computeScore(Location loc, List<Location> hops, List<Location> stops) {

		// Pruning happens first, so the counts and scores reflect only recent nearby points.
		pruneOld(loc, hops, stops);
		zoneCounts = hops.size() + " - " + stops.size();
		double points = 0;
		float speedKmh = toKmh(loc.getSpeed());
		String scoreFields = "";
		final int hopCount = hops.size();
		final int stopCount = stops.size();

		// Scoring happens only with more hops than stops. Otherwise points stays 0 and no trip end
		// is reported.
		if (0 < (hopCount - stopCount)) {
			// For example, 6 hops and 2 stops give 6 + 2 * 1.5 = 9.
			double locs = hopCount + stopCount * SIZE_WEIGHT; 
			points += locs;
			
			// Compute connectivity at the hop locations
			double rlt = 0;
			double abs = 0;
			double crc = 0;
			
			int closeHopCount = 0;
			int previousHop = 0;
			// Walks consecutive pairs (i-1, i). Distances to the current position use the earlier
			// hop of each pair, so the last hop is never measured.
			for (int i = 1; i < hopCount; i++) {
				Location locI = hops.get(previousHop);

				// relative connectivity between consecutive hops
				double linkScore = (LINK_DISTANCE_M - locI.distanceTo(hops.get(i))) * LOCAL_WEIGHT;
				rlt += linkScore;

				// absolute connectivity
				float distance = loc.distanceTo(locI);
				// For example, 200 m away gives (1200 - 200) * 0.006 = 6.0. Hops beyond 1200 m
				// subtract points.
				double distanceScore = (FAR_DISTANCE_M - distance) * FAR_WEIGHT;
				abs += distanceScore;

				if (distance < NEAR_ZONE_M) {
					closeHopCount += 1 ;
					// For example, 100 m away gives (300 - 100) * 0.05 = 10.
					crc += (NEAR_ZONE_M - distance) * CLOSE_WEIGHT;
				}
				previousHop = i;
			}

			// Add the three main connectivity scores to the total

			// ignore fewer than two close hops
			if (closeHopCount < 2) crc = 0;
			else if (crc > SCORE_CAP) {
				crc = SCORE_CAP;
			}

			points += rlt;
			points += abs;
			points += crc;

			// Consider nearby home zones
			double zoneScore = 0;
			ArrayList<ZoneCluster> zones = ParkingTracker.getInstance().getZones();
			if (zones != null) {
				for (ZoneCluster zone : zones) {
					final float distance = zone.getAveragePoint()
							.distanceTo(loc);
					if (distance < HOMEZONE_RANGE_M) {
						// Scales with the hop count and the cluster radius, and has no cap.
						zoneScore += (HOMEZONE_RANGE_M - distance) * hopCount * zone.getRadius();
					}
				}
			}

			// Add zoneScore to the total
			points += zoneScore;

			// Correct for current speed
			double speedScore = (SPEED_CAP - speedKmh) * hopCount
					* SPEED_WEIGHT;
			if (speedScore > SPEED_CAP) {
				speedScore = SPEED_CAP;
			} 
			points += speedScore;
			status = String
					.format("locs:%.1f, rlt:%.1f, abs:%.1f, crc:%.1f, homezones:%.1f, speed:%.1f, points:%.1f",
							locs, rlt, abs, crc,
							zoneScore, speedScore, points);
			scoreFields = String
					.format("%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f",
							locs, rlt, abs, crc,
							zoneScore, speedScore, points);
		}

		// Scores above 80 are logged. A trip end needs more than 100.
		if (points > 80) Logger.logProximity(scoreFields, loc.getProvider());
		return points > 100;
	}

	/**
	 * Return the least difference of two compass positions expressed in degrees
	 * 
	 * @param a
	 *            compass pos 1
	 * @param b
	 *            compass pos 2
	 * @return least difference between a & b, max 180
	 */
	private double angleDiff(double a, double b) {
		// The int cast drops fractions before the modulo. For example, 350.7 and 10.2 differ by
		// 340 and give 20.
		double val = (int) Math.abs(a - b) % 360;
		return (val > 180) ? (360 - val) : val;
	}

	/**
	 * clear the windows and the recorded hops and stops.
	 * 
	 */
	public void reset() {
		// The anchor is kept across a reset.
		bearingWindow.clear();
		driftWindow.clear();
		hopOpen = false;
		hops.clear();
		stops.clear();
		status = "Waiting For enough data";
		zoneCounts = "0-0";
		
	}

	public long ageOf(long timeMs) {
		// Negative for times in the past.
		return timeMs - System.currentTimeMillis();
	}

	public static float toKmh(float speedMs) {
		return speedMs * KMH_PER_MS; // value in km/h
	}
}

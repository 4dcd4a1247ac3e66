/*
 * Pairs a Location with a bearing that the caller supplies and that may differ from the fix's own
 * bearing.
 */
package unnamed;

import android.location.Location;

public class LocationSample {

	private double bearing;
	private Location location;

	public LocationSample(Location location, double bearing) {
		this.bearing = bearing;
		this.location = location;
	}

	public double getBearing() {
		return bearing;
	}

	public Location getLocation() {
		return location;
	}

	
	/**
	 * Location speed is in m/s, so a speed of 10 gives 36 km/h.
	 */
	public float getSpeedKmh() {
		return location.getSpeed() * TripDetector.KMH_PER_MS;
	}

}

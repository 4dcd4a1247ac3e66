/*
 * Holds a latitude, a longitude and a time in milliseconds, and measures distances in metres
 * through Location.distanceBetween. toLocation turns the point into an Android Location so it can
 * work with APIs that expect one.
 */
package unnamed;

import android.location.Location;

public class GeoPoint {
	private double latitude;
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	private double longitude;
	private long time;
	
	public GeoPoint(double latitude,double longitude,long time){
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}
	
	public Location toLocation() {
		// The Location gets only coordinates and time; its speed, bearing and accuracy stay unset.
		Location loc = new Location("pl");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setTime(time);
		return loc;
	}
	
	public float distanceTo(Location location) {
		float[] results = new float[1];
		// Only results[0], the distance, is read; a one-slot array is enough because
		// distanceBetween fills the bearing slots only when the array is longer.
		Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), results);
		return results[0];
	}
	
	public float distanceTo(GeoPoint geopoint) {
		float[] results = new float[1];
		Location.distanceBetween(latitude, longitude, geopoint.getLatitude(), geopoint.getLongitude(), results);
		return results[0];
	}
}

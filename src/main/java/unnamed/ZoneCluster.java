/*
 * A map zone built from one or more points. Parking and map zones stay fixed at their starting
 * point and keep no location list. Other zones start with one point and grow through addLocation,
 * which accepts points within 300 m of the current center. It then re-centers on the bounding box
 * of all points, counts the point's weekday time slot and re-derives the type as home, work or
 * other from those counts.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;

public class ZoneCluster {
	
	/**
	 * Read when ZoneType initializes its PARKING and MAP constants, so changing these fields later
	 * does not change those radii.
	 */
	public static float PARKING_RADIUS = 0.05f;
	public static float MAP_RADIUS = 0.05f;
	
	private ZoneType type;

	private GeoPoint averagePoint;
	private GeoPoint centerPoint;
	private ArrayList<GeoPoint> locations;

	private int morningCount;
	private int eveningCount;
	private int otherCount;

	public ZoneCluster(ZoneType type, GeoPoint center) {
		this.type = type;
		this.centerPoint = new GeoPoint(center.getLatitude(), center.getLongitude(), center.getTime());
		this.locations = null;

		if (type == ZoneType.PARKING || type == ZoneType.MAP) {
			this.averagePoint = this.centerPoint;
		} else {
			this.locations = new ArrayList<>();
			this.locations.add(center);
			recordTime(center.getTime());
			updateType();
		}

	}

	public boolean addLocation(GeoPoint newLocation, long time) {

		// The distance is measured to the moving center, not to every point, so a cluster can take
		// in points more than 300 m from its first point.
		if (this.centerPoint.distanceTo(newLocation) > ClusterBuilder.MAX_CLUSTER_DISTANCE_M) return false;
			
		this.locations.add(newLocation);
		recenter();

		recordTime(time);
		updateType();
		
		return true;
	}

	// Moves the center point to the middle of the bounding box of all locations
	private void recenter() {
		GeoPoint firstLocation = locations.get(0);
		LatLng southwest = new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude());
		LatLng northeast = new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude());
		for (GeoPoint geoPoint : locations) {
			southwest = new LatLng(Math.min(southwest.latitude, geoPoint.getLatitude()), Math.min(southwest.longitude, geoPoint.getLongitude()));
			northeast = new LatLng(Math.max(northeast.latitude, geoPoint.getLatitude()), Math.max(northeast.longitude, geoPoint.getLongitude()));
		}
		
		double minLat = southwest.latitude; // Because SW is min of the region
		double minLon = southwest.longitude;
		double centerLat = minLat + ((northeast.latitude - southwest.latitude) / 2);
		double centerLon = minLon + ((northeast.longitude - southwest.longitude) / 2);

		// centerPoint is a copy, so the stored locations keep their positions. Points at latitude 10
		// and 12 give a center at latitude 11.
		centerPoint.setLatitude(centerLat);
		centerPoint.setLongitude(centerLon);
	}
	
	/**
	 * Computed once from the stored points and then cached, so points added afterwards do not
	 * change the result. For parking and map zones it is the fixed center.
	 */
	public GeoPoint getAveragePoint() {
		if (averagePoint != null) return averagePoint;
		
		double latitudeSum = 0;
		double longitudeSum = 0;
		
		for (GeoPoint geoPoint : locations) {
			latitudeSum+=geoPoint.getLatitude();
			longitudeSum+=geoPoint.getLongitude();
		}
		
		averagePoint = new GeoPoint(latitudeSum/locations.size(), longitudeSum/locations.size(), System.currentTimeMillis());
		
		return averagePoint;
	}

	/**
	 * Counts weekday points only, in the default time zone. 08:00 to 11:59 counts as morning,
	 * 18:00 to 21:59 as evening, and any other hour as other; a Saturday point at 09:00 adds
	 * nothing.
	 */
	private void recordTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		int dow = cal.get(Calendar.DAY_OF_WEEK);
		if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) return;

		int hod = cal.get(Calendar.HOUR_OF_DAY);
		if (hod >=8 && hod <= 11) {
			morningCount++;
		} else if (hod >= 18 && hod <= 21) {
			eveningCount++;
		} else {
			otherCount++;
		}
	}

	public LatLng getAverageLatLng() {
		
		if (averagePoint != null) {
			return new LatLng(averagePoint.getLatitude(), averagePoint.getLongitude());
		}
		

		GeoPoint point = getAveragePoint();
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	public int getLocationCount() {
		return locations.size();
	}

	public LatLng getCenterLatLng() {
		return new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude());
	}

	public ArrayList<GeoPoint> getLocations() {
		return locations;
	}

	/**
	 * A slot must beat both others strictly: counts of 3, 1, 1 give HOME, while 2, 2, 1 or 1, 1, 1
	 * give OTHER.
	 */
	public void updateType() {
		if (morningCount > eveningCount && morningCount > otherCount) {
			this.type = ZoneType.HOME;
		} else if (eveningCount > morningCount && eveningCount > otherCount) {
			this.type = ZoneType.WORK;
		} else {
			this.type = ZoneType.OTHER;
		}
	}


	/**
	 * Returns the current type's fixed radius, so it follows each change that updateType makes to
	 * the type.
	 */
	public float getRadius() {
		return type.getRadius();
	}

	@Override
	public String toString() {
		return "ClusterItem [mLocations=" + (locations != null ? locations.toString() : "null") + ", mCenterPoint="
				+ centerPoint + "]";
	}

}

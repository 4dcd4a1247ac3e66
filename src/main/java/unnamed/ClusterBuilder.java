/*
 * Groups a queue of timed points into zones with a single first-fit pass, then keeps only zones
 * holding at least three points; empty or null input yields an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Queue;

public class ClusterBuilder {

	public static final int MIN_CLUSTER_SIZE = 3;
	public static final int MAX_CLUSTER_DISTANCE_M = 300;


	public static ArrayList<ZoneCluster> buildClusters(Queue<GeoPoint> locations) {
		ArrayList<ZoneCluster> clusters = new ArrayList<>();

		if (locations == null || locations.size() < 1) return clusters;
		
		// Cluster new points
		for (GeoPoint geoPoint : locations) {
			boolean added = false;
			for (ZoneCluster cluster : clusters) {
				// A point joins the first existing cluster whose current center lies within 300 m.
				// Centers move as points join, so the same points in a different queue order can
				// form different clusters.
				if (cluster.addLocation(geoPoint, geoPoint.getTime())) {
					added = true;
					break;
				}
			}
			if (!added) {
				clusters.add(new ZoneCluster(ZoneType.OTHER, geoPoint));
			}
		}
		
		ArrayList<ZoneCluster> finalClusters = new ArrayList<>();
		for (ZoneCluster zoneCluster : clusters) {
			if (zoneCluster.getLocationCount() >= MIN_CLUSTER_SIZE) {
				finalClusters.add(zoneCluster);
			}
		}

		return finalClusters;
	}

}

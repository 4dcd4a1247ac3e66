/*
 * Zone kinds, each carrying a fixed radius: home, work and other share 0.01, while parking and map
 * take the ZoneCluster constants.
 */
package unnamed;

public enum ZoneType {
	OTHER(0.01f),
	HOME(0.01f), WORK(0.01f),
	PARKING(ZoneCluster.PARKING_RADIUS), MAP(ZoneCluster.MAP_RADIUS);

	private final float radius;

	public static ZoneType[] getValues() {
		return ZoneType.values().clone();
	}

	/**
	 * Throws IllegalArgumentException for an unknown name.
	 */
	public static ZoneType fromName(String zoneType) {
		return ZoneType.valueOf(ZoneType.class, zoneType);
	}

	private ZoneType(float radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}
}

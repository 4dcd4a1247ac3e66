/*
 * Lists the kinds of logged record; Logger maps each one to a short code, and fromName turns a
 * constant's exact name back into it.
 */
package unnamed;

public enum EventType {

	// Events for logging data and by activity
	LOCATION, 
	ACTIVITY, 
	EVENT, 
	TAG,
	
	ACCELEROMETER, 
	GYROSCOPE, 
	
	EXCEPTION, 
	SEARCH, 
	HOPS_STOPS, 
	PROXIMITY, 
	REFLECTION;

	public static EventType[] copyValues() {
		return values().clone();
	}
	
	/**
	 * Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
	 * NullPointerException for null.
	 */
	public static EventType fromName(String name){
		return Enum.valueOf(EventType.class, name);
	}
}

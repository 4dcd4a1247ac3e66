/*
 * Picks a pair of location update intervals from the current speed: the Parking pair below
 * TripDetector.SPEED_FLOOR, otherwise the Driving pair.
 */
package mobi.valterex.sdk.detection.services;

import unnamed.TripDetector;

/**
 * Location update rates by travel speed: slow driving, when a parking place may be near, is
 * tracked more often than driving fast.
 */
public enum TravelMode
{
	/**
	 * Arguments are interval, then fastestInterval; in both modes the fastest value is half the
	 * normal interval.
	 */
	Parking(2000, 1000),
	Driving(10000, 5000);

	private final long interval;
	private final long fastestInterval;

	TravelMode(long interval, long fastestInterval)
	{
		this.interval = interval;
		this.fastestInterval = fastestInterval;
	}

	public long getInterval()
	{
		return interval;
	}

	public long getFastestInterval()
	{
		return fastestInterval;
	}

	public static TravelMode fromSpeed(float kmh)
	{
		// Strictly less than the floor picks Parking, so a speed exactly equal to the floor counts
		// as Driving.
		return kmh < TripDetector.SPEED_FLOOR ? Parking : Driving;
	}
}

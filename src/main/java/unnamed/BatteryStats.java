/*
 * Plain data holder for one battery report: charge levels at both ends of a check interval, the
 * interval itself, capacity, health, technology and two int-valued status fields, with a toString
 * for logging.
 */
package unnamed;

public class BatteryStats {
	public float levelAtStart;
	public float levelAtEnd;
	public long levelCheckInterval;
	public int isRechargedInInterval;
	public double batteryCapacity;
	public String batteryHealth;
	public String batteryTechnology;
	public int isTrackingRunning;

	@Override
	public String toString() {
		return "BatteryStats{" +
			"levelAtStart=" + levelAtStart +
			", levelAtEnd=" + levelAtEnd +
			", levelCheckInterval=" + levelCheckInterval +
			", isRechargedInInterval=" + isRechargedInInterval +
			", batteryCapacity=" + batteryCapacity +
			", batteryHealth='" + batteryHealth + '\'' +
			", batteryTechnology='" + batteryTechnology + '\'' +
			", isTraggaRunning=" + isTrackingRunning +
			'}';
	}
}

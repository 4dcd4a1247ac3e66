/*
 * Pairs a Location with a separate timestamp; GeofenceRegistrar.replaceGeofences turns that
 * timestamp into a geofence request id.
 */
package unnamed;

import android.location.Location;

public class TimedLocation {

    private Location location;
    private long timestamp;

    /**
     * Takes the time first, then the location.
     */
    public TimedLocation(long time, Location loc) {
        location = loc;
        timestamp = time;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

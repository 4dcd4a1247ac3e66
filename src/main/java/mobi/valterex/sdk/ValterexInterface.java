package mobi.valterex.sdk;

import android.location.Location;

public interface ValterexInterface {

    /**
     * Called when the Valterex SDK detected the parking of a vehicle.
     *
     * @param lastLocation The location of the device when parking was detected.
     * @param lastTime The device clock time when parking activity was last seen by the SDK
     * @param detectionTime The device clock time when the listener was notified
     */
    void vehicleParked(Location lastLocation, long lastTime, long detectionTime);

    /**
     * Called when the Valterex SDK detects the beginning of park seeking.
     *
     * @param lastLocation The location of the device when parking search was detected.
     */
    void lookingForParking(Location lastLocation);

    /**
     * Called with a new location.
     *
     * @param lastLocation The received location
     */
    void newLocationReceived(Location lastLocation);

    /**
     * The dispatcher passes the tracker's start location and its last-seen time here, so
     * detectionTime is not the notification time as in vehicleParked.
     */
    void vacatedParking(Location lastLocation, long detectionTime);

    /**
     * Notify the listener that the activation has failed.
     *
     * @param errorCode reason for the failure of the activation
     */
    void activationFailed(int errorCode);
}

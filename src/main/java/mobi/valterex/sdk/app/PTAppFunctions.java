package mobi.valterex.sdk.app;

import unnamed.ParkingTracker;

/**
 * Static setters for the tracker's zone coordinates.
 */
public class PTAppFunctions {

    /**
     * This method set the Parking Home Zone coordinates
     */
    public static void setParkingHomeZone(double latitude, double longitude) {
        // Any exception is swallowed, so a failed update gives the caller no sign.
        try {
            ParkingTracker.getInstance().updateParkingZone(latitude, longitude);
        } catch (Exception ex) {
        }
    }

    /**
     * This method set the Map Home Zone coordinates
     */
    public static void setMapHomeZone(double latitude, double longitude) {
        try {
            ParkingTracker.getInstance().updateMapZone(latitude, longitude);
        } catch (Exception ex) {
        }
    }
}

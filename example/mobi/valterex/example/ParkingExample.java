/*
 * Runs the SDK the way a host app would, inside a Robolectric test. It marks Google Play services
 * as installed, starts a local HTTP server for the parking backend and points ApiEndpoints at it,
 * then starts Valterex with a listener that prints each callback. Robolectric does not run started
 * services on its own. So the test takes the service intent that start() queued and runs it
 * through ValterexComService by hand, which lets the licence check run before the server is
 * stopped.
 */
package mobi.valterex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;

import backend.ParkingBackend;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexInterface;
import mobi.valterex.sdk.detection.services.ValterexComService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiEndpoints;

/**
 * The app's part around the SDK, run under Robolectric, the SDK's host here:
 * mvn -q test -Dtest=ParkingExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingExample {

    /** Public, as the SDK calls its listener by reflection. */
    public static class PrintingListener implements ValterexInterface {
        public void vehicleParked(Location lastLocation, long lastTime, long detectionTime) {
            System.out.println("vehicleParked(" + lastLocation + ")");
        }
        public void lookingForParking(Location lastLocation) {
            System.out.println("lookingForParking(" + lastLocation + ")");
        }
        public void newLocationReceived(Location lastLocation) {
            System.out.println("newLocationReceived(" + lastLocation + ")");
        }
        public void vacatedParking(Location lastLocation, long detectionTime) {
            System.out.println("vacatedParking(" + lastLocation + ")");
        }
        public void activationFailed(int errorCode) {
            System.out.println("activationFailed(" + errorCode + ")");
        }
    }

    @Test
    public void startTracking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has Google Play services
        PackageInfo playServices = new PackageInfo();
        // Registering this package name is what lets start() go ahead; TrackingControlTest shows
        // start() throwing "Google Play Services Error" when the package is absent.
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // The parking backend stand-in, on a free port of this machine
        ParkingBackend backend = ParkingBackend.start(0);
        // Set before start() so the SDK's requests in this run go to the local server; the
        // trailing slash lets relative paths be appended.
        ApiEndpoints.baseUrl = "http://localhost:" + backend.port() + "/";

        Valterex valterex = Valterex.getInstance(app);
        // The listener is set before start(), so no callback raised during start-up is missed.
        valterex.setListener(new PrintingListener());
        valterex.start();

        // Android's part: run the licence check that start() asked for
        Intent licenceCheck = shadowOf(app).getNextStartedService();
        // create() and then handleIntent() run the service's onHandleIntent synchronously on this
        // thread, so its work begins before backend.stop() below.
        Robolectric.buildIntentService(ValterexComService.class, licenceCheck).create().handleIntent();
        backend.stop();
    }
}

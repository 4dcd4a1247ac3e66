/*
 * Starts ValterexCellManager with auto detection on and moves the phone between GSM cells through
 * the shadow TelephonyManager, checking the ParkingTracker singleton and the activity-recognition
 * pending intent. The first cell is only recorded, while a change of cell sets the
 * detection-stopped flag and requests activity updates. Once auto detection has been switched off,
 * later cell changes are no longer recorded.
 */
package mobi.valterex.sdk.detection.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.location.ActivityRecognition;

import java.time.Duration;

import mobi.valterex.sdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ParkingTracker;
import unnamed.SdkSettings;

/** Departure seen as a change of serving cell. */
public class CellManagerTest extends SdkTestCase {

    /**
     * The tracker keeps the cell as its toString text, so the test compares against
     * cell(...).toString().
     */
    private static GsmCellLocation cell(int lac, int cid) {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        return cell;
    }

    @Test
    public void changedCellIsDepartureUntilAutoDetectionIsOff() {
        SdkSettings.getInstance(context).setAutoDetection(true);
        Robolectric.buildService(ValterexCellManager.class).create().startCommand(0, 1);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ParkingTracker tracker = ParkingTracker.getInstance();

        shadowOf(telephony).setCellLocation(cell(1, 10));
        assertEquals(cell(1, 10).toString(), tracker.getCellId());
        assertFalse(tracker.isDetectionStopped());
        assertNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        shadowOf(telephony).setCellLocation(cell(1, 11));
        idle();
        assertTrue(tracker.isDetectionStopped());
        assertNotNull(ActivityRecognition.ActivityRecognitionApi.getPendingIntent());

        SdkSettings.getInstance(context).setAutoDetection(false);
        shadowOf(telephony).setCellLocation(cell(1, 12));
        SdkSettings.getInstance(context).setAutoDetection(true);
        shadowOf(telephony).setCellLocation(cell(1, 13));
        // Still cell 1/11: neither the change made with auto detection off nor the one after it
        // was switched back on is recorded.
        assertEquals(cell(1, 11).toString(), tracker.getCellId());
    }
}

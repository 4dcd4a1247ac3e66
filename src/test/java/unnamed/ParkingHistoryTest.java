/*
 * Adds two parkings, then clears the ParkingHistory and SdkSettings singletons by reflection so
 * the next getInstance has to build both again. It expects the rebuilt history to hold both
 * entries, with the 52.2 one, time 2000, last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import mobi.valterex.sdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ParkingHistoryTest extends SdkTestCase {

    @Test
    public void historyOutlivesARestart() {
        ParkingHistory.getInstance(context).add(new GeoPoint(52.1, 4.1, 1000));
        ParkingHistory.getInstance(context).add(new GeoPoint(52.2, 4.2, 2000));

        ReflectionHelpers.setStaticField(ParkingHistory.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkSettings.class, "instance", null);
        ParkingHistory restored = ParkingHistory.getInstance(context);

        assertEquals(2, restored.getQueue().size());
        assertEquals(52.2, restored.getLast().getLatitude(), 0);
        assertEquals(2000, restored.getLast().getTime());
    }
}

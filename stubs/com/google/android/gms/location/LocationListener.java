/* Stand-in for Google Play services (an app on the device, not rebuilt here). */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

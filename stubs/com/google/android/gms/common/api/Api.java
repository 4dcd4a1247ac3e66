/* Stand-in for Google Play services (an app on the device, not rebuilt here). */
package com.google.android.gms.common.api;

public final class Api {}

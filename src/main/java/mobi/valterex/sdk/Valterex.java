/*
 * Acts as the public entry point and keeps one lazily created instance whose enabled,
 * full-precision and search flags start from the service level stored by ValterexController and
 * from SdkSettings. Each setter records its flag and passes it on to ValterexController only while
 * tracking is enabled. The Context and the listener are static, so they are shared by every
 * caller. getInstance has to run before the constructor, because the constructor reads the stored
 * context.
 */
package mobi.valterex.sdk;

import android.content.Context;

import mobi.valterex.sdk.detection.services.ValterexCellManager;

import unnamed.DebugLog;
import unnamed.SdkSettings;

public class Valterex {

    public static final String SDK_VERSION = "a15.27";

    private static Valterex sValterex = null;

    private static Context sContext;
    private static ValterexInterface sListener;

    private boolean mEnabled, mFullPrecision, mSearchEnabled;

    /**
     * The constructor reads the static sContext, so it is valid only after getInstance has stored
     * a context. Level 0 gives disabled, level 1 gives enabled without full precision, and level 2
     * gives both.
     */
    private Valterex() {
        // Valterex state on creation depends on the current service level
        int serviceLevel = ValterexController.getServiceLevel(sContext);
        mEnabled = serviceLevel > 0;
        mFullPrecision = serviceLevel > 1;
        mSearchEnabled = SdkSettings.getInstance(sContext).isSearchEnabled();
    }

    public static Valterex getInstance(Context context) {
        if (context == null) {
            return null;
        }

        // The context is replaced on every call, even when the instance already exists, so later
        // controller calls use the most recent context.
        sContext = context;

        if (sValterex == null) {
            sValterex = new Valterex();
        }

        return sValterex;
    }

    /**
     * If startTracking throws, for example when Google Play Services is unavailable, mEnabled
     * keeps its previous value.
     */
    public void start() throws Exception {
        ValterexController.startTracking(sContext, mFullPrecision, mSearchEnabled);
        mEnabled = true;
    }

    public void enableFullPrecision(boolean enable) {
        mFullPrecision = enable;

        // While tracking is disabled, only the in-memory flag changes; start later passes it to
        // startTracking, which stores it.
        if (mEnabled)
            ValterexController.applyFullPrecision(sContext, mFullPrecision);
    }

    public void enableSearchForParking(boolean enable){
        mSearchEnabled = enable;

        if (mEnabled)
            ValterexController.applySearchForParking(sContext, mSearchEnabled);
    }

    public void restart(){
        // mEnabled becomes true only when location is enabled and the stored service level is
        // above 0.
        mEnabled = ValterexController.resumeTracking(sContext);
    }

    /**
     * Full precision is cleared but the search flag is kept.
     */
    public void stop() {
        mEnabled = false;
        mFullPrecision = false;
        ValterexController.stopTracking(sContext);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isTrackerRunning(){
        return DebugLog.isServiceRunning(sContext, ValterexCellManager.class);
    }

    public boolean isFullPrecisionEnabled() {
        return mFullPrecision;
    }

    public boolean isSearchForParkingEnabled() {
        return mSearchEnabled;
    }

    public void setListener(ValterexInterface listener) {
        sListener = listener;
    }

    public ValterexInterface getListener() {
        return sListener;
    }
}

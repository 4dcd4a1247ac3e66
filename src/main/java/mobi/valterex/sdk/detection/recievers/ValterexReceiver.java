/*
 * Reacts to location provider changes, power connect and disconnect, and the Sony Super Stamina
 * setting broadcast. When location turns on and auto detection is set, it resumes tracking if the
 * cell manager is not running. When location turns off, it pauses a running tracker but keeps the
 * settings, so the next change can resume it. Power changes only record the current time as the
 * last charging time.
 */
package mobi.valterex.sdk.detection.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import mobi.valterex.sdk.ValterexController;

import unnamed.DebugLog;
import unnamed.Logger;
import unnamed.SdkSettings;

public class ValterexReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            // There is a provider change so the activation has to be updated also
            handleLocationProvidersChanged(context);
        }
        else if (Intent.ACTION_POWER_CONNECTED.equals(action)
                || Intent.ACTION_POWER_DISCONNECTED.equals(action))
            handlePowerChanged(context);
        else if ("com.sonymobile.SUPER_STAMINA_SETTING_CHANGED".equals(action))
            // Sony Super Stamina setting changed
            handleSuperStaminaChange(context);
    }

    private void handleSuperStaminaChange(Context context){
        Logger.logEvent("com.sonymobile.SUPER_STAMINA_SETTING_CHANGED");
        // Tracking is resumed only when the cell manager is not running; resumeTracking's own
        // checks then decide whether anything starts.
        if (!ValterexController.isTrackerRunning(context))
            ValterexController.resumeTracking(context);
    }

    public void handleLocationProvidersChanged(Context context) {

        DebugLog.log("TraggaOnOff", "Location PROVIDERS_CHANGED Reciever Triggered");

        // Any exception is caught and printed, so a failure here never leaves onReceive.
        try {
            //Check if GPS is turn ON/OFF
            if (DebugLog.isLocationEnabled(context)) {
                //GPS Just Turn ON -- Start Algo
                if(SdkSettings.getInstance(context).isAutoDetection())
	                {
	                	DebugLog.log("TraggaOnOff", "GPS On - Algo On");
	                    // This guard keeps an already running tracker from being started a second
	                    // time.
	                    if (!ValterexController.isTrackerRunning(context)) {
	                        ValterexController.resumeTracking(context);
	                        DebugLog.log("TraggaOnOff", "ValteRex Algo has been started.");
               	}
	
                }
                else
                {
                	DebugLog.log("TraggaOnOff", "GPS On - Algo Off");
                }
            } else {
                //GPS Just Turn OFF-- Stop Algo
                if (SdkSettings.getInstance(context).isAutoDetection())
                {
                	DebugLog.log("TraggaOnOff", "GPS Off - Algo On");
                    if (ValterexController.isTrackerRunning(context)) {
                        // Tracking is paused rather than stopped, so auto detection stays set and
                        // a later change to enabled resumes tracking.
                        ValterexController.pauseTracking(context);
                        DebugLog.log("TraggaOnOff", "ValteRex Algo has been stopped.");
                    }
                }
                else
                {
                	DebugLog.log("TraggaOnOff", "GPS Off - Algo Off");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handlePowerChanged(Context context) {
        // Connect and disconnect both record the same timestamp, so the stored value does not say
        // which of the two happened.
        SdkSettings.getInstance(context.getApplicationContext()).setLastChargingTime(
                System.currentTimeMillis());
    }
}

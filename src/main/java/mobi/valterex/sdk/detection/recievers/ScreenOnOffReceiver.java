/*
 * Listens for screen-on and screen-off broadcasts through one static receiver instance that is
 * registered at runtime. When the screen turns off and the device is not charging, it schedules a
 * screen-off alarm 5 seconds ahead. When the screen turns on, it cancels that alarm and runs the
 * stamina check, which may pause tracking. register and unregister are meant to be called as a
 * pair.
 */
package mobi.valterex.sdk.detection.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import mobi.valterex.sdk.ValterexController;

import unnamed.AlarmScheduler;
import unnamed.DebugLog;
import unnamed.Logger;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    private static ScreenOnOffReceiver instance;

    /**
     * The existing instance is reused, so a second register call registers that same instance
     * again.
     */
    public static void register(Context context){
        if (instance == null)
            instance = new ScreenOnOffReceiver();

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_SCREEN_ON);
        ifilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(instance, ifilter);
    }

    public static void unregister(Context context){
        // Unregistering before any register, or a second time, is a no-op.
        if (instance == null){
            return;
        }

        context.unregisterReceiver(instance);
        // The instance is cleared so that the next register call creates a new receiver.
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            handleScreenOff(context);
        }
        else if (Intent.ACTION_SCREEN_ON.equals(action)){
            handleScreenOn(context);
        }
    }

    private void handleScreenOn(Context context){

        Logger.logEvent(Intent.ACTION_SCREEN_ON);

        // If the screen turns back on within the 5 seconds, the pending alarm is dropped.
        AlarmScheduler.cancelScreenOffAlarm(context);

        ValterexController.logSonyStaminaState(context.getApplicationContext());
    }

    private void handleScreenOff(Context context){

        Logger.logEvent(
                Intent.ACTION_SCREEN_OFF + " and device is"
                + (DebugLog.isCharging(context) ? " " : "Not ") + " Charging");

        // While the device is charging, no alarm is scheduled.
        if (!DebugLog.isCharging(context)){
            // Schedule an alarm 5 seconds after the screen turns off
            AlarmScheduler.scheduleScreenOffAlarm(context, 5000L);
        }
    }
}

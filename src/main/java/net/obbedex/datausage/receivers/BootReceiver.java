package net.obbedex.datausage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obbedex.datausage.model.TrafficTracker;

/**
 *  Start tracking after a reboot
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * After this runs, the stored baselines read zero and the logging alarm repeats every three
     * hours.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The counters restart at boot and the alarm is gone, so both are set up again.
        TrafficTracker.startTracking(context);
    }
}

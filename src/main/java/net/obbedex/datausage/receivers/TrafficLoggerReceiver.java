package net.obbedex.datausage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obbedex.datausage.model.TrafficTracker;

/**
 * Called when the traffic is to be logged to the database.
 */

public class TrafficLoggerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on each broadcast to write the current daily traffic to the database.
        TrafficTracker.flushDayTraffic(context);
    }

}

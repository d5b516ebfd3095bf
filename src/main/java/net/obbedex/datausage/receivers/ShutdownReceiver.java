/*
 * Forwards every broadcast it receives to TrafficTracker.flushTraffic, passing the receiving
 * context and ignoring the intent.
 */
package net.obbedex.datausage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obbedex.datausage.model.TrafficTracker;

/**
 *  Flush traffic on shutdown
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TrafficTracker.flushTraffic(context);
    }
}

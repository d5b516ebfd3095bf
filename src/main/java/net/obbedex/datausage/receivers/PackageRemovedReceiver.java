package net.obbedex.datausage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obbedex.datausage.model.TrafficTracker;

/**
 *  Drop the history of a fully removed package
 */
public class PackageRemovedReceiver extends BroadcastReceiver {

    /**
     * A broadcast without EXTRA_UID reaches resetUid with -1, which is not any installed app's
     * uid.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The uid may go to the next app installed, which must not inherit this app's traffic.
        TrafficTracker.resetUid(intent.getIntExtra(Intent.EXTRA_UID, -1));
    }
}

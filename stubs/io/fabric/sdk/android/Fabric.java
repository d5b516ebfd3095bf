package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which is not served: crash reporting is a service and is not rebuilt here,
 * so the kits handed in are accepted and nothing is reported.
 */
public class Fabric {

    /**
     * Real Fabric.with returns the Fabric instance and starts the kits; this returns nothing.
     */
    public static void with(Context context, Object... kits) {
    }
}

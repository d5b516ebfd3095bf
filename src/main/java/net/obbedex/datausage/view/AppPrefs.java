/*
 * Reads and writes small app flags in one private SharedPreferences file: whether the rate dialog
 * should still appear, and a counter that decides when an interstitial turn comes up.
 */
package net.obbedex.datausage.view;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("data_usage_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so the dialog keeps showing until disableRateDialog stores false.
     */
    public static boolean shouldShowRateDialog(Context context){
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("rate_dialog_confirmed", true);
    }

    public static void disableRateDialog(Context context){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("rate_dialog_confirmed", false);
        e.apply();
    }

    // Cycles the stored index through 1..3 and reports when it wraps back to 1
    public static boolean advanceInterstitialIndex(Context c){
        // With nothing stored, the default 2 becomes 3 on the first call, which returns false; the
        // second call wraps to 1 and returns true. apply writes in the background.
        SharedPreferences prefs = getPrefs(c);
        int next = prefs.getInt("interstitial_ad_index", 2);
        if(next == 3) next = 0;
        next ++;

        SharedPreferences.Editor e = prefs.edit();
        e.putInt("interstitial_ad_index", next);
        e.apply();

        return next == 1;
    }
}

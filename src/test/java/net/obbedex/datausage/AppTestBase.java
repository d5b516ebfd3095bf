/*
 * Runs each app test under Robolectric with a per-uid TrafficStats shadow, packages installed
 * through the shadow package manager, and byte counters that the test sets. Before each test it
 * empties the counter map, zeroes the device totals and clears two static caches by reflection;
 * after each it puts back the default time zone and tears down any launched activity. Tests set
 * device state with install, counters and totals, start MainActivity with launch, and move time
 * forward with idle or selectTab, which advance the paused main looper's clock. localTime shifts
 * the default zone so the wall clock reads a chosen minute.
 */
package net.obbedex.datausage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.view.AppSorter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Runs the app under Robolectric with installed apps and traffic counters given by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.Counters.class)
public abstract class AppTestBase {

    /** Per-uid counters, which Robolectric's own shadow does not give. */
    @Implements(TrafficStats.class)
    public static class Counters extends ShadowTrafficStats {
        /**
         * Maps a uid to {rx, tx}; static, so it lives for the whole run and must be cleared in
         * resetState.
         */
        static final HashMap<Integer, long[]> uids = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // A uid with no entry reads 0 in both directions, so a test only lists the uids it
            // cares about.
            return uids.containsKey(uid) ? uids.get(uid)[0] : 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return uids.containsKey(uid) ? uids.get(uid)[1] : 0;
        }
    }

    /**
     * Captured per test instance, before any test changes the default, so closeActivity can undo
     * localTime and any direct setDefault call.
     */
    private final TimeZone zone = TimeZone.getDefault();
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetState() throws Exception {
        // AsyncTasks then run at once on the calling thread, so loading finishes inside launch and
        // idle instead of in the background.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Counters.uids.clear();
        totals(0, 0, 0, 0);
        // the app caches these for the process, which Robolectric keeps from test to test
        Field earliest = TrafficRepository.class.getDeclaredField("earliestDate");
        earliest.setAccessible(true);
        // The target is null because both fields are static; getDeclaredField throws if either
        // field is renamed, failing every test at setup.
        earliest.set(null, null);
        Field order = AppSorter.class.getDeclaredField("orderType");
        order.setAccessible(true);
        order.set(null, -1);
    }

    @After
    public void closeActivity() {
        TimeZone.setDefault(zone);
        // controller stays null in tests that never call launch.
        if (controller != null) {
            // Steps down through the lifecycle in order, so the activity's stop and destroy work
            // runs before the next test.
            controller.pause().stop().destroy();
        }
    }

    /** Installs a package under the uid with the given counters. */
    protected static void install(String pkg, String label, int uid, long rx, long tx) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Several packages may be given the same uid; the tests use this to check grouping by uid.
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // Gives each package an icon, so list rows and the detail screen have a drawable to show.
        packages.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        // Writes an entry even for 0 and 0, which then reads the same as having none.
        counters(uid, rx, tx);
    }

    protected static void counters(int uid, long rx, long tx) {
        // Replaces the previous pair, so a later call models the counter moving on, or dropping as
        // after a reboot.
        Counters.uids.put(uid, new long[]{rx, tx});
    }

    /**
     * Wifi is not set on its own; the app's wifi figures come out as total minus mobile, e.g.
     * totals(300, 50, 1000, 200) gives wifi 700 and 150.
     */
    protected static void totals(int mobileRx, int mobileTx, int totalRx, int totalTx) {
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
    }

    /** Launches the app as Android's launcher does and lets the loading finish. */
    protected MainActivity launch() {
        // Resolves the launcher intent from the manifest, so the activity starts with the same
        // intent as a tap on its icon.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.obbedex.datausage");
        // setup takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs only tasks already due, without moving the clock.
        idle(0);
        return controller.get();
    }

    /** Selects the tab and lets the refresh that follows a page change run. */
    protected static void selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Two seconds covers the delayed work that follows a page change.
        idle(2000);
    }

    protected static void idle(long millis) {
        // Advances the paused looper's clock by millis, running each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Puts the local time at the given minute of the day, today. */
    protected static void localTime(int minuteOfDay) {
        // Only the minute of the UTC day is used; seconds stay as they are, so the local time
        // lands inside the requested minute.
        long now = new Date().getTime();
        long utcMinute = (now / 60000) % (24 * 60);
        // Java's % keeps the dividend's sign, hence the double modulo; e.g. UTC minute 1380 and
        // wanted 30 gives (30 - 1380) % 1440 = -1350, then (-1350 + 1440) % 1440 = 90, a +90
        // minute offset.
        long offset = ((minuteOfDay - utcMinute) % (24 * 60) + 24 * 60) % (24 * 60);
        // Keeps the offset within twelve hours either way; e.g. UTC minute 600 and wanted 30 first
        // gives 870, which becomes -570, and 10:00 minus 9:30 is 00:30.
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        // SimpleTimeZone has no daylight rules here, so the raw offset in milliseconds holds all
        // day.
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
    }
}

/*
 * Turns cumulative per-uid counters into per-day rows. On first run it seeds BootTraffic baselines
 * from the current counters; startTracking zeroes the baselines and schedules the logging alarm.
 * flushTraffic picks a day and hands it to BootTrafficSaveTask, and mergeTraffic adds the bytes
 * gained since each baseline to that day's DayTraffic row.
 */
package net.obbedex.datausage.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.obbedex.datausage.loader.BootTrafficSaveTask;
import net.obbedex.datausage.model.db.BootTraffic;
import net.obbedex.datausage.model.db.DayTraffic;
import net.obbedex.datausage.view.DateUtils;

public class TrafficTracker {

    /**
     * The repository must already be loaded, because getAppTraffic returns an empty list before
     * that and only the two device-wide rows would be seeded. The flag is cleared only after
     * seeding, and the repository reloads its baselines so that later queries subtract the new
     * rows.
     */
    public static boolean initIfFirstRun(Context ctx, TrafficRepository repository) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "logging_mgr_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("app_first_run", true)) {
            importFirstRun(repository);
            repository.reloadBootTraffic();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("app_first_run", false);
            editor.apply();

            return true;
        }
        return false;
    }

    private static void importFirstRun(TrafficRepository repository) {
        for (AppTraffic appTraffic : repository.getAppTraffic()) {
            // Uids with no traffic get no baseline here; mergeTraffic inserts one from their raw
            // counters the first time it sees them.
            if (appTraffic.txBytes > 0 || appTraffic.rxBytes > 0) {
                BootTraffic bootTraffic =
                        new BootTraffic(appTraffic.uid, appTraffic.txBytes, appTraffic.rxBytes);
                bootTraffic.insert();
            }
        }

        TrafficRepository.Totals totals = new TrafficRepository.Totals();
        BootTraffic bootTraffic =
                new BootTraffic(TrafficRepository.MOBILE_UID, totals.mobileTx, totals.mobileRx);
        bootTraffic.insert();
        bootTraffic =
                new BootTraffic(TrafficRepository.WIFI_UID, totals.wifiTx, totals.wifiRx);
        bootTraffic.insert();
    }

    public static void startTracking(Context ctx) {
        // The result of scheduleTrafficLogging is ignored; an alarm that is already set is kept as
        // it is.
        BootTrafficDao.resetBootTraffic();
        AlarmScheduler.scheduleTrafficLogging(ctx);
    }

    public static void flushTraffic(final Context context) {
        flushDayTraffic(context);
    }

    public static void flushDayTraffic(final Context context) {
        runDailyLog(context);
    }

    public static void resetUid(int uid) {
        DayTrafficDao.deleteByUid(uid);
        // The new baseline equals the current counters, so the uid's next logged delta starts from
        // zero. When both counters are 0 or below, no baseline is written and any existing one is
        // left unchanged.
        long txBytes = TrafficStats.getUidTxBytes(uid);
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        if (txBytes > 0 || rxBytes > 0) {
            BootTrafficDao.saveBootTraffic(uid, txBytes, rxBytes);
        }
    }

    /**
     * Logs daily info using 'yesterday' if called between 12AM and 1AM, otherwise 'today'
     */
    private static void runDailyLog(Context context) {
        Calendar today = Calendar.getInstance();
        // A run at 00:40 on the 5th logs under the 4th; a run at 01:00 logs under the 5th.
        if (today.get(Calendar.HOUR_OF_DAY) == 0) {
            today.add(Calendar.DAY_OF_MONTH, -1);
        }
        long date = DateUtils.toDayMillis(today);
        new BootTrafficSaveTask(context, date).execute();
    }

    /**
     * Adds the delta since the baseline to each uid's day row and moves the baseline forward. If
     * counters fell below the baseline, the raw counters count as the delta and become the
     * baseline.
     */
    public static void mergeTraffic(List<AppTraffic> appTrafficList,
                                    HashMap<Integer, BootTraffic> bootMap,
                                    long date) {
        HashMap<Integer, DayTraffic> dayMap = DayTrafficDao.getTrafficByDate(date);
        for (AppTraffic traffic : appTrafficList) {
            long tx = traffic.txBytes;
            long rx = traffic.rxBytes;
            BootTraffic bootTraffic = bootMap.get(traffic.uid);
            // Both counters must be at or above the baseline: if only rx fell, tx is not reduced
            // either, and both raw values are used. Example: tx 5000 over a baseline of 4200 adds
            // 800 to the day row, while tx 300 under it adds 300 and makes 300 the new baseline.
            boolean subtractBoot = bootTraffic != null
                    && traffic.txBytes >= bootTraffic.tx
                    && traffic.rxBytes >= bootTraffic.rx;
            if (subtractBoot) {
                tx -= bootTraffic.tx;
                rx -= bootTraffic.rx;
            }

            // A uid with no row for this date gets a new DayTraffic for it.
            DayTraffic dayTraffic = dayMap.containsKey(traffic.uid)
                    ? dayMap.get(traffic.uid) : new DayTraffic(traffic.uid, date);
            dayTraffic.addBytes(tx, rx);

            if (bootTraffic == null) {
                // With no baseline the delta equals the raw counters, and those become the
                // baseline.
                new BootTraffic(traffic.uid, tx, rx).insert();
            } else if (subtractBoot) {
                bootTraffic.addBytes(tx, rx);
            } else {
                bootTraffic.tx = tx;
                bootTraffic.rx = rx;
                bootTraffic.save();
            }
        }
    }
}

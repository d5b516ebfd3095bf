/*
 * Reports per-app and device-wide byte counts for date ranges by joining stored DayTraffic rows
 * with live TrafficStats counters. A constructor starts one of two loaders. Its callback stores
 * the app list and boot baselines, sets loaded and notifies the listener; until then getAppTraffic
 * and getTrafficBetween return empty lists. When a range includes today, live counters minus each
 * uid's BootTraffic baseline are added as today's bytes. getFirstDate caches the earliest stored
 * date for the whole process.
 */
package net.obbedex.datausage.model;

import android.content.Context;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.obbedex.datausage.loader.AppTrafficLoader;
import net.obbedex.datausage.loader.TrafficSnapshotLoader;
import net.obbedex.datausage.model.db.BootTraffic;
import net.obbedex.datausage.model.db.DayTraffic;
import net.obbedex.datausage.view.DateUtils;

public class TrafficRepository {
    /**
     * Set only by setLoaded, inside a loader callback.
     */
    private boolean loaded = false;

    private ArrayList<AppTraffic> appTrafficList;
    private HashMap<Integer, BootTraffic> bootTrafficMap;

    /**
     * Static, so once set it is shared by every instance and never recomputed.
     */
    private static Calendar earliestDate = null;

    public interface OnLoadedListener {
        void onLoaded();
    }

    /**
     * The snapshot loader hands back the boot baseline map together with the app list, so no
     * separate baseline read is needed here.
     */
    public TrafficRepository(Context context, final OnLoadedListener listener) {
        new TrafficSnapshotLoader(true, false, context,
                new TrafficSnapshotLoader.SnapshotListener() {

                    @Override
                    public void onSnapshotLoaded(ArrayList<AppTraffic> appTraffic,
                                                 HashMap<Integer, BootTraffic> bootTraffic) {
                        bootTrafficMap = bootTraffic;
                        setLoaded(appTraffic, listener);
                    }
                }).execute();
    }

    public TrafficRepository(Context context,
                             ArrayList<AppTraffic> previouslyQueried,
                             final OnLoadedListener listener) {
        // This loader returns only the app list, so the callback reads the baselines from the
        // database before marking the repository loaded.
        new AppTrafficLoader(context, previouslyQueried, new AppTrafficLoader.TrafficListener() {

                    @Override
                    public void onTrafficLoaded(ArrayList<AppTraffic> appTraffic) {
                        reloadBootTraffic();
                        setLoaded(appTraffic, listener);
                    }
                }).execute();
    }

    /**
     * The list is stored and the flag is set before the listener runs, so a listener that queries
     * the repository sees data.
     */
    private void setLoaded(ArrayList<AppTraffic> appTraffic, OnLoadedListener listener) {
        appTrafficList = appTraffic;
        loaded = true;
        listener.onLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<AppTraffic> getAppTraffic() {
        // Once loaded, this returns the internal list itself, not a copy.
        return loaded ? appTrafficList : new ArrayList<AppTraffic>();
    }

    /**
     * A null map is read from the database. A cached map is first checked against the stored
     * totals, so it is replaced once the stored rows have changed.
     */
    public HashMap<Integer, BootTraffic> getBootTrafficMap() {
        if (bootTrafficMap == null) {
            reloadBootTraffic();
        } else {
            checkBootTotals();
        }
        return bootTrafficMap;
    }

    /**
     * Needs the cached map to hold MOBILE_UID and WIFI_UID entries, and needs the sum query to
     * return a row. Example: cached mobile rx 100 and wifi rx 50 give 150, and a stored sum of 170
     * triggers a reload.
     */
    private void checkBootTotals() {
        BootTraffic boot = BootTrafficDao.sumBootTraffic();
        BootTraffic mobile = bootTrafficMap.get(TrafficRepository.MOBILE_UID);
        BootTraffic wifi = bootTrafficMap.get(TrafficRepository.WIFI_UID);

        long rxTotal = mobile.rx + wifi.rx;
        long txTotal = mobile.tx + wifi.tx;
        if (boot.rx != rxTotal || boot.tx != txTotal) {
            // bootTrafficMap is out of sync with the stored boot totals, reload
            reloadBootTraffic();
        }
    }

    public void reloadBootTraffic() {
        bootTrafficMap = BootTrafficDao.getAllBootTraffic();
    }

    /**
     * Negative values that mark the device-wide mobile and wifi rows kept in the same tables as
     * per-app rows.
     */
    public static final int MOBILE_UID = -21;
    public static final int WIFI_UID = -11;

    public static class Totals {
        public final long mobileRx;
        public final long mobileTx;
        public final long wifiRx;
        public final long wifiTx;

        /**
         * Wifi is derived as total minus mobile: with total rx 900 and mobile rx 300, wifiRx is
         * 600.
         */
        public Totals() {
            mobileRx = TrafficStats.getMobileRxBytes();
            mobileTx = TrafficStats.getMobileTxBytes();
            wifiRx = TrafficStats.getTotalRxBytes() - mobileRx;
            wifiTx = TrafficStats.getTotalTxBytes() - mobileTx;
        }

        private Totals(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
            this.mobileRx = mobileRx;
            this.mobileTx = mobileTx;
            this.wifiRx = wifiRx;
            this.wifiTx = wifiTx;
        }
    }

    public static class DailyTotals {
        /**
         * Private, yet getSummary and getDailyTrafficMap add to these fields directly, which the
         * enclosing class is allowed to do.
         */
        private long rxBytes, txBytes;

        public DailyTotals(long rxBytes, long txBytes) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
        }

        public long getRxBytes() {
            return rxBytes;
        }

        public long getTxBytes() {
            return txBytes;
        }
    }

    /**
     * Non-static, so it can only be created through a TrafficRepository instance, as getSummary
     * does.
     */
    public class Summary {
        public final Totals totals;
        public final HashMap<Long, DailyTotals> dailyMap;

        public Summary(long mobileRx, long mobileTx, long wifiRx, long wifiTx,
                       HashMap<Long, DailyTotals> dailyMap) {
            totals = new Totals(mobileRx, mobileTx, wifiRx, wifiTx);
            this.dailyMap = dailyMap;
        }
    }

    public List<AppTraffic> getTrafficBetween(Calendar startDate, Calendar endDate) {
        if (!loaded) {
            return new ArrayList<>();
        }

        DateRange range = new DateRange(startDate, endDate);

        ArrayList<AppTraffic> result = new ArrayList<>();
        // Baselines are fetched once, before the loop, and only when today is in the range.
        HashMap<Integer, BootTraffic> bootMap = range.includesNow ? getBootTrafficMap() : null;
        HashMap<Integer, DayTraffic> summedMap = DayTrafficDao.getSummedTraffic(
                range.startMillis, range.endMillis);

        for (AppTraffic app : appTrafficList) {
            DayTraffic dayTraffic = summedMap.get(app.uid);
            long rx = dayTraffic == null ? 0 : dayTraffic.rx;
            long tx = dayTraffic == null ? 0 : dayTraffic.tx;

            if (range.includesNow) {
                BootTraffic bootTraffic = bootMap.get(app.uid);
                long liveRx = TrafficStats.getUidRxBytes(app.uid);
                long liveTx = TrafficStats.getUidTxBytes(app.uid);
                // The baseline is subtracted only when both live counters are at or above it;
                // otherwise the raw counters count. Example: stored rx 1000, live 5000 and
                // baseline 4200 give 1800, while live 300 against the same baseline gives 1300.
                if (bootTraffic != null && liveTx >= bootTraffic.tx && liveRx >= bootTraffic.rx) {
                    liveRx -= bootTraffic.rx;
                    liveTx -= bootTraffic.tx;
                }
                rx += liveRx;
                tx += liveTx;
            }

            // Apps with no bytes in the range are left out of the result.
            if (rx > 0 || tx > 0) {
                result.add(app.withBytes(rx, tx));
            }
        }
        return result;
    }

    /**
     * Unlike getTrafficBetween, this does not check loaded; it reads only the database and the
     * device counters.
     */
    public Summary getSummary(Calendar startDate, Calendar endDate) {
        HashMap<Long, DailyTotals> dailyMap = new HashMap<>();

        List<DayTraffic> list = getDayTrafficList(new DateRange(startDate, endDate));

        long mobileRx = 0;
        long mobileTx = 0;
        long wifiRx = 0;
        long wifiTx = 0;
        // Only rows with those two uids feed the mobile and wifi sums, but every row adds to its
        // date's DailyTotals, so a day with mobile rx 10 and wifi rx 30 gets rx 40.
        for (DayTraffic traffic : list) {
            if (traffic.getUid() == MOBILE_UID) {
                mobileRx += traffic.rx;
                mobileTx += traffic.tx;
            } else if (traffic.getUid() == WIFI_UID) {
                wifiRx += traffic.rx;
                wifiTx += traffic.tx;
            }

            long dateMillis = traffic.getDateInMillis();
            if (dailyMap.containsKey(dateMillis)) {
                dailyMap.get(dateMillis).rxBytes += traffic.rx;
                dailyMap.get(dateMillis).txBytes += traffic.tx;
            } else {
                dailyMap.put(dateMillis, new DailyTotals(traffic.rx, traffic.tx));
            }
        }

        return new Summary(mobileRx, mobileTx, wifiRx, wifiTx, dailyMap);
    }

    private List<DayTraffic> getDayTrafficList(DateRange range) {
        List<DayTraffic> list = DayTrafficDao.getTotalTrafficList(
                range.startMillis, range.endMillis);
        if (range.includesNow) {
            HashMap<Integer, BootTraffic> bootTotals = getBootTrafficMap();
            BootTraffic bootMobile = bootTotals.get(MOBILE_UID);
            BootTraffic bootWifi = bootTotals.get(WIFI_UID);
            // Today's rows are the live device totals minus the stored baselines, with a missing
            // baseline counted as 0. They carry range.nowMillis, so getSummary merges them with
            // any stored row for the same day.
            DayTraffic dayMobile = new DayTraffic(MOBILE_UID, range.nowMillis);
            DayTraffic dayWifi = new DayTraffic(WIFI_UID, range.nowMillis);
            Totals totals = new TrafficRepository.Totals();

            dayMobile.tx = totals.mobileTx - (bootMobile == null ? 0 : bootMobile.tx);
            dayMobile.rx = totals.mobileRx - (bootMobile == null ? 0 : bootMobile.rx);
            dayWifi.tx = totals.wifiTx - (bootWifi == null ? 0 : bootWifi.tx);
            dayWifi.rx = totals.wifiRx - (bootWifi == null ? 0 : bootWifi.rx);

            list.add(dayMobile);
            list.add(dayWifi);
        }
        return list;
    }

    public static HashMap<Long, DailyTotals> getDailyTrafficMap(
            Calendar startDate, Calendar endDate, int uid) {
        HashMap<Long, DailyTotals> dailyMap = new HashMap<>();

        List<DayTraffic> list = getDayTrafficForUid(new DateRange(startDate, endDate), uid);
        for (DayTraffic traffic : list) {
            long dateMillis = traffic.getDateInMillis();
            if (dailyMap.containsKey(dateMillis)) {
                dailyMap.get(dateMillis).rxBytes += traffic.rx;
                dailyMap.get(dateMillis).txBytes += traffic.tx;
            } else {
                dailyMap.put(dateMillis, new DailyTotals(traffic.rx, traffic.tx));
            }
        }

        return dailyMap;
    }

    /**
     * The baseline comes straight from the database rather than from a cached map, which lets this
     * static method work without an instance.
     */
    private static List<DayTraffic> getDayTrafficForUid(DateRange range, int uid) {
        List<DayTraffic> list = DayTrafficDao.getTrafficForUid(
                range.startMillis, range.endMillis, uid);
        if (range.includesNow) {
            BootTraffic bootTotals = BootTrafficDao.getBootTraffic(uid);
            DayTraffic dayTraffic = new DayTraffic(uid, range.nowMillis);
            dayTraffic.rx = TrafficStats.getUidRxBytes(uid)
                    - (bootTotals == null ? 0 : bootTotals.rx);
            dayTraffic.tx = TrafficStats.getUidTxBytes(uid)
                    - (bootTotals == null ? 0 : bootTotals.tx);

            list.add(dayTraffic);
        }
        return list;
    }

    /**
     * When nothing is stored, the current time is cached as well, so rows stored later do not move
     * it. The same Calendar object is returned each time, so changing it changes the cache.
     */
    public static Calendar getFirstDate() {
        if (earliestDate == null) {
            earliestDate = DayTrafficDao.getEarliestDate();
            if (earliestDate == null) {
                earliestDate = Calendar.getInstance();
            }
        }
        return earliestDate;
    }

    public static boolean isRangeIncludingNow(Calendar startDate, Calendar endDate) {
        return new DateRange(startDate, endDate).includesNow;
    }

    private static class DateRange {
        public final long nowMillis;
        public final long startMillis;
        public final long endMillis;
        public final boolean includesNow;

        /**
         * All three times pass through DateUtils.toDayMillis, and the test is inclusive at both
         * ends, so a range whose start or end converts to the same value as now includes today.
         */
        public DateRange(Calendar startDate, Calendar endDate) {
            startMillis = DateUtils.toDayMillis(startDate);
            endMillis = DateUtils.toDayMillis(endDate);
            nowMillis = DateUtils.toDayMillis(Calendar.getInstance());
            includesNow = nowMillis >= startMillis && nowMillis <= endMillis;
        }
    }
}

/*
 * Queries and deletes DayTraffic rows, each tagged with a uid and a day in DATE_IN_MILLIS, for
 * TrafficRepository and TrafficTracker. The range queries share rangeQuery, which applies start
 * and end to DATE_IN_MILLIS and, for sums, builds its columns from APP_UID and SUM over tx and rx.
 * Results wanted by uid pass through toUidMap.
 */
package net.obbedex.datausage.model;

import com.raizlabs.android.dbflow.d.b.g;
import com.raizlabs.android.dbflow.d.b.j;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.obbedex.datausage.model.db.DayTraffic;

public class DayTrafficDao {

    /**
     * TrafficTracker.resetUid calls this to drop a uid's whole history before it writes a fresh
     * baseline.
     */
    public static void deleteByUid(int uid) {
        new com.raizlabs.android.dbflow.d.b.c()
                .a(DayTraffic.class)
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").b(uid))
                .e();
    }

    public static Calendar getEarliestDate() {
        com.raizlabs.android.dbflow.d.b.b min = com.raizlabs.android.dbflow.d.b.b.a("MIN", "DATE_IN_MILLIS")
                .c("DATE_IN_MILLIS");
        DayTraffic dayTraffic = new g(min)
                .a(DayTraffic.class)
                .c();
        // A null row and a date of 0 or less both mean no usable date; getFirstDate then falls
        // back to the current time.
        if (dayTraffic != null && dayTraffic.getDateInMillis() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dayTraffic.getDateInMillis());
            return cal;
        } else {
            return null;
        }
    }

    public static HashMap<Integer, DayTraffic> getTrafficByDate(long date) {
        List<DayTraffic> list = new g()
                .a(DayTraffic.class)
                .a(com.raizlabs.android.dbflow.d.a.b.b("DATE_IN_MILLIS").b(date))
                .b();
        return toUidMap(list);
    }

    /**
     * TrafficRepository.getTrafficBetween looks this map up by app uid and treats a missing uid as
     * zero bytes.
     */
    public static HashMap<Integer, DayTraffic> getSummedTraffic(long start, long end) {
        List<DayTraffic> list = rangeQuery(start, end, true)
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").c(TrafficRepository.MOBILE_UID))
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").c(TrafficRepository.WIFI_UID))
                .a("APP_UID")
                .b();
        return toUidMap(list);
    }

    /**
     * getSummary adds these rows into per-day totals, and into mobile and wifi sums chosen by uid.
     */
    public static List<DayTraffic> getTotalTrafficList(long start, long end) {
        return rangeQuery(start, end, false)
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").a(
                        TrafficRepository.MOBILE_UID, TrafficRepository.WIFI_UID))
                .a(true, "DATE_IN_MILLIS")
                .b();
    }

    /**
     * getDayTrafficForUid may append a live row for today to the returned list, so that list must
     * accept additions; getTotalTrafficList's result is used the same way.
     */
    public static List<DayTraffic> getTrafficForUid(long start, long end, int uid) {
        return rangeQuery(start, end, false)
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").b(uid))
                .a(true, "DATE_IN_MILLIS")
                .b();
    }

    private static j<DayTraffic> rangeQuery(long start, long end, boolean isSum) {
        g select;
        if (isSum) {
            com.raizlabs.android.dbflow.d.b.b uid = com.raizlabs.android.dbflow.d.b.b.a("APP_UID");
            com.raizlabs.android.dbflow.d.b.b tx = com.raizlabs.android.dbflow.d.b.b.a("SUM", "tx").c("tx");
            com.raizlabs.android.dbflow.d.b.b rx = com.raizlabs.android.dbflow.d.b.b.a("SUM", "rx").c("rx");
            select = new g(uid, tx, rx);
        } else {
            select = new g();
        }

        return select.a(DayTraffic.class)
                .a(com.raizlabs.android.dbflow.d.a.b.b("DATE_IN_MILLIS").e(start))
                .a(com.raizlabs.android.dbflow.d.a.b.b("DATE_IN_MILLIS").f(end));
    }

    /**
     * Sized to the list up front; a later row with the same uid replaces the earlier one.
     */
    private static HashMap<Integer, DayTraffic> toUidMap(List<DayTraffic> trafficList) {
        HashMap<Integer, DayTraffic> map = new HashMap<>(trafficList.size());
        for (DayTraffic traffic : trafficList) {
            map.put(traffic.getUid(), traffic);
        }
        return map;
    }
}

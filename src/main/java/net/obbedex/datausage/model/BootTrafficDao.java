/*
 * Reads and writes BootTraffic rows, one per uid, holding the counter values that
 * TrafficRepository and TrafficTracker subtract from later readings. Rows for MOBILE_UID and
 * WIFI_UID hold device-wide totals beside the per-app rows.
 */
package net.obbedex.datausage.model;

import com.raizlabs.android.dbflow.d.b.g;
import com.raizlabs.android.dbflow.d.b.i;

import java.util.HashMap;
import java.util.List;

import net.obbedex.datausage.model.db.BootTraffic;

public class BootTrafficDao {

    /**
     * Looks the uid up first so an existing row is updated in place rather than a second row being
     * inserted for the same uid.
     */
    public static void saveBootTraffic(int uid, long txBytes, long rxBytes) {
        BootTraffic bootTraffic = getBootTraffic(uid);
        if (bootTraffic == null) {
            bootTraffic = new BootTraffic(uid, txBytes, rxBytes);
            bootTraffic.insert();
        } else {
            bootTraffic.tx = txBytes;
            bootTraffic.rx = rxBytes;
            bootTraffic.save();
        }
    }

    /**
     * TrafficTracker.startTracking calls this before scheduling the logging alarm.
     */
    public static void resetBootTraffic() {
        new i<>(BootTraffic.class)
                .a(com.raizlabs.android.dbflow.d.a.b.b("tx").b(0),
                        com.raizlabs.android.dbflow.d.a.b.b("rx").b(0))
                .b();
    }

    public static HashMap<Integer, BootTraffic> getAllBootTraffic() {
        List<BootTraffic> list = new g()
                .a(BootTraffic.class)
                .b();
        HashMap<Integer, BootTraffic> map = new HashMap<>();
        // If two rows share a uid, the later one in the list keeps the map entry.
        for (BootTraffic traffic : list) {
            map.put(traffic.getUid(), traffic);
        }
        return map;
    }

    public static BootTraffic getBootTraffic(int uid) {
        return new g()
                .a(BootTraffic.class)
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").b(uid))
                .c();
    }

    /**
     * TrafficRepository.checkBootTotals compares this row's rx and tx with the sum of its cached
     * MOBILE_UID and WIFI_UID entries and reloads the cache on any difference.
     */
    public static BootTraffic sumBootTraffic() {
        com.raizlabs.android.dbflow.d.b.b tx = com.raizlabs.android.dbflow.d.b.b.a("SUM", "tx").c("tx");
        com.raizlabs.android.dbflow.d.b.b rx = com.raizlabs.android.dbflow.d.b.b.a("SUM", "rx").c("rx");
        return new g(tx, rx)
                .a(BootTraffic.class)
                .a(com.raizlabs.android.dbflow.d.a.b.b("APP_UID").a(
                        TrafficRepository.MOBILE_UID, TrafficRepository.WIFI_UID))
                .c();
    }
}

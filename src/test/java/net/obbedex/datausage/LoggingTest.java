/*
 * Checks how the app records traffic: baselines written at first launch,
 * TrafficTracker.mergeTraffic turning counter growth into day rows, TrafficSnapshotLoader zeroing
 * baselines when the totals fall, TrafficRepository adding live growth to stored days, and the
 * work done by the logging alarm and by the shutdown, boot and package-removed broadcasts. Each
 * test sets packages and TrafficStats values through AppTestBase, drives the app or calls the
 * model directly, then reads BootTrafficDao and DayTrafficDao back. The mobile and wifi totals are
 * stored in the same tables as apps, under their own uids.
 */
package net.obbedex.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.obbedex.datausage.loader.TrafficSnapshotLoader;
import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.model.BootTrafficDao;
import net.obbedex.datausage.model.DayTrafficDao;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.model.TrafficTracker;
import net.obbedex.datausage.model.db.BootTraffic;
import net.obbedex.datausage.model.db.DayTraffic;
import net.obbedex.datausage.view.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Baselines and day rows, as the first run, the logging alarm and the system broadcasts write them.
 */
public class LoggingTest extends AppTestBase {

    /**
     * Pseudo-uids under which the device's mobile and wifi totals get baseline and day rows beside
     * the apps.
     */
    private static final int MOBILE = TrafficRepository.MOBILE_UID;
    private static final int WIFI = TrafficRepository.WIFI_UID;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Day rows are passed here as well, which the BootTraffic parameter accepts.
     */
    private static void assertBytes(long rx, long tx, BootTraffic traffic) {
        assertEquals("rx", rx, traffic.rx);
        assertEquals("tx", tx, traffic.tx);
    }

    private static void assertTraffic(long rx, long tx, AppTraffic traffic) {
        assertEquals("rx", rx, traffic.rxBytes);
        assertEquals("tx", tx, traffic.txBytes);
    }

    @Test
    public void firstRunStoresBaselinesOnce() {
        install("com.example.a", "A", 20001, 500, 100);
        install("com.example.idle", "Idle", 20002, 0, 0);
        totals(300, 50, 1000, 200);
        launch();
        HashMap<Integer, BootTraffic> boot = BootTrafficDao.getAllBootTraffic();
        // Baselines are the counters at first launch: 500 and 100 for the app.
        assertBytes(500, 100, boot.get(20001));
        // A uid whose counters are both 0 gets no baseline row.
        assertFalse(boot.containsKey(20002));
        assertBytes(300, 50, boot.get(MOBILE));
        // Wifi is total minus mobile: 1000 - 300 = 700 received, 200 - 50 = 150 sent.
        assertBytes(700, 150, boot.get(WIFI));

        // The counters move before the relaunch, yet the baseline stays at 500 and 100, so
        // baselines are written only on the first run.
        counters(20001, 900, 300);
        controller.pause().stop().destroy();
        launch();
        assertEquals(boot.size(), BootTrafficDao.getAllBootTraffic().size());
        assertBytes(500, 100, BootTrafficDao.getBootTraffic(20001));
    }

    @Test
    public void mergeAddsTheBytesSinceTheBaselineAndMovesIt() {
        // saveBootTraffic takes sent bytes before received ones, as the reads below show: 20001
        // gets rx 400 and tx 100.
        BootTrafficDao.saveBootTraffic(20001, 100, 400);
        BootTrafficDao.saveBootTraffic(20002, 100, 400);
        long day = DateUtils.toDayMillis(Calendar.getInstance());
        List<AppTraffic> now = Arrays.asList(new AppTraffic(20001, 1000, 300),
                new AppTraffic(20002, 50, 20), new AppTraffic(20003, 70, 30));
        TrafficTracker.mergeTraffic(now, BootTrafficDao.getAllBootTraffic(), day);

        HashMap<Integer, DayTraffic> rows = DayTrafficDao.getTrafficByDate(day);
        // 20001 grew from 400/100 to 1000/300, so 600 and 200 are booked.
        assertBytes(600, 200, rows.get(20001));
        // 20002's counters are below its baseline, so the whole 50 and 20 are booked; 20003 has no
        // baseline and is booked whole as well.
        assertBytes(50, 20, rows.get(20002));
        assertBytes(70, 30, rows.get(20003));
        // After a merge every uid's baseline is its counters from that merge, whether or not it
        // had one.
        assertBytes(1000, 300, BootTrafficDao.getBootTraffic(20001));
        assertBytes(50, 20, BootTrafficDao.getBootTraffic(20002));
        assertBytes(70, 30, BootTrafficDao.getBootTraffic(20003));

        // Second merge: 20001 adds 1500 - 1000 = 500 and 400 - 300 = 100, giving 1100 and 300;
        // 20002 adds 30 and 10 to its 50 and 20.
        TrafficTracker.mergeTraffic(Arrays.asList(new AppTraffic(20001, 1500, 400),
                new AppTraffic(20002, 80, 30)), BootTrafficDao.getAllBootTraffic(), day);
        assertBytes(1100, 300, DayTrafficDao.getTrafficByDate(day).get(20001));
        // the counters that fell below the baseline were booked once, not again
        assertBytes(80, 30, DayTrafficDao.getTrafficByDate(day).get(20002));
        // 20003 is absent from the second list, so its row stays and no row is added.
        assertEquals(3, DayTrafficDao.getTrafficByDate(day).size());
    }

    @Test
    public void countersBelowTheStoredTotalsZeroTheBaselines() {
        // The stored mobile and wifi baselines equal the current totals, so the first load leaves
        // 20001's baseline at rx 20, tx 10 even though its counters read 0.
        totals(300, 50, 1000, 200);
        BootTrafficDao.saveBootTraffic(MOBILE, 50, 300);
        BootTrafficDao.saveBootTraffic(WIFI, 150, 700);
        BootTrafficDao.saveBootTraffic(20001, 10, 20);
        TrafficSnapshotLoader.loadSnapshot(false, true, context());
        assertBytes(20, 10, BootTrafficDao.getBootTraffic(20001));

        // Totals now below the stored ones: every baseline, app and pseudo-uid alike, is zeroed,
        // in the database and in the map the loader returns.
        totals(10, 5, 20, 10);
        HashMap<Integer, BootTraffic> boot = TrafficSnapshotLoader.loadSnapshot(false, true, context()).bootTraffic;
        for (BootTraffic traffic : Arrays.asList(boot.get(20001), BootTrafficDao.getBootTraffic(20001),
                BootTrafficDao.getBootTraffic(MOBILE), BootTrafficDao.getBootTraffic(WIFI))) {
            assertBytes(0, 0, traffic);
        }
    }

    @Test
    public void repositoryAddsLiveTrafficToStoredDays() {
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // DayTraffic.addBytes takes sent bytes first: this row reads back as rx 1000, tx 200.
        new DayTraffic(20001, DateUtils.toDayMillis(twoDaysAgo)).addBytes(200, 1000);
        new DayTraffic(MOBILE, DateUtils.toDayMillis(twoDaysAgo)).addBytes(30, 300);
        install("com.example.a", "A", 20001, 500, 100);
        totals(300, 50, 1000, 200);
        // First launch stores the app's baseline at 500 and 100.
        TrafficRepository repository = launch().getAppsRepository();

        Calendar today = Calendar.getInstance();
        assertEquals(DateUtils.toDayMillis(twoDaysAgo), TrafficRepository.getFirstDate().getTimeInMillis());
        counters(20001, 800, 150);
        // Live growth 800 - 500 = 300 and 150 - 100 = 50 on top of the stored 1000 and 200.
        assertTraffic(1300, 250, repository.getTrafficBetween(twoDaysAgo, today).get(0));
        // A range that ends before today gets no live part.
        assertTraffic(1000, 200, repository.getTrafficBetween(twoDaysAgo, twoDaysAgo).get(0));
        totals(400, 60, 1300, 260);
        TrafficRepository.Totals sum = repository.getSummary(twoDaysAgo, today).totals;
        // Mobile: stored 300 plus live 400 - 300 = 100.
        assertEquals(400, sum.mobileRx);
        // Wifi has no stored row; live is (1300 - 400) - 700 = 200.
        assertEquals(200, sum.wifiRx);
        // One entry for the stored day and one for today's live traffic.
        assertEquals(2, TrafficRepository.getDailyTrafficMap(twoDaysAgo, today, 20001).size());

        // the baselines changed under the cached ones: the repository reads them again
        BootTrafficDao.resetBootTraffic();
        // With baselines reset, all 800 and 150 count as live: 1000 + 800 and 200 + 150.
        assertTraffic(1800, 350, repository.getTrafficBetween(twoDaysAgo, today).get(0));
    }

    /** Launches at the given local time, then adds traffic: 300 and 50 bytes for the app. */
    private TrafficRepository launchThenUse(int minuteOfDay) {
        // Sets the clock before anything is stored, so day rows and alarm times use that local
        // time.
        localTime(minuteOfDay);
        install("com.example.a", "A", 20001, 500, 100);
        totals(300, 50, 1000, 200);
        TrafficRepository repository = launch().getAppsRepository();
        counters(20001, 800, 150);
        // Afterwards the live growth is app 300/50, mobile 100/10 and wifi 200/50.
        totals(400, 60, 1300, 260);
        return repository;
    }

    @Test
    public void alarmAfterMidnightLogsTheDayBefore() throws Exception {
        // At half past midnight the alarm's booking goes to the day that just ended.
        TrafficRepository repository = launchThenUse(30);
        // Sending the alarm's PendingIntent delivers its broadcast; idle(0) lets the receiver's
        // work run.
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        alarm.send();
        idle(0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTraffic(300, 50, repository.getTrafficBetween(yesterday, yesterday).get(0));
        TrafficRepository.Totals sum = repository.getSummary(yesterday, yesterday).totals;
        assertEquals(100, sum.mobileRx);
        assertEquals(10, sum.mobileTx);
        assertEquals(200, sum.wifiRx);
        assertEquals(50, sum.wifiTx);

        // Only rx moves, by 200 from the 800 the first alarm left as baseline, so the row grows to
        // 500 and tx stays 50.
        counters(20001, 1000, 150);
        alarm.send();
        idle(0);
        assertTraffic(500, 50, repository.getTrafficBetween(yesterday, yesterday).get(0));
    }

    @Test
    public void shutdownLogsToday() {
        // At half past noon the shutdown's booking goes to today.
        launchThenUse(12 * 60 + 30);
        context().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle(0);
        HashMap<Integer, DayTraffic> rows = DayTrafficDao.getTrafficByDate(DateUtils.toDayMillis(Calendar.getInstance()));
        assertBytes(300, 50, rows.get(20001));
        assertBytes(100, 10, rows.get(MOBILE));
        // Shutdown also moves the baseline to the current counters.
        assertBytes(800, 150, BootTrafficDao.getBootTraffic(20001));
    }

    @Test
    public void bootZeroesTheBaselinesAndSchedulesTheAlarmAgain() {
        launchThenUse(12 * 60);
        // Clears the recorded alarms and cancels a matching PendingIntent to
        // TrafficLoggerReceiver, so the alarm found below comes from the boot broadcast.
        ShadowAlarmManager.reset();
        PendingIntent.getBroadcast(context(), 0, new Intent(context(),
                net.obbedex.datausage.receivers.TrafficLoggerReceiver.class), 0).cancel();
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertBytes(0, 0, BootTrafficDao.getBootTraffic(20001));
        assertBytes(0, 0, BootTrafficDao.getBootTraffic(MOBILE));
        // A repeating alarm every three hours.
        assertEquals(3 * 3600 * 1000, alarms().getNextScheduledAlarm().interval);
    }

    @Test
    public void removingAPackageDeletesItsDays() {
        new DayTraffic(20001, DateUtils.toDayMillis(Calendar.getInstance())).addBytes(5, 10);
        new DayTraffic(20002, DateUtils.toDayMillis(Calendar.getInstance())).addBytes(5, 10);
        // 20001 has no baseline before the broadcast.
        counters(20001, 40, 30);
        // Robolectric registers the manifest's receivers by their actions alone, so the
        // broadcast goes without the package: data that the system adds
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED)
                .putExtra(Intent.EXTRA_UID, 20001));
        idle(0);
        HashMap<Integer, DayTraffic> rows = DayTrafficDao.getTrafficByDate(DateUtils.toDayMillis(Calendar.getInstance()));
        // Only the removed uid's days go; other uids keep theirs.
        assertNull(rows.get(20001));
        assertTrue(rows.containsKey(20002));
        // The removed uid's baseline ends at its current counters, 40 and 30, so bytes counted
        // before removal are not booked later.
        assertBytes(40, 30, BootTrafficDao.getBootTraffic(20001));
    }
}

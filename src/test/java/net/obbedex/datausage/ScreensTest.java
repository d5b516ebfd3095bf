/*
 * Uses the screens as a user would: overview totals, chart and speed, the period spinner shared
 * with the apps tab, the date pickers' bounds, the five-second refresh, the apps list grouped by
 * uid, sorting, the detail activity, and TrafficChartBuilder called directly. Stored days are
 * written through DayTraffic and live counters through AppTestBase, and views are read back by id.
 * rows binds the list adapter's holders by hand so every item can be read, and drawn collects the
 * text a chart draws on a recording canvas.
 */
package net.obbedex.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.obbedex.datausage.fragments.AppsFragment;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.model.db.DayTraffic;
import net.obbedex.datausage.view.DataSizeFormatter;
import net.obbedex.datausage.view.DateUtils;
import net.obbedex.datausage.view.Events;
import net.obbedex.datausage.view.TrafficChartBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import de.greenrobot.event.EventBus;

/**
 * The overview, the period picker, the apps list, sorting and the app detail, used as a user does.
 */
public class ScreensTest extends AppTestBase {

    private static Calendar daysAgo(int days) {
        // Keeps the current time of day; only the date moves back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static void store(int uid, int daysAgo, long rx, long tx) {
        // addBytes takes sent bytes first, hence tx before rx.
        new DayTraffic(uid, DateUtils.toDayMillis(daysAgo(daysAgo))).addBytes(tx, rx);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View page(MainActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Position 1 gives the first AppsFragment's view; any other position gives the first
            // fragment that is not one.
            if ((fragment instanceof AppsFragment) == (position == 1)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static AppsFragment apps(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppsFragment) {
                return (AppsFragment) fragment;
            }
        }
        // Null until the apps fragment exists.
        return null;
    }

    private static void selectPeriod(View page, int period) {
        ((Spinner) page.findViewById(R.id.spinner_periods)).setSelection(period);
        // The spinner's listener runs through the looper, so it is given 100 ms.
        idle(100);
    }

    /** The rows of the apps list, bound as the list binds them. */
    private static List<View> rows(MainActivity activity) {
        RecyclerView list = (RecyclerView) page(activity, 1).findViewById(R.id.rec_view);
        List<View> rows = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getItemCount(); k++) {
            // A fresh holder of view type 0 per position, bound directly, so items that a
            // RecyclerView would not lay out can still be read.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, k);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** What the chart draws as text. */
    private static String drawn(BarChart chart) {
        Canvas canvas = new Canvas();
        // An explicit layout gives the chart a size to draw at.
        chart.layout(0, 0, 480, 320);
        chart.draw(canvas);
        // Robolectric's legacy canvas shadow records each drawText call.
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < shadow.getTextHistoryCount(); k++) {
            // Each text is followed by '|', so contains("|x|") matches a whole label that is not
            // the first one drawn.
            text.append(shadow.getDrawnTextEvent(k).text).append('|');
        }
        return text.toString();
    }

    @Test
    public void overviewShowsStoredAndLiveTotalsTheChartAndTheSpeed() {
        store(TrafficRepository.MOBILE_UID, 1, 1024 * 1024, 2048);
        store(TrafficRepository.WIFI_UID, 1, 3 * 1024 * 1024, 1024);
        MainActivity activity = launch();
        // Totals were 0 at launch, so everything here is growth since then.
        totals(1024, 0, 3072, 1024);
        idle(5000);
        View overview = page(activity, 0);
        // Mobile rx: yesterday's 1 MiB plus 1024 live.
        assertEquals(DataSizeFormatter.formatSize(1024 * 1024 + 1024), text(overview, R.id.rx_mobile));
        assertEquals("2.00KB", text(overview, R.id.tx_mobile));
        // Wifi rx: 3 MiB plus (3072 - 1024) = 2048 live, still formatted as 3.00MB.
        assertEquals("3.00MB", text(overview, R.id.rx_wifi));
        // Wifi tx: 1024 stored plus (1024 - 0) live.
        assertEquals("2.00KB", text(overview, R.id.tx_wifi));
        // Total rx: 1 + 3 MiB stored plus 3072 live.
        assertEquals(DataSizeFormatter.formatSize(4 * 1024 * 1024 + 3072), text(overview, R.id.rx_total));
        BarChart chart = (BarChart) overview.findViewById(R.id.bar_chart);
        BarDataSet bars = chart.getData().getDataSet();
        // Seven bars; index 5 is yesterday with mobile plus wifi, 4 MiB received and 2048 + 1024
        // sent.
        assertEquals(7, bars.getYVals().size());
        assertTrue(Arrays.equals(new float[]{4 * 1024 * 1024, 3072}, bars.getYVals().get(5).getVals()));
        assertTrue(drawn(chart).contains("|4.00MB|"));

        totals(1024, 0, 5120, 1024);
        idle(1000);
        // Total rx rose by 2048 over the one-second sample, tx not at all.
        assertEquals("2KB/s", text(overview, R.id.speed_down));
        assertEquals("0b/s", text(overview, R.id.speed_up));
        // a pause without a stop leaves one ticker, sampling once a second
        controller.pause();
        idle(500);
        controller.resume();
        idle(0);
        totals(1024, 0, 7168, 1024);
        idle(1000);
        assertEquals("2KB/s", text(overview, R.id.speed_down));
        controller.pause().stop();
        idle(2000);
        controller.start().resume();
        idle(0);
        // After a stop the speed text is empty again on return, before the first new sample.
        assertEquals("", text(overview, R.id.speed_down));
    }

    @Test
    public void periodPresetsReachBothTabsAndCustomDatesAreBounded() {
        // A stored day 40 days back is the earliest date, which bounds the "from" picker.
        store(20001, 40, 1, 1);
        MainActivity activity = launch();
        View overview = page(activity, 0);
        Calendar weekStart = Calendar.getInstance();
        // The week starts on the locale's first day of the week.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        // The ranges of periods 0 to 5: today, yesterday, the last seven days, this week, the last
        // thirty days, this month.
        Calendar[][] ranges = {{daysAgo(0), daysAgo(0)}, {daysAgo(1), daysAgo(1)}, {daysAgo(6), daysAgo(0)},
                {weekStart, daysAgo(0)}, {daysAgo(29), daysAgo(0)}, {monthStart, daysAgo(0)}};
        for (int period = 0; period < ranges.length; period++) {
            selectPeriod(overview, period);
            // A period chosen on the overview reaches the apps tab too.
            assertEquals(period, apps(activity).getPeriod());
            assertEquals(DateUtils.getDayIndex(ranges[period][0]), DateUtils.getDayIndex(apps(activity).getStartDate()));
            assertEquals(DateUtils.getDayIndex(ranges[period][1]), DateUtils.getDayIndex(apps(activity).getEndDate()));
            // The date buttons are hidden for every preset.
            assertEquals(View.INVISIBLE, overview.findViewById(R.id.btn_date_from).getVisibility());
        }

        // Period 6 is the custom range, which shows the date buttons.
        selectPeriod(overview, 6);
        Button from = (Button) overview.findViewById(R.id.btn_date_from);
        assertEquals(View.VISIBLE, from.getVisibility());
        from.performClick();
        idle(0);
        // The picker is found by its tag on the platform fragment manager.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("date_from");
        // The picker runs from the earliest stored day to today.
        assertEquals(DateUtils.getDayIndex(daysAgo(40)), DateUtils.getDayIndex(picker.getMinDate()));
        assertEquals(DateUtils.getDayIndex(daysAgo(0)), DateUtils.getDayIndex(picker.getMaxDate()));
        Calendar picked = daysAgo(35);
        // Picking a day and confirming it, as a tap would.
        picker.onDayOfMonthSelected(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        picker.notifyOnDateListener();
        idle(100);
        assertEquals(6, apps(activity).getPeriod());
        assertEquals(DateUtils.getDayIndex(picked), DateUtils.getDayIndex(apps(activity).getStartDate()));
        overview.findViewById(R.id.btn_date_to).performClick();
        idle(0);
        picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("date_to");
        // The "to" picker cannot go before the chosen start.
        assertEquals(DateUtils.getDayIndex(picked), DateUtils.getDayIndex(picker.getMinDate()));
        assertEquals(DateUtils.getDayIndex(daysAgo(0)), DateUtils.getDayIndex(picker.getMaxDate()));
    }

    /** Counts the refreshes that MainActivity posts. */
    public static class Refreshes {
        int count;

        /**
         * EventBus calls any public onEvent method whose parameter matches the posted event.
         */
        public void onEvent(Events.DataRefresh event) {
            count++;
        }

        public void onEvent(Events.DataChanged event) {
            count++;
        }
    }

    @Test
    public void refreshRunsEveryFiveSecondsOnlyWhileTheRangeIncludesToday() {
        MainActivity activity = launch();
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            // 10100 ms covers refreshes at 5000 and 10000.
            idle(10100);
            assertEquals(2, refreshes.count);
            selectPeriod(page(activity, 0), 1);
            // With yesterday selected, twenty seconds pass with no refresh.
            idle(20000);
            assertEquals(2, refreshes.count);
            selectPeriod(page(activity, 0), 0);
            idle(5000);
            // Back to today, one more refresh within five seconds.
            assertEquals(3, refreshes.count);
        } finally {
            // The default bus outlives the test, so the counter must not stay registered.
            EventBus.getDefault().unregister(refreshes);
        }
    }

    @Test
    public void appsTabListsEachUidWithTrafficOnce() {
        install("com.example.a", "A", 20001, 100, 10);
        // A second package under the same uid; both are listed in one row.
        install("com.example.a2", "A2", 20001, 100, 10);
        // B has zero counters at launch, so it gets no baseline.
        install("com.example.b", "B", 20002, 0, 0);
        MainActivity activity = launch();
        selectTab(activity, 1);
        View page = page(activity, 1);
        // Counters at launch became the baselines, so the list starts empty.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rec_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_no_data_text).getVisibility());

        // Growth of 2048 and 1024 over the 100 and 10 baselines.
        counters(20001, 2148, 1034);
        idle(5000);
        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        // Names and packages of one uid are joined with ", ".
        assertEquals("A, A2", text(rows.get(0), R.id.app_name));
        assertEquals("com.example.a, com.example.a2", text(rows.get(0), R.id.app_package));
        assertEquals("2.00KB", text(rows.get(0), R.id.app_received));
        assertEquals("1.00KB", text(rows.get(0), R.id.app_transmitted));
        assertNotNull(((ImageView) rows.get(0).findViewById(R.id.app_icon)).getDrawable());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rec_view).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.list_no_data_text).getVisibility());

        // the theme's divider fills the gap above the second row
        counters(20002, 10, 10);
        idle(5000);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rec_view);
        final List<RectF> dividers = new ArrayList<>();
        // A canvas that records each rectangle drawn, copying it since the caller may reuse it.
        list.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                dividers.add(new RectF(rect));
            }
        });
        // One divider, lying from the first row's bottom to the second row's top.
        assertEquals(1, dividers.size());
        assertEquals(list.getChildAt(0).getBottom(), dividers.get(0).top, 0);
        assertEquals(list.getChildAt(1).getTop(), dividers.get(0).bottom, 0);
    }

    @Test
    public void sortDialogShowsTheSavedOrderAndResortsAtOnce() {
        // Saved before launch, so the dialog opens at index 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("apps_sorter_prefs", 0)
                .edit().putInt("order_type", 2).commit();
        install("com.example.a", "A", 20001, 0, 0);
        install("com.example.b", "B", 20002, 0, 0);
        MainActivity activity = launch();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        drawer.performIdentifierAction(R.id.action_apps_sort, 0);
        assertEquals(2, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
        ShadowDialog.getLatestDialog().dismiss();
        // A has more received bytes, B more sent bytes.
        counters(20001, 3000, 10);
        counters(20002, 1000, 5000);
        selectTab(activity, 1);
        // Under order 2, A comes first.
        assertEquals("A", text(rows(activity).get(0), R.id.app_name));

        drawer.performIdentifierAction(R.id.action_apps_sort, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(1);
        // The positive button resorts at once, with no idle, and saves order 1.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Under order 1, B comes first.
        assertEquals("B", text(rows(activity).get(0), R.id.app_name));
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("apps_sorter_prefs", 0)
                .getInt("order_type", 0));
    }

    @Test
    public void detailShowsTheAppItsPeriodChartAndPackages() {
        // Stored yesterday, rx 2048 and tx 1024; counters of 0 add nothing live.
        store(20001, 1, 2048, 1024);
        install("com.example.a", "A", 20001, 0, 0);
        install("com.example.a2", "A2", 20001, 0, 0);
        MainActivity activity = launch();
        selectTab(activity, 1);
        // The detail opens with the apps tab's period.
        selectPeriod(page(activity, 1), 1);
        // Clicking a bound row starts the detail activity, whose intent is replayed here.
        rows(activity).get(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();

        assertEquals("A", text(detail.getWindow().getDecorView(), R.id.app_name));
        // Only the first package of the uid is named.
        assertEquals("com.example.a", text(detail.getWindow().getDecorView(), R.id.app_package));
        assertNotNull(((ImageView) detail.findViewById(R.id.app_icon)).getDrawable());
        // Period 1 is shown as "Yesterday" in the detail's spinner.
        assertEquals("Yesterday", ((Spinner) detail.findViewById(R.id.spinner_periods)).getSelectedItem());
        assertEquals(View.GONE, detail.findViewById(R.id.ad_view).getVisibility());
        String chart = drawn((BarChart) detail.findViewById(R.id.bar_chart));
        assertTrue(chart, chart.contains("|Download: 2.00KB|Upload: 1.00KB|"));
        // The bar's total, 2048 + 1024 = 3072 bytes, is labelled 3.00KB.
        assertTrue(chart, chart.contains("|3.00KB|"));

        Button more = (Button) detail.findViewById(R.id.btn_more_pcg);
        // The count leaves out the package already shown.
        assertEquals("1 more packages", more.getText().toString());
        more.performClick();
        RecyclerView packages = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog lists both packages.
        assertEquals(2, packages.getAdapter().getItemCount());
    }

    @Test
    public void chartHasABarPerDayAndTotalsOnlyWhenAsked() {
        HashMap<Long, TrafficRepository.DailyTotals> days = new HashMap<>();
        days.put(DateUtils.toDayMillis(daysAgo(3)), new TrafficRepository.DailyTotals(100, 10));
        days.put(DateUtils.toDayMillis(daysAgo(1)), new TrafficRepository.DailyTotals(2048, 1024));
        Context context = RuntimeEnvironment.getApplication();
        // Four days, three days ago to today, give four bars; days without a row are 0 and 0.
        BarDataSet bars = TrafficChartBuilder.buildBarData(context, daysAgo(3), daysAgo(0), days, true).getDataSet();
        float[][] expected = {{100, 10}, {0, 0}, {2048, 1024}, {0, 0}};
        assertEquals(expected.length, bars.getYVals().size());
        for (int k = 0; k < expected.length; k++) {
            assertTrue(Arrays.equals(expected[k], bars.getYVals().get(k).getVals()));
        }
        // Labels carry range totals: 100 + 2048 = 2148 bytes is 2.10KB, 10 + 1024 = 1034 is
        // 1.01KB.
        assertTrue(Arrays.equals(new String[]{"Download: 2.10KB", "Upload: 1.01KB"}, bars.getStackLabels()));
        bars = TrafficChartBuilder.buildBarData(context, daysAgo(3), daysAgo(0), days, false).getDataSet();
        // Without totals the labels are the plain names.
        assertTrue(Arrays.equals(new String[]{"Download", "Upload"}, bars.getStackLabels()));

        // the day after the clocks go forward still finds its row
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Calendar from = Calendar.getInstance();
        from.set(2026, Calendar.MARCH, 28, 12, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 2);
        // The row is keyed by the start of to's day, as the app stores it.
        days.put(DateUtils.toDayMillis(to), new TrafficRepository.DailyTotals(7, 7));
        bars = TrafficChartBuilder.buildBarData(context, from, to, days, false).getDataSet();
        // Index 2 is to's day, so walking day by day across the shorter day still lands on that
        // day's start.
        assertEquals(7, bars.getYVals().get(2).getVals()[0], 0);
    }
}

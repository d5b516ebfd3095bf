/*
 * Shows traffic totals and a per-day bar chart for a date range, and also live download and upload
 * rates. Creating the view binds the views, builds a DateRangePicker hosted by MainActivity,
 * registers on the default EventBus, and draws the chart for the picker's range; range-change and
 * refresh events redraw it. Separately, a Handler-driven ticker samples the device's total byte
 * counters about once a second between onResume and onStop, and shows the change between samples
 * as a rate.
 */
package net.obbedex.datausage.fragments;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import net.obbedex.datausage.MainActivity;
import net.obbedex.datausage.R;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.period.DateRangePicker;
import net.obbedex.datausage.view.DataSizeFormatter;
import net.obbedex.datausage.view.Events;
import net.obbedex.datausage.view.TrafficChartBuilder;

public class OverviewFragment extends Fragment {

    @Bind(R.id.rx_mobile) TextView mTxRxMobile;
    @Bind(R.id.tx_mobile) TextView mTxTxMobile;
    @Bind(R.id.rx_wifi) TextView mTxRxWifi;
    @Bind(R.id.tx_wifi) TextView mTxTxWifi;
    @Bind(R.id.rx_total) TextView mTxRxTotal;
    @Bind(R.id.tx_total) TextView mTxTxTotal;

    @Bind(R.id.bar_chart) BarChart mBarChart;
    @Bind(R.id.speed_down) TextView mTxSpeedDown;
    @Bind(R.id.speed_up) TextView mTxSpeedUp;

    private DateRangePicker rangePicker;
    private EventBus bus;

    public static OverviewFragment newInstance(){
        return new OverviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_overview, parent, false);
        ButterKnife.bind(this, v);

        MainActivity act = (MainActivity) getActivity();
        rangePicker = new DateRangePicker(act,
                (Spinner) v.findViewById(R.id.spinner_periods),
                (Button) v.findViewById(R.id.btn_date_from),
                (Button) v.findViewById(R.id.btn_date_to),
                TrafficRepository.getFirstDate(),
                act);

        bus = EventBus.getDefault();
        bus.register(this);

        setupChart();

        return v;
    }

    /**
     * Configures the axes before the first data load. The right-axis labels are hidden, and
     * left-axis values are shown as data sizes, with the float truncated to long first: 1536.7f is
     * formatted as 1536.
     */
    private void setupChart() {
        mBarChart.setDescription(getString(R.string.chart_desc));
        mBarChart.getAxisRight().setDrawLabels(false);
        mBarChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return DataSizeFormatter.formatSize((long) value);
            }
        });

        loadChartData(rangePicker.getStartDate(), rangePicker.getEndDate());
    }

    /**
     * One summary query feeds both the totals text and the chart, so both always show the same
     * range.
     */
    private void loadChartData(Calendar start, Calendar end) {
        // Obtain totals and per-day data for the range
        TrafficRepository.Summary s = ((MainActivity)getActivity()).getAppsRepository().getSummary(start, end);

        // Show totals
        showTotals(s.totals);

        // Build bar chart
        BarData bd = TrafficChartBuilder.buildBarData(getContext(), start, end, s.dailyMap, false);
        // invalidate makes the chart redraw with the data just set.
        mBarChart.setData(bd);
        mBarChart.invalidate();
    }

    /**
     * The total fields sum mobile and wifi. For example, 300 bytes received on mobile and 700 on
     * wifi show the size of 1000 bytes as the received total.
     */
    private void showTotals(TrafficRepository.Totals totals){
        mTxRxMobile.setText(DataSizeFormatter.formatSize(totals.mobileRx));
        mTxTxMobile.setText(DataSizeFormatter.formatSize(totals.mobileTx));
        mTxRxWifi.setText(DataSizeFormatter.formatSize(totals.wifiRx));
        mTxTxWifi.setText(DataSizeFormatter.formatSize(totals.wifiTx));
        mTxRxTotal.setText(DataSizeFormatter.formatSize(totals.mobileRx + totals.wifiRx));
        mTxTxTotal.setText(DataSizeFormatter.formatSize(totals.mobileTx + totals.wifiTx));
    }

    /**
     * Moves this picker to the event's range without notifying, then redraws with the event's
     * dates.
     */
    public void onEvent(Events.DateRangeChanged evt){
        rangePicker.setRange(evt.period, evt.start, evt.end);
        loadChartData(evt.start, evt.end);
    }

    /**
     * Redraws with the picker's current dates, which the getters rebuild if a preset range's end
     * day has passed.
     */
    public void onEvent(Events.DataRefresh evt){
        loadChartData(rangePicker.getStartDate(), rangePicker.getEndDate());
    }

    /**
     * A Handler built with no looper argument uses the looper of the thread that constructs the
     * fragment, so the ticker runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Gates the ticker. It is true from onResume and false from onStop; the next scheduled run
     * that sees false does not repost itself.
     */
    private boolean refreshing;
    /**
     * Counter readings from the previous tick. Zero means there is no reading yet, so no rate can
     * be computed.
     */
    private long lastRxBytes, lastTxBytes;

    /**
     * Each run samples the counters and then reposts itself 1000 ms later, so consecutive readings
     * are about one second apart.
     */
    private final Runnable speedTicker = new Runnable() {
        @Override
        public void run() {
            if(refreshing){
                updateSpeed();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The rate is the change between two readings. For example, rx at 5,000,000 and then 5,120,000
     * passes 120,000 to formatRate. The first tick after a reset only stores its readings.
     */
    private void updateSpeed(){
        long rxBytes = TrafficStats.getTotalRxBytes();
        long txBytes = TrafficStats.getTotalTxBytes();

        // Checking only rx is enough, because onResume resets both counters together.
        if(lastRxBytes != 0){
            mTxSpeedDown.setText(DataSizeFormatter.formatRate(rxBytes - lastRxBytes));
            mTxSpeedUp.setText(DataSizeFormatter.formatRate(txBytes - lastTxBytes));
        }

        lastRxBytes = rxBytes;
        lastTxBytes = txBytes;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshing = true;
        // Zeroing the counters makes the first tick take fresh readings instead of computing a
        // rate across the paused time.
        lastRxBytes = lastTxBytes = 0;
        // The text stays blank until the second tick produces a rate.
        mTxSpeedDown.setText("");
        mTxSpeedUp.setText("");
        // A chain that a pause or a short stop left running is dropped, so only one ticks.
        handler.removeCallbacks(speedTicker);
        handler.post(speedTicker);
    }

    @Override
    public void onStop() {
        // Clearing the flag ends the chain at its next run; callbacks already posted are not
        // removed here.
        refreshing = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        bus.unregister(this);
        super.onDestroyView();
    }
}

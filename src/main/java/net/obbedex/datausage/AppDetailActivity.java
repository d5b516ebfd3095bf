/*
 * Shows the traffic of one app: its icon, name and package at the top, a bar chart of its daily
 * totals, and a dialog listing every package in the entry. onCreate reads an AppTraffic from the
 * launching intent and closes the screen if the extra is missing. readIntent then restores the
 * period spinner position and the date range from the same intent and draws the chart. Each later
 * range picked in the DateRangePicker comes back through onRangeSet and reloads the chart for the
 * app's uid. The nested adapter reads appTraffic directly, so it depends on onCreate having set
 * it.
 */
package net.obbedex.datausage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.Calendar;
import java.util.HashMap;

import net.obbedex.datausage.loader.AppTrafficLoader;
import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.model.PcgInfo;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.period.DateRangePicker;
import net.obbedex.datausage.view.AdHelper;
import net.obbedex.datausage.view.DataSizeFormatter;
import net.obbedex.datausage.view.DateUtils;
import net.obbedex.datausage.view.TrafficChartBuilder;

public class AppDetailActivity extends AppCompatActivity implements DateRangePicker.RangeListener {

    @Bind(R.id.bar_chart)     BarChart mBarChart;

    @Bind(R.id.app_name)      TextView mTxName;
    @Bind(R.id.app_package)   TextView mTxPackage;
    @Bind(R.id.app_icon)      ImageView mImgIcon;

    @Bind(R.id.btn_more_pcg)  Button mBtnMorePcg;

    /**
     * Set once in onCreate; the header code and the adapter read pcgInfos from it, and
     * pcgInfos.get(0) needs at least one entry.
     */
    private AppTraffic appTraffic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        // Must run before any @Bind field is touched, because the lines below dereference
        // mImgIcon, mTxName and mBtnMorePcg.
        ButterKnife.bind(this);

        DateUtils.setupToolbar(this, R.id.app_bar, true, R.string.activity_app_detail_subtitle);

        appTraffic = getIntent().getParcelableExtra("detail_extra_app_traffic");
        // Finishing and returning keeps the rest of onCreate from running on a null appTraffic.
        if (appTraffic == null) {
            finish();
            return;
        }
        PcgInfo pcgInfo = appTraffic.pcgInfos.get(0);
        // The icon is reloaded here rather than read from the intent, and it is looked up by the
        // package name of the first entry.
        appTraffic.icon = AppTrafficLoader.loadIcon(getPackageManager(), pcgInfo.pkgName);
        mImgIcon.setImageDrawable(appTraffic.icon);
        // Name view gets appName and package view gets pkgName; the adapter rows below use the
        // same pairing.
        mTxName.setText(pcgInfo.appName);
        mTxPackage.setText(pcgInfo.pkgName);

        updateMoreButton();

        readIntent(getIntent());
        AdHelper.setupBanner(this);
    }

    private void updateMoreButton() {
        // The button appears only when the entry has more than one package, and its label counts
        // the others. For example, three packages give a count of 2. The dialog still lists all
        // three.
        boolean updated = appTraffic.pcgInfos.size() > 1;
        mBtnMorePcg.setVisibility(updated ? View.VISIBLE : View.GONE);
        if (updated) {
            mBtnMorePcg.setText(String.format(getString(R.string.more_packages_btn_format),
              appTraffic.pcgInfos.size() - 1));
            mBtnMorePcg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPackagesDialog();
                }
            });
        }
    }

    private void showPackagesDialog() {
        new MaterialDialog.Builder(this)
          .theme(Theme.LIGHT)
          .title(R.string.dlg_packages_title)
          .positiveText(R.string.dlg_ok)
          .adapter(new PcgAdapter(), new LinearLayoutManager(this))
          .show();
    }

    private void readIntent(Intent intent) {
        // When the extras are absent, the position defaults to 0 and both calendars are set to
        // epoch millisecond 0.
        int selectedSpinnerPos = intent.getIntExtra("detail_extra_position", 0);

        Calendar calFrom = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();
        calFrom.setTimeInMillis(intent.getLongExtra("detail_extra_cal_from", 0));
        calTo.setTimeInMillis(intent.getLongExtra("detail_extra_cal_to", 0));

        // The picker gets this activity as its RangeListener and the same calFrom and calTo
        // objects that are passed to setupChart right after.
        new DateRangePicker(this,
          (Spinner) findViewById(R.id.spinner_periods),
          (Button) findViewById(R.id.btn_date_from),
          (Button) findViewById(R.id.btn_date_to),
          TrafficRepository.getFirstDate(), this,
          selectedSpinnerPos, calFrom, calTo);

        setupChart(calFrom, calTo);
    }

    private void setupChart(Calendar calFrom, Calendar calTo) {
        mBarChart.setDescription(getString(R.string.chart_desc));
        // Only the left axis shows labels. Each value is truncated to a long before
        // DataSizeFormatter turns it into text.
        mBarChart.getAxisRight().setDrawLabels(false);
        mBarChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return DataSizeFormatter.formatSize((long) value);
            }
        });

        loadChartData(calFrom, calTo);
    }

    private void loadChartData(Calendar from, Calendar to) {
        // Queries daily totals for this app's uid only, keyed by Long, between the two calendars.
        HashMap<Long, TrafficRepository.DailyTotals> traffic =
          TrafficRepository.getDailyTrafficMap(from, to, appTraffic.uid);
        BarData barData = TrafficChartBuilder.buildBarData(this, from, to, traffic, true);
        mBarChart.setData(barData);
        // invalidate is needed so the chart redraws with the data just set.
        mBarChart.invalidate();
    }

    @Override
    public void onRangeSet(int periodType, Calendar calFrom, Calendar calTo) {
        loadChartData(calFrom, calTo);
    }

    /**
     * Lists every entry of pcgInfos, including the first one, which is already shown in the
     * header.
     */
    private class PcgAdapter extends RecyclerView.Adapter<PcgAdapter.PcgViewHolder> {

        @Override
        public PcgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.pcg_item, parent, false);
            return new PcgViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PcgViewHolder holder, int position) {
            // The adapter position indexes straight into pcgInfos, so getItemCount and this lookup
            // use the same list.
            PcgInfo pcgInfo = appTraffic.pcgInfos.get(position);
            holder.bindInfo(pcgInfo);
        }

        @Override
        public int getItemCount() {
            return appTraffic.pcgInfos.size();
        }

        class PcgViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView packageView;

            PcgViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.app_name);
                packageView = (TextView) itemView.findViewById(R.id.app_package);
            }

            private void bindInfo(PcgInfo info) {
                nameView.setText(info.appName);
                packageView.setText(info.pkgName);
            }
        }
    }
}

/*
 * Builds a stacked bar chart dataset with one bar per calendar day, from the from day through the
 * to day inclusive. Each bar stacks received bytes, then transmitted bytes, looked up in
 * dailyTotals by the day's millis key. Days missing from the map become zero bars. With
 * showTotals, the two stack labels include the sizes summed over the range; otherwise they are
 * plain download and upload labels.
 */
package net.obbedex.datausage.view;

import android.content.Context;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.obbedex.datausage.R;
import net.obbedex.datausage.model.TrafficRepository;

public class TrafficChartBuilder {

	public static BarData buildBarData(final Context context, final Calendar from, final Calendar to,
									   final HashMap<Long, TrafficRepository.DailyTotals> dailyTotals,
									   final boolean showTotals) {

		ArrayList<BarEntry> entries = new ArrayList<>();
		ArrayList<String> xVals = new ArrayList<>();
		// Cloned so that stepping through the days leaves the caller's from unchanged.
		final Calendar day = (Calendar) from.clone();
		long time = DateUtils.toDayMillis(day);
		final long limit = DateUtils.toDayMillis(to);
		SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.getDefault());
		int index = 0;
		long totalRx = 0;
		long totalTx = 0;
		// The to day is included: a range from the 1st to the 3rd yields three bars, indexed 0 to
		// 2.
		while (time <= limit) {
			xVals.add(format.format(new Date(time)));
			long rx = 0;
			long tx = 0;
			final TrafficRepository.DailyTotals dt = dailyTotals.get(time);
			if (dt != null) {
				rx = dt.getRxBytes();
				tx = dt.getTxBytes();
			}
			// The index matches the position of the x label added for this day, which keeps bars
			// and labels aligned.
			entries.add(new BarEntry(new float[]{rx, tx}, index));
			if (showTotals) {
				totalRx += rx;
				totalTx += tx;
			}
			// Steps by calendar day, so a day shifted by daylight saving time still hits its key.
			day.add(Calendar.DAY_OF_MONTH, 1);
			time = DateUtils.toDayMillis(day);
			++index;
		}
		BarDataSet set = new BarDataSet(entries, "");
		String[] labels;
		if (showTotals) {
			labels = new String[]{String.format(context.getString(R.string.chart_download_format),
					DataSizeFormatter.formatSize(totalRx)),
					String.format(context.getString(R.string.chart_upload_format),
							DataSizeFormatter.formatSize(totalTx))};
		} else {
			labels = new String[]{context.getString(R.string.chart_download),
				context.getString(R.string.chart_upload)};
		}
		set.setStackLabels(labels);
		final int[] setColors = {
				DateUtils.getColor(context, R.color.colorAccent), DateUtils.getColor(context, R.color.colorPrimary)};
		set.setColors(setColors);
		set.setDrawValues(false);
		return new BarData(xVals, set);
	}
}

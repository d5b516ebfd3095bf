/*
 * Fills the overview fragment's nine view fields from an inflated layout and clears them again.
 * For each field, bind looks up the view by id, fails with a message naming the field if the view
 * is absent, and then casts it to the field's type. unbind sets every one of those fields back to
 * null.
 */
package net.obbedex.datausage.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;

import net.obbedex.datausage.R;

public class OverviewFragment$$ViewBinder<T extends OverviewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The one view variable is reused for each lookup, because each id is resolved and assigned on
   * its own.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rx_mobile, "field 'mTxRxMobile'");
    target.mTxRxMobile = finder.castView(view, R.id.rx_mobile, "field 'mTxRxMobile'");
    view = finder.findRequiredView(source, R.id.tx_mobile, "field 'mTxTxMobile'");
    target.mTxTxMobile = finder.castView(view, R.id.tx_mobile, "field 'mTxTxMobile'");
    view = finder.findRequiredView(source, R.id.rx_wifi, "field 'mTxRxWifi'");
    target.mTxRxWifi = finder.castView(view, R.id.rx_wifi, "field 'mTxRxWifi'");
    view = finder.findRequiredView(source, R.id.tx_wifi, "field 'mTxTxWifi'");
    target.mTxTxWifi = finder.castView(view, R.id.tx_wifi, "field 'mTxTxWifi'");
    view = finder.findRequiredView(source, R.id.rx_total, "field 'mTxRxTotal'");
    target.mTxRxTotal = finder.castView(view, R.id.rx_total, "field 'mTxRxTotal'");
    view = finder.findRequiredView(source, R.id.tx_total, "field 'mTxTxTotal'");
    target.mTxTxTotal = finder.castView(view, R.id.tx_total, "field 'mTxTxTotal'");
    // The chart field is a BarChart, so bind fails if the view with the bar_chart id is of another
    // type.
    view = finder.findRequiredView(source, R.id.bar_chart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.bar_chart, "field 'mBarChart'");
    view = finder.findRequiredView(source, R.id.speed_down, "field 'mTxSpeedDown'");
    target.mTxSpeedDown = finder.castView(view, R.id.speed_down, "field 'mTxSpeedDown'");
    view = finder.findRequiredView(source, R.id.speed_up, "field 'mTxSpeedUp'");
    target.mTxSpeedUp = finder.castView(view, R.id.speed_up, "field 'mTxSpeedUp'");
  }

  /**
   * Clears all nine references, matching the nine that bind sets.
   */
  @Override public void unbind(T target) {
    target.mTxRxMobile = null;
    target.mTxTxMobile = null;
    target.mTxRxWifi = null;
    target.mTxTxWifi = null;
    target.mTxRxTotal = null;
    target.mTxTxTotal = null;
    target.mBarChart = null;
    target.mTxSpeedDown = null;
    target.mTxSpeedUp = null;
  }
}

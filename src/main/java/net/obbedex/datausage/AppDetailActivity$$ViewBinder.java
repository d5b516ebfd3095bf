/*
 * Connects the five views of the app detail screen to the matching fields of an AppDetailActivity,
 * and clears them again. bind looks up each view by its id and casts it to the field's type.
 * ButterKnife's findRequiredView fails with the quoted field description if a view is missing.
 * unbind sets the same five fields back to null, so the activity no longer holds references to
 * views it has let go.
 */
package net.obbedex.datausage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;

public class AppDetailActivity$$ViewBinder<T extends AppDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup, and each lookup is followed at once by its cast into the
    // target field.
    View view;
    view = finder.findRequiredView(source, R.id.bar_chart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.bar_chart, "field 'mBarChart'");
    view = finder.findRequiredView(source, R.id.app_name, "field 'mTxName'");
    target.mTxName = finder.castView(view, R.id.app_name, "field 'mTxName'");
    view = finder.findRequiredView(source, R.id.app_package, "field 'mTxPackage'");
    target.mTxPackage = finder.castView(view, R.id.app_package, "field 'mTxPackage'");
    view = finder.findRequiredView(source, R.id.app_icon, "field 'mImgIcon'");
    target.mImgIcon = finder.castView(view, R.id.app_icon, "field 'mImgIcon'");
    view = finder.findRequiredView(source, R.id.btn_more_pcg, "field 'mBtnMorePcg'");
    target.mBtnMorePcg = finder.castView(view, R.id.btn_more_pcg, "field 'mBtnMorePcg'");
  }

  @Override
  public void unbind(T target) {
    target.mBarChart = null;
    target.mTxName = null;
    target.mTxPackage = null;
    target.mImgIcon = null;
    target.mBtnMorePcg = null;
  }
}

/*
 * Copies the list view and the no-data text view from an inflated layout into the apps fragment's
 * fields, failing with the quoted field name if either id is missing, and clears both fields on
 * unbind.
 */
package net.obbedex.datausage.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.obbedex.datausage.R;

public class AppsFragment$$ViewBinder<T extends AppsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rec_view, "field 'mRecView'");
    target.mRecView = finder.castView(view, R.id.rec_view, "field 'mRecView'");
    view = finder.findRequiredView(source, R.id.list_no_data_text, "field 'mTxNoData'");
    target.mTxNoData = finder.castView(view, R.id.list_no_data_text, "field 'mTxNoData'");
  }

  /**
   * Drops both view references, matching the two set in bind, so the fragment holds no views from
   * the old layout.
   */
  @Override public void unbind(T target) {
    target.mRecView = null;
    target.mTxNoData = null;
  }
}

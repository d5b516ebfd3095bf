package net.obbedex.datausage.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.obbedex.datausage.R;

/**
 * @Generated("butterknife-generator")
 */
public class TrafficAdapter$ViewHolder$$ViewBinder<T extends TrafficAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
     View view;
     view = finder.findRequiredView(source, R.id.app_received, "field 'mTxReceived'");
     target.mTxReceived = finder.castView(view, R.id.app_received, "field 'mTxReceived'");
     view = finder.findRequiredView(source, R.id.app_transmitted, "field 'mTxTransmitted'");
     target.mTxTransmitted = finder.castView(view, R.id.app_transmitted, "field 'mTxTransmitted'");
     view = finder.findRequiredView(source, R.id.app_name, "field 'mTxName'");
     target.mTxName = finder.castView(view, R.id.app_name, "field 'mTxName'");
     view = finder.findRequiredView(source, R.id.app_package, "field 'mTxPackage'");
     target.mTxPackage = finder.castView(view, R.id.app_package, "field 'mTxPackage'");
     view = finder.findRequiredView(source, R.id.app_icon, "field 'mImgIcon'");
     target.mImgIcon = finder.castView(view, R.id.app_icon, "field 'mImgIcon'");
     }
	public void unbind(T target) {
     target.mTxReceived = null;
     target.mTxTransmitted = null;
     target.mTxName = null;
     target.mTxPackage = null;
     target.mImgIcon = null;
    }
}

/*
 * Shows per-app traffic records in a RecyclerView and keeps them sorted in AppSorter's current
 * order. The constructor, setTraffics and refresh all go through updateTraffics, which sorts the
 * list and then notifies the view. Each row's ViewHolder keeps the AppTraffic it last bound. A tap
 * opens AppDetailActivity with that record and with the owning AppsFragment's period and date
 * range.
 */
package net.obbedex.datausage.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import net.obbedex.datausage.AppDetailActivity;
import net.obbedex.datausage.R;
import net.obbedex.datausage.fragments.AppsFragment;
import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.model.PcgInfo;
import net.obbedex.datausage.view.AppSorter;
import net.obbedex.datausage.view.DataSizeFormatter;

public class TrafficAdapter extends RecyclerView.Adapter<TrafficAdapter.ViewHolder> {

	private final AppsFragment fragment;
	private List<AppTraffic> traffics;

	public TrafficAdapter(final AppsFragment fragment, final List<AppTraffic> traffics) {

		this.fragment = fragment;
		updateTraffics(traffics);
	}

	public void setTraffics(final List<AppTraffic> traffics) {

		updateTraffics(traffics);
	}

	/**
	 * Re-sorts the list already held, so a changed sort order takes effect without new data.
	 */
	public void refresh() {

		updateTraffics(traffics);
	}

	private void updateTraffics(final List<AppTraffic> traffics) {

		// AppSorter sorts the given list in place and returns that same list, so the caller's list
		// is reordered too. notifyDataSetChanged must follow so that rows are rebound in the new
		// order.
		this.traffics = AppSorter.sortTraffics(fragment.getContext(), traffics);
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		bindItem(holder, position);
	}

	@Override
	public int getItemCount() {
		return this.traffics.size();
	}

	public ViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.traffic_item, parent, false);
		return new ViewHolder(v);
	}

	public void bindItem(final ViewHolder viewHolder, final int position) {

		AppTraffic traffic = this.traffics.get(position);
		viewHolder.bind(traffic);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.app_received)
		TextView mTxReceived;
		@Bind(R.id.app_transmitted)
		TextView mTxTransmitted;
		@Bind(R.id.app_name)
		TextView mTxName;
		@Bind(R.id.app_package)
		TextView mTxPackage;
		@Bind(R.id.app_icon)
		ImageView mImgIcon;

		/**
		 * Set by bind and read on click, so a recycled row sends the record it currently shows.
		 */
		private AppTraffic traffic;

		public ViewHolder(final View itemView) {

			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					fragment.getContext().startActivity(createDetailIntent());
				}
			});
		}

		private Intent createDetailIntent() {

			Intent intent = new Intent(TrafficAdapter.this.fragment.getContext(), AppDetailActivity.class);
			// The period and the start and end dates are read from the fragment when the row is
			// tapped, not when it is bound.
			intent.putExtra("detail_extra_app_traffic", this.traffic);
			intent.putExtra("detail_extra_position", TrafficAdapter.this.fragment.getPeriod());
			intent.putExtra("detail_extra_cal_from", TrafficAdapter.this.fragment.getStartDate().getTimeInMillis());
			intent.putExtra("detail_extra_cal_to", TrafficAdapter.this.fragment.getEndDate().getTimeInMillis());
			return intent;
		}

		public void bind(final AppTraffic traffic) {

			this.traffic = traffic;
			mTxReceived.setText(DataSizeFormatter.formatSize(traffic.rxBytes));
			mTxTransmitted.setText(DataSizeFormatter.formatSize(traffic.txBytes));
			// A record may hold several package entries, one for each package that shares its uid
			// (see TrafficSnapshotLoader); mergePcgInfo supplies the single name and package shown
			// here.
			final PcgInfo pci = traffic.mergePcgInfo();
			mTxName.setText(pci.appName);
			mTxPackage.setText(pci.pkgName);
			mImgIcon.setImageDrawable(traffic.icon);
		}
	}
}

/*
 * In the background, takes a traffic snapshot that includes boot totals but no names or icons,
 * then merges it into TrafficTracker under the given timestamp; nothing is reported back.
 */
package net.obbedex.datausage.loader;

import android.content.Context;
import android.os.AsyncTask;

import net.obbedex.datausage.model.TrafficTracker;

public class BootTrafficSaveTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final long timestamp;

	public BootTrafficSaveTask(final Context context, final long timestamp) {

		this.context = context;
		this.timestamp = timestamp;
	}

	@Override
	protected Void doInBackground(final Void... voids) {

		final TrafficSnapshotLoader.TrafficSnapshot snapshot =
				TrafficSnapshotLoader.loadSnapshot(false, true, context);
		TrafficTracker.mergeTraffic(snapshot.traffics, snapshot.bootTraffic, timestamp);
		return null;
	}
}

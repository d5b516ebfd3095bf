/*
 * Builds a snapshot of per-uid traffic counters plus stored boot totals. It runs either as an
 * AsyncTask that reports to a SnapshotListener on the main thread, or synchronously through the
 * static loadSnapshot. Installed apps are grouped by uid because the counters are per uid: the
 * first app seen for a uid creates its AppTraffic, and later apps with that uid only add package
 * entries. withDetails adds labels and icons and keeps apps with zero traffic. includeBoot appends
 * device-wide records under pseudo uids. Stored boot totals are reset when a current device total
 * falls below them.
 */
package net.obbedex.datausage.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.model.BootTrafficDao;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.model.db.BootTraffic;

public class TrafficSnapshotLoader extends AsyncTask<Void, Void, TrafficSnapshotLoader.TrafficSnapshot> {

	private final boolean withDetails;
	private final boolean includeBoot;
	private final Context context;
	private final SnapshotListener listener;

	public TrafficSnapshotLoader(final boolean withDetails,
								 final boolean includeBoot,
								 final Context context,
								 final SnapshotListener listener) {

		this.withDetails = withDetails;
		this.includeBoot = includeBoot;
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected TrafficSnapshot doInBackground(final Void... voids) {

		return loadSnapshot(this.withDetails, this.includeBoot, this.context);
	}

	@Override
	protected void onPostExecute(final TrafficSnapshot snapshot) {

		deliverResult(snapshot);
	}

	protected void deliverResult(final TrafficSnapshot snapshot) {

		this.listener.onSnapshotLoaded(snapshot.traffics, snapshot.bootTraffic);
	}

	public static TrafficSnapshot loadSnapshot(final boolean withDetails, final boolean includeBoot, final Context context) {

		ArrayList<AppTraffic> traffics = new ArrayList<>();
		// uid -> position in traffics
		HashMap<Integer, Integer> uidPositions = new HashMap<>();
		final PackageManager manager = context.getPackageManager();
		final List<ApplicationInfo> installedApps = manager.getInstalledApplications(0);

		for (final ApplicationInfo appInfo : installedApps) {
			// uidPositions maps a uid to its index in traffics, so an app that shares a uid finds
			// the existing record without a search.
			final Integer knownPos = uidPositions.get(appInfo.uid);
			if (knownPos != null) {
				if (withDetails) {
					AppTraffic knownApp = traffics.get(knownPos);
					final String label = getAppLabel(appInfo, manager);
					knownApp.addPcgInfo(label, appInfo.packageName);
				}
				// Without details, a repeated uid adds nothing, and its counters are not read
				// again, so shared traffic is counted once.
				continue;
			}

			// Negative counter readings are clamped to 0, so an unsupported uid counts as no
			// traffic.
			final long txBytes = Math.max(TrafficStats.getUidTxBytes(appInfo.uid), 0);
			final long rxBytes = Math.max(TrafficStats.getUidRxBytes(appInfo.uid), 0);
			// Without details, uids with no traffic are dropped; with details, each uid gets a
			// record.
			if (txBytes > 0 || rxBytes > 0 || withDetails) {
				final AppTraffic trf = new AppTraffic(appInfo.uid, rxBytes, txBytes);
				if (withDetails) {
					final String name = getAppLabel(appInfo, manager);
					trf.addPcgInfo(name, appInfo.packageName);
					trf.icon = AppTrafficLoader.loadIcon(manager, appInfo.packageName);
				}
				traffics.add(trf);
				uidPositions.put(appInfo.uid, traffics.size() - 1);
			}
		}
		// The same deviceTotal feeds both the pseudo-uid records and the boot comparison below.
		TrafficRepository.Totals deviceTotal = new TrafficRepository.Totals();
		if (includeBoot) {
			// device-wide totals are stored under pseudo uids
			traffics.add(new AppTraffic(TrafficRepository.MOBILE_UID,
					deviceTotal.mobileRx, deviceTotal.mobileTx));
			traffics.add(new AppTraffic(TrafficRepository.WIFI_UID,
					deviceTotal.wifiRx, deviceTotal.wifiTx));
		}
		HashMap<Integer, BootTraffic> bootTrafficMap = BootTrafficDao.getAllBootTraffic();
		// The check runs only when stored entries exist for both the wifi and the mobile pseudo
		// uids.
		if (bootTrafficMap.containsKey(TrafficRepository.WIFI_UID)
				&& bootTrafficMap.containsKey(TrafficRepository.MOBILE_UID)) {
			BootTraffic wifiBootTraffic = bootTrafficMap.get(TrafficRepository.WIFI_UID);
			BootTraffic mobileBootTraffic = bootTrafficMap.get(TrafficRepository.MOBILE_UID);
			// Fires when any current total is below its stored value, for example stored wifi tx
			// 500 and current wifi tx 120. The stored values are then reset, and the map is read
			// again so the snapshot carries the reset state.
			if (deviceTotal.wifiTx < wifiBootTraffic.tx || deviceTotal.wifiRx < wifiBootTraffic.rx
					|| deviceTotal.mobileTx < mobileBootTraffic.tx || deviceTotal.mobileRx < mobileBootTraffic.rx) {

				//Shutdown detected
				BootTrafficDao.resetBootTraffic();
				bootTrafficMap = BootTrafficDao.getAllBootTraffic();
			}
		}

		return new TrafficSnapshot(traffics, bootTrafficMap);
	}

	private static String getAppLabel(final ApplicationInfo info, final PackageManager manager) {

		return info.loadLabel(manager).toString();
	}

	public static class TrafficSnapshot {
		public final ArrayList<AppTraffic> traffics;
		public final HashMap<Integer, BootTraffic> bootTraffic;

		public TrafficSnapshot(final ArrayList<AppTraffic> traffics, final HashMap<Integer, BootTraffic> bootTraffic) {

			this.traffics = traffics;
			this.bootTraffic = bootTraffic;
		}
	}

	public interface SnapshotListener {

		void onSnapshotLoaded(final ArrayList<AppTraffic> traffics,
							  final HashMap<Integer, BootTraffic> bootTraffic);

	}
}

/*
 * Fills in the icon of each AppTraffic off the main thread, then passes the same list to a
 * TrafficListener on the main thread through onPostExecute. The list is changed in place and
 * returned, so the caller's records gain their icons too. Each icon comes from the record's first
 * package entry. The static loadIcon is also reused by TrafficSnapshotLoader.
 */
package net.obbedex.datausage.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.obbedex.datausage.model.AppTraffic;

public class AppTrafficLoader extends AsyncTask<Void, Void, ArrayList<AppTraffic>> {

	private final ArrayList<AppTraffic> traffics;
	private final Context context;
	private final TrafficListener listener;

	public AppTrafficLoader(final Context context,
							final ArrayList<AppTraffic> traffics,
							final TrafficListener listener) {

		this.context = context;
		this.traffics = traffics;
		this.listener = listener;
	}

	@Override
	protected ArrayList<AppTraffic> doInBackground(final Void... voids) {

		final PackageManager pkgManager = context.getPackageManager();
		for (final AppTraffic traffic : this.traffics) {
			// A record with no package entries gets a null icon, and no lookup is made.
			traffic.icon = traffic.pcgInfos.size() > 0 ? loadIcon(pkgManager, traffic.pcgInfos.get(0).pkgName) : null;
		}
		return this.traffics;
	}

	public static Drawable loadIcon(final PackageManager pkgManager, final String pkgName) {

		Drawable icon;
		try {
			icon = pkgManager.getApplicationIcon(pkgName);
		} catch (final PackageManager.NameNotFoundException e) {
			icon = null;
		}
		return icon;
	}

	@Override
	protected void onPostExecute(final ArrayList<AppTraffic> traffics) {

		onTrafficLoaded(traffics);
	}

	protected void onTrafficLoaded(final ArrayList<AppTraffic> traffics) {

		this.listener.onTrafficLoaded(traffics);
	}

	public interface TrafficListener {

		public void onTrafficLoaded(final ArrayList<AppTraffic> traffics);
	}
}

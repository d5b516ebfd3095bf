/*
 * Sorts traffic lists by a user-chosen order and lets the user change that order in a dialog. The
 * order lives in a static field, where -1 means not yet loaded. It is read from shared preferences
 * on first use and written back when the dialog picks a new value. A change posts a DataCleared
 * event so that listeners can reload.
 */
package net.obbedex.datausage.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.obbedex.datausage.R;
import net.obbedex.datausage.model.AppTraffic;

public class AppSorter {

	private static int orderType = -1;

	private static int getOrderType(final Context context) {

		if (orderType == -1) loadOrderType(context);
		return orderType;
	}

	public static List<AppTraffic> sortTraffics(final Context context, final List<AppTraffic> traffics) {

		// Sorts the given list in place and returns that same list.
		Collections.sort(traffics, new Comparator() {
			@Override
			public int compare(final Object lhs, final Object rhs) {

				return compareTraffics((AppTraffic) lhs, (AppTraffic) rhs);
			}

			public int compareTraffics(final AppTraffic lhs, final AppTraffic rhs) {

				int cmp = 0;
				// Order 2 sorts by app name ascending, 1 by transmitted bytes descending, and 0 or
				// any other value by received bytes descending. For example, rx 300 against rx 100
				// compares as 1 times -1, which is -1, so 300 comes first.
				switch (getOrderType(context)) {
					case 2:
						cmp = lhs.mergePcgInfo().appName.compareTo(rhs.mergePcgInfo().appName);
						break;
					case 1:
						cmp = Long.valueOf(lhs.txBytes).compareTo(rhs.txBytes) * -1;
						break;
					default:
						cmp = Long.valueOf(lhs.rxBytes).compareTo(rhs.rxBytes) * -1;
						break;
				}
				return cmp;
			}
		});
		return traffics;
	}

	private static void loadOrderType(final Context context) {

		orderType = getPreferences(context).getInt("order_type", 0);
	}

	private static void saveOrderType(final Context context, final int type) {

		AppSorter.orderType = type;
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt("order_type", AppSorter.orderType);
		editor.apply();
	}

	private static SharedPreferences getPreferences(final Context context) {

		return context.getSharedPreferences("apps_sorter_prefs", Context.MODE_PRIVATE);
	}

	public static void showSortDialog(final Context context) {

		new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(R.string.dlg_sort_title)
				.items(R.array.order_types)
				.itemsCallbackSingleChoice(getOrderType(context), new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						// Compares with the cached field, which getOrderType has already loaded
						// when the dialog was built. Choosing the current order does nothing, and
						// returning true accepts the selection.
						if (which != orderType) {
							saveOrderType(context, which);
							EventBus.getDefault().post(new Events.DataCleared());
						}
						return true;
					}
				})
				.positiveText(R.string.dlg_ok)
				.negativeText(R.string.dlg_cancel)
				.show();
	}
}

/*
 * Drives MainActivity from its launcher intent: the tabs and first-launch dialogs, each navigation
 * drawer item, back handling with the rating dialog and the double-press exit, state kept across
 * recreation, ad and interstitial bookkeeping in AppPrefs, and the one-time hint on the apps tab.
 * Dialogs and toasts are read back from ShadowDialog and ShadowToast, and started activities from
 * the activity's shadow. settle and choose step the drawer animation by hand, because the drawer
 * only moves when computeScroll runs and the looper's clock advances.
 */
package net.obbedex.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.view.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launchShowsBothTabsAndSchedulesTheAlarmOnce() {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals("Overview", tabs.getTabAt(0).getText());
        assertEquals("Apps", tabs.getTabAt(1).getText());
        // The first dialog shown is the loading one, hidden once loading ends; the latest is the
        // alarm dialog of the first launch.
        assertFalse("loading dialog", ShadowDialog.getShownDialogs().get(0).isShowing());
        MaterialDialog alarmDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dlg_alarm_title), alarmDialog.getTitleView().getText());
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm());

        // Finishing the first activity before relaunching keeps two activities from sharing the
        // run.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        launch();
        // After a relaunch only the loading dialog is shown, so the alarm dialog appears once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms, just under a second; each pass moves the drawer one step of its
        // settle animation and then advances the clock one frame.
        for (int k = 0; k < 60; k++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    /** Opens the drawer, picks the item and tells whether the drawer is still open. */
    private static boolean choose(MainActivity activity, int item) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_view);
        drawer.openDrawer(navigation);
        settle(drawer);
        // Choosing from a closed drawer would not test whether the item closes it.
        assertTrue(drawer.isDrawerOpen(navigation));
        // Fires the NavigationView's item listener as a tap would.
        navigation.getMenu().performIdentifierAction(item, 0);
        settle(drawer);
        // True means the item left the drawer open.
        return drawer.isDrawerOpen(navigation);
    }

    private static String title(Dialog dialog) {
        // Throws ClassCastException for any dialog that is not a MaterialDialog.
        return ((MaterialDialog) dialog).getTitleView().getText().toString();
    }

    /**
     * Depth-first; a TextView with exactly this text answers with isShown, and a hidden match only
     * ends that branch, so the search goes on with later siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                if (shows(((ViewGroup) view).getChildAt(k), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int selectedTab(MainActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition();
    }

    @Test
    public void drawerItemsThatStayInTheAppCloseTheDrawer() {
        MainActivity activity = launch();
        assertFalse(choose(activity, R.id.action_apps_sort));
        assertEquals(activity.getString(R.string.dlg_sort_title), title(ShadowDialog.getLatestDialog()));
        assertFalse(choose(activity, R.id.action_ads));
        // The interstitial is not loaded under test, so the ads item shows a toast.
        assertEquals(activity.getString(R.string.ad_interstitial_not_loaded), ShadowToast.getTextOfLatestToast());
        assertFalse(choose(activity, R.id.action_about));
        assertEquals(activity.getString(R.string.app_full_name_dlg), title(ShadowDialog.getLatestDialog()));
        assertFalse(choose(activity, R.id.action_license));
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        // The licence dialog puts a WebView as the first child of its custom view.
        WebView notices = (WebView) ((ViewGroup) licences.findViewById(android.R.id.custom)).getChildAt(0);
        // Reads the HTML the WebView was given instead of rendering it.
        String html = shadowOf(notices).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Butter Knife") && html.contains("LicensesDialog"));

        // The toolbar's own menu item, picked through onOptionsItemSelected.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.app_bar)).getMenu()
                .findItem(R.id.action_recommended_apps));
        // The two toasts include the one from the ads item.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void drawerItemsThatLeaveTheAppKeepTheDrawerOpen() {
        MainActivity activity = launch();
        assertTrue(choose(activity, R.id.action_feedback));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback goes through a chooser that wraps a mail intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The first address is the app_email string.
        assertEquals(activity.getString(R.string.app_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(choose(activity, R.id.action_rating));
        // Rating first tries the store's market URI.
        assertEquals("market://details?id=net.obbedex.datausage",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(choose(activity, R.id.action_policy));
        assertEquals("https://privacy.example/data-usage-policy",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingFallsBackToTheWebPageAndNothingToStartShowsAToast() {
        MainActivity activity = launch();
        // startActivity now throws when nothing resolves the intent, so only intents with a
        // registered handler start.
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=net.obbedex.datausage";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web address has a handler; the market URI fails and rating falls back to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        choose(activity, R.id.action_rating);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // The fallback shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        choose(activity, R.id.action_feedback);
        // The chooser has no handler now, so nothing starts and the error toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_start_activity_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerLeavesAppsAndAsksForARatingThatCloses() {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        selectTab(activity, 1);
        // On the apps tab, back returns to the overview without finishing.
        activity.onBackPressed();
        assertEquals(0, selectedTab(activity));
        assertFalse(activity.isFinishing());

        // On the overview, back asks for a rating; the negative button then finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dlg_rating_title), title(ShadowDialog.getLatestDialog()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        activity = launch();
        // The dialog comes again on the next launch after a refusal.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel posts its cancel message, so the looper must run before the activity
        // finishes.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterAnAcceptedRatingExitsOnASecondPressWithin2500ms() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting stores that the rating was given and opens the store page.
        assertFalse(AppPrefs.shouldShowRateDialog(activity));
        assertEquals("market://details?id=net.obbedex.datausage",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        // After an accepted rating, back shows the press-again toast instead of the dialog.
        assertEquals(activity.getString(R.string.toast_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Real time must pass; idle would move only the looper's clock. 2600 ms is past the 2500
        // ms window.
        Thread.sleep(2600);
        activity.onBackPressed();
        // Outside the window the press counts as a first press again and shows a second toast.
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        // A press right after the toast exits.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsTheLoadedTrafficAndTheTab() {
        // Counters of 0 at launch leave 20001 without a baseline, so all 4096 bytes set next count
        // as live.
        install("com.example.a", "A", 20001, 0, 0);
        MainActivity activity = launch();
        counters(20001, 4096, 0);
        selectTab(activity, 1);
        // Installed after loading; if recreation loaded again, B's 2048 bytes would give a second
        // row.
        install("com.example.b", "B", 20002, 2048, 0);
        controller.recreate();
        // Lets the recreated activity's delayed work run.
        idle(2000);
        activity = controller.get();
        assertEquals(1, selectedTab(activity));
        List<AppTraffic> traffic = activity.getAppsRepository().getTrafficBetween(Calendar.getInstance(), Calendar.getInstance());
        // One row shows the recreated activity kept the traffic loaded before.
        assertEquals(1, traffic.size());
        assertEquals(20001, traffic.get(0).uid);
        assertNotNull(traffic.get(0).icon);
        // 4096 bytes are formatted as 4.00KB.
        assertTrue(shows(activity.getWindow().getDecorView(), "4.00KB"));
    }

    @Test
    public void adsStayHiddenAndTheInterstitialIsAskedForOnlyWhenLoaded() {
        MainActivity activity = launch();
        // The ad view stays hidden under test.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        Calendar today = Calendar.getInstance();
        for (int k = 0; k < 3; k++) {
            // Range changes must not count towards an interstitial: no toast and nothing written
            // to the prefs file.
            activity.onRangeSet(0, today, today);
        }
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(activity.getSharedPreferences("data_usage_prefs", 0).getAll().isEmpty());

        boolean[] due = new boolean[5];
        for (int k = 0; k < due.length; k++) {
            due[k] = AppPrefs.advanceInterstitialIndex(activity);
        }
        // The index says an interstitial is due on the second and fifth calls.
        assertTrue(Arrays.equals(new boolean[]{false, true, false, false, true}, due));
    }

    @Test
    public void theFirstVisitToAppsShowsTheDetailHintOnce() {
        MainActivity activity = launch();
        String hint = activity.getString(R.string.snack_app_detail_info);
        selectTab(activity, 1);
        // The hint is shown on the first visit to the apps tab.
        assertTrue(shows(activity.getWindow().getDecorView(), hint));
        // Five seconds lets the hint go before the next visit.
        idle(5000);
        selectTab(activity, 0);
        selectTab(activity, 1);
        // A later visit does not show it again.
        assertFalse(shows(activity.getWindow().getDecorView(), hint));
    }
}

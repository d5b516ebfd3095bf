/*
 * Hosts the main tabbed screen: a navigation drawer, a pager of tabs, and a repeating refresh that
 * posts events on the default EventBus. onCreate shows a loading dialog and creates a
 * TrafficRepository, reusing parcelled traffic from saved state when it is present. Once the
 * repository calls onLoaded, the tracker, pager, logging alarm and refresh loop are set up.
 * refreshRunnable reposts itself every 5000 ms through handler; scheduleRefresh cancels any
 * pending run before posting a new one. Date range changes are re-posted as events, and back
 * presses go first to closing the drawer, then to the first tab, then to a double-press exit.
 */
package net.obbedex.datausage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import net.obbedex.datausage.adapters.MainPagerAdapter;
import net.obbedex.datausage.model.AlarmScheduler;
import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.model.TrafficTracker;
import net.obbedex.datausage.period.DateRangePicker;
import net.obbedex.datausage.view.AdHelper;
import net.obbedex.datausage.view.AppActions;
import net.obbedex.datausage.view.AppPrefs;
import net.obbedex.datausage.view.AppSorter;
import net.obbedex.datausage.view.DateUtils;
import net.obbedex.datausage.view.Events;

public class MainActivity extends AppCompatActivity 
  implements DateRangePicker.RangeListener, TrafficRepository.OnLoadedListener {

    @Bind(R.id.tab_layout)      TabLayout mTabLayout;
    @Bind(R.id.drawer_layout)   DrawerLayout mDrawerLayout;
    @Bind(R.id.navigation_view) NavigationView mNavView;
    @Bind(R.id.pager)           ViewPager mViewPager;

    /**
     * Kept so dismissLoadingDialog can close it; it is cleared to null once it has been dismissed.
     */
    private MaterialDialog loadingDialog;
    private EventBus eventBus;
    private AdHelper adManager;
    private TrafficRepository appsRepository;

    /**
     * Time of the last back press that showed the exit toast. The initial 0 makes the first press
     * fall outside the 2500 ms window.
     */
    private long lastBackPressTime = 0;
    /**
     * onDestroy sets handler to null, which stops refreshRunnable from reposting and turns
     * scheduleRefresh into a no-op.
     */
    private Handler handler = new Handler();
    /**
     * Makes sure the detail hint snackbar appears at most once per activity instance.
     */
    private boolean snackShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // event bus
        eventBus = EventBus.getDefault();

        // toolbar
        setupToolbarAndDrawer();

        // show loading dialog
        showLoadingDialog();

        // repository
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_provider_apps")) {
            ArrayList<AppTraffic> savedTraffic
              = savedInstanceState.getParcelableArrayList("saved_provider_apps");
            appsRepository = new TrafficRepository(this, savedTraffic, this);
        } else {
            appsRepository = new TrafficRepository(this, this);
        }

        // ads manager
        adManager = new AdHelper(this);
    }

    @Override
    public void onLoaded() {
        // init tracker
        TrafficTracker.initIfFirstRun(this, appsRepository);

        // init pager and tabs
        setupViewPager();

        // dismiss loading dialog
        dismissLoadingDialog();

        // schedule log alarm
        if (AlarmScheduler.scheduleTrafficLogging(this)) {
            showAlarmDialog();
        }

        // refresh data every 5 seconds
        scheduleRefresh(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_recommended_apps) {
            adManager.showInterstitial(this, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAlarmDialog() {
        new MaterialDialog.Builder(this)
          .theme(Theme.LIGHT)
          .title(R.string.dlg_alarm_title)
          .content(R.string.dlg_alarm_info)
          .positiveText(R.string.dlg_ok)
          .show();
    }

    public void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(this)
          .theme(Theme.LIGHT)
          .title(R.string.dlg_loading_title)
          .content(R.string.dlg_loading_text)
          .progress(true, 0)
          .build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The dialog is dismissed only if it is still showing. Any exception from dismiss is
        // printed and swallowed, and the field is then cleared so a second call does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }


    public TrafficRepository getAppsRepository() {
        return appsRepository;
    }

    private void setupViewPager() {
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
        mTabLayout.setupWithViewPager(mViewPager);
        // Each page change restarts the refresh with the short 1500 ms delay. Selecting page 1 for
        // the first time also shows the detail hint.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* NOP */ }

            @Override
            public void onPageSelected(int position) {
                // refresh shortly after the page change
                scheduleRefresh(false);

                // show app details info
                if (!snackShown && position == 1) {
                    snackShown = true;
                    Snackbar.make(mViewPager, R.string.snack_app_detail_info, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { /* NOP */ }
        });
    }

    private void setupToolbarAndDrawer() {
        Toolbar toolbar = DateUtils.setupToolbar(this, R.id.app_bar, false, null);

        // drawer header
        mNavView.inflateHeaderView(R.layout.drawer_header);
        mNavView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes only when the handler returns true. Feedback, rating and
                // privacy policy return false, so the drawer stays open for them.
                if (onDrawerItemSelected(menuItem.getItemId())) {
                    mDrawerLayout.closeDrawers();
                }
                return true;
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
          R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();
    }

    private boolean onDrawerItemSelected(int itemId) {
        switch (itemId) {
            case R.id.action_apps_sort:
                AppSorter.showSortDialog(this);
                return true;
            case R.id.action_feedback:
                AppActions.sendFeedback(this);
                return false;
            case R.id.action_rating:
                AppActions.rateApp(this);
                return false;
            case R.id.action_ads:
                adManager.showInterstitial(this, true);
                return true;
            case R.id.action_license:
                AppActions.showLicenses(this);
                return true;
            case R.id.action_about:
                AppActions.showAboutDialog(this);
                return true;
            case R.id.action_policy:
                AppActions.openPrivacyPolicy(this);
                return false;
        }
        // Ids not listed in the switch also count as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back presses follow this order: close the open drawer, otherwise jump to the first tab,
        // otherwise use the double-press exit.
        if (mDrawerLayout.isDrawerVisible(mNavView)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (mTabLayout.getSelectedTabPosition() != 0) {
                selectTab(0);
            } else {
                handleBackPress();
            }
        }
    }

    private void handleBackPress() {
        final long backPressTimeNow = System.currentTimeMillis();
        // A second press within 2500 ms of the one that showed the toast exits. For example,
        // presses 2000 ms apart exit, while presses 3000 ms apart show the toast again and reset
        // the timestamp. When the rating dialog is shown instead, the timestamp is left unchanged.
        if (backPressTimeNow - lastBackPressTime <= 2500) {
            super.onBackPressed();
        } else {
            boolean shouldRate = AppPrefs.shouldShowRateDialog(this);
            if (shouldRate) {
                showRatingDialog();
            } else {
                Toast.makeText(this, R.string.toast_back_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = backPressTimeNow;
            }
        }
    }

    private void showRatingDialog() {
        new MaterialDialog.Builder(this)
          .theme(Theme.LIGHT)
          .iconRes(R.drawable.ic_star_48dp)
          .title(R.string.dlg_rating_title)
          .content(R.string.dlg_rating_text)
          .positiveText(R.string.dlg_ration_btn_pos)
          .negativeText(R.string.dlg_ration_btn_neg)
          .callback(new MaterialDialog.ButtonCallback() {
              // The positive button turns off future rating prompts and opens the rating action.
              // The negative button and cancelling both finish the activity.
              @Override
              public void onPositive(MaterialDialog dialog) {
                  AppPrefs.disableRateDialog(MainActivity.this);
                  AppActions.rateApp(MainActivity.this);
              }

              @Override
              public void onNegative(MaterialDialog dialog) {
                  finish();
              }
          })
          .cancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                  finish();
              }
          }).show();
    }

    private void selectTab(int position) {
        // The tab count check matters because tabs exist only after onLoaded has set up the pager.
        if (mTabLayout != null && mTabLayout.getTabCount() > position) {
            TabLayout.Tab tab = mTabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }


    @Override
    public void onRangeSet(int periodType, Calendar calFrom, Calendar calTo) {
        // Fragments learn of the new range through the event. Refreshing keeps running, restarted
        // with the 5000 ms delay, only while the range includes now; otherwise it is stopped.
        eventBus.post(new Events.DateRangeChanged(periodType, calFrom, calTo));
        if (TrafficRepository.isRangeIncludingNow(calFrom, calTo)) {
            scheduleRefresh(true);
        } else {
            stopRefresh();
        }

        // An interstitial is shown only when one is ready and advanceInterstitialIndex returns
        // true.
        if (adManager.isInterstitialReady(this)) {
            if (AppPrefs.advanceInterstitialIndex(this)) {
                adManager.showInterstitial(this, false);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Traffic is saved only once it has loaded; before that, a recreated activity starts a
        // fresh load.
        if (appsRepository.isLoaded()) {
            outState.putParcelableArrayList("saved_provider_apps",
              appsRepository.getAppTraffic());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the refresh after 1500 ms each time the screen resumes; onStop cancels it
        // again.
        scheduleRefresh(false);
    }

    @Override
    protected void onStop() {
        // Closes the loading dialog and halts the refresh loop while the screen is not visible.
        dismissLoadingDialog();
        stopRefresh();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // stopRefresh dereferences handler without a check, so it must not run after this line.
        handler = null;
        super.onDestroy();
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTabLayout != null) {
                // The first tab receives DataRefresh and every other position receives
                // DataChanged. Before tabs exist, TabLayout reports position -1, so DataChanged is
                // posted.
                boolean first = mTabLayout.getSelectedTabPosition() == 0;
                eventBus.post(first ? new Events.DataRefresh() : new Events.DataChanged());
            }
            if (handler != null) {
                handler.postDelayed(this, 5000);
            }
        }
    };

    private void scheduleRefresh(boolean longDelay) {
        if (handler != null) {
            // Removing any pending run first keeps the loop to a single chain. The first run comes
            // after 5000 ms or 1500 ms, and later runs come every 5000 ms.
            stopRefresh();

            if (longDelay) {
                handler.postDelayed(refreshRunnable, 5000);
            } else {
                handler.postDelayed(refreshRunnable, 1500);
            }
        }
    }

    private void stopRefresh() {
       handler.removeCallbacks(refreshRunnable);
    }

}

/*
 * Builds MainActivity from the package's launch intent, runs AsyncTask work inline and drains the
 * main looper so loaded data reaches the views. It then prints the title, the tabs, the view tree
 * of each fragment the activity's manager holds, and the view tree of each dialog still showing.
 * It asserts nothing, so it fails only when something throws.
 */
package net.obbedex.datausage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric launches the app as Android's launcher does, lets the loading finish
 * and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // AsyncTask bodies run on the calling thread, so work started during setup finishes there
        // instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.obbedex.datausage");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs what is queued on the paused main looper, such as results posted back from those
        // tasks, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // isSelected marks the tab that is current once loading has settled.
        for (int k = 0; k < tabs.getTabCount(); k++) {
            System.out.println("tab: " + tabs.getTabAt(k).getText() + (tabs.getTabAt(k).isSelected() ? " (selected)" : ""));
        }
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("-- " + page.getClass().getSimpleName());
            print(page.getView());
        }
        // The shadow also lists dialogs that were shown and later dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Depth-first walk: a hidden or gone view skips its whole subtree, and a TextView (buttons
     * included) ends the descent even when its text is empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Ids from the app's own resource package have 0x7f as top byte, so their entry names
            // resolve: 0x7f0a0042 >>> 24 is 0x7f, while View.NO_ID (-1) gives 0xff and prints no
            // name.
            boolean ours = (view.getId() >>> 24) == 0x7f;
            // Newlines become spaces so each text stays on one output line.
            System.out.println("  " + (ours ? view.getResources().getResourceEntryName(view.getId()) + ": " : "")
                    + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                print(((ViewGroup) view).getChildAt(k));
            }
        }
    }
}

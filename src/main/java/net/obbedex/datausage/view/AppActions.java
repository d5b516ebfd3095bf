/*
 * Static helpers for app actions: an about dialog, a feedback email chooser, rating in the store,
 * a privacy policy page and a licenses dialog. Each activity launch runs inside a try block, and
 * the shared toast reports a launch that throws instead of letting the exception reach the caller.
 */
package net.obbedex.datausage.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import net.obbedex.datausage.R;

public class AppActions {

    public static void showAboutDialog(Context context) {
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.app_full_name_dlg)
                .content(R.string.dlg_about_text)
                .positiveText(R.string.dlg_ok)
                .contentGravity(GravityEnum.CENTER)
                .iconRes(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * The message/rfc822 type steers the chooser toward email apps, and the subject is the app
     * name followed by " feedback".
     */
    public static void sendFeedback(Context c) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(R.string.app_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.app_name) + " feedback");
        try {
            c.startActivity(Intent.createChooser(i, c.getString(R.string.send_email)));
        } catch (Exception e) {
            showError(c);
        }
    }

    /**
     * Tries the store app's market scheme first, then falls back to the web page for the same
     * package id, and shows the error toast only when both launches throw.
     */
    public static void rateApp(Context c) {
        String pName = c.getPackageName();
        boolean shown = openUrl(c, "market://details?id=" + pName, false);
        if (!shown) shown = openUrl(c, "http://play.google.com/store/apps/details?id=" + pName, false);
        if (!shown) showError(c);
    }

    /**
     * Returns true once startActivity returns, and false if building or starting the intent
     * throws. The new-task flag matters when c is not an Activity; every caller here passes false.
     */
    private static boolean openUrl(Context c, String url, boolean newTask) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (newTask) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The one error report used by every launch in this class that can fail.
     */
    private static void showError(Context c) {
        Toast.makeText(c, c.getString(R.string.toast_start_activity_error), Toast.LENGTH_SHORT).show();
    }

    public static void openPrivacyPolicy(Context c) {
        if (!openUrl(c, "https://privacy.example/data-usage-policy", false))
            showError(c);
    }

    /**
     * Builds a fresh notice list on each call and shows it in the licenses dialog.
     */
    public static void showLicenses(Context c){
        new LicensesDialog.Builder(c)
                .setNotices(buildNotices())
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }

    private static Notices buildNotices(){
        Notices n = new Notices();
        n.addNotice(new Notice("Butter Knife", "http://amorgan.example/butterknife/", "Copyright 2013 Alex Morgan", new ApacheSoftwareLicense20()));
        n.addNotice(new Notice("MaterialDateTimePicker", "https://github.com/jreyes-dev/MaterialDateTimePicker", "Copyright (c) 2015 Jamie Reyes", new ApacheSoftwareLicense20()));
        n.addNotice(new Notice("DBFlow", "https://github.com/Raizlabs/DBFlow", "Copyright (c) 2014 Raizlabs", new MITLicense()));
        n.addNotice(new Notice("material-dialogs", "https://github.com/cbaker-dev/material-dialogs", "Copyright (c) 2014-2016 Chris Baker", new MITLicense()));
        n.addNotice(new Notice("EventBus", "https://github.com/greenrobot/EventBus", "Copyright (C) 2012 Taylor Reed", new ApacheSoftwareLicense20()));
        n.addNotice(new Notice("MPAndroidChart", "https://github.com/rlee-dev/MPAndroidChart", "Copyright 2015 Robin Lee", new ApacheSoftwareLicense20()));
        return n;
    }
}

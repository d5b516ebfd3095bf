package net.obbedex.datausage.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.Calendar;

/**
 * Day keys for the stored traffic rows, and the toolbar and colour helpers the screens share.
 */
public class DateUtils {

    /**
     * Sets the toolbar with the given id as the activity's action bar; the subtitle is optional.
     */
    public static Toolbar setupToolbar(AppCompatActivity activity, int toolbarId, boolean homeAsUp,
                                       Integer subtitleRes) {
        // setSupportActionBar makes getSupportActionBar non-null below, so it must stay first.
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (subtitleRes != null) {
            actionBar.setSubtitle(subtitleRes);
        }
        return toolbar;
    }

    /**
     * Equal for two times on the same calendar day, different otherwise.
     */
    public static int getDayIndex(Calendar cal) {
        // Example: day 45 of year 2024 gives 2024045. Keys sort by date, but differences across a
        // new year are not day counts.
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Millis at the start of the given day; day rows are stored under this key.
     */
    public static long toDayMillis(Calendar cal) {
        // Works on a clone, so the caller's calendar keeps its time of day.
        Calendar day = (Calendar) cal.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight in the calendar's own zone, so the same instant gets another key under another
        // default zone.
        return day.getTimeInMillis();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

/*
 * Keeps one repeating wall-clock alarm that broadcasts to TrafficLoggerReceiver every three hours,
 * firing five seconds before each three-hour mark counted from midnight. scheduleTrafficLogging
 * checks for an existing matching PendingIntent, so repeated calls never stack alarms.
 */
package net.obbedex.datausage.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import net.obbedex.datausage.receivers.TrafficLoggerReceiver;

public class AlarmScheduler {

    public static boolean scheduleTrafficLogging(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TrafficLoggerReceiver.class);
        // FLAG_NO_CREATE gives null when no PendingIntent for this intent and request code 0
        // exists, so a non-null result means the alarm is already set and is left untouched.
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingUpdate != null) {
            return false;
        } else {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmMgr.setRepeating(AlarmManager.RTC, nextAlignedTime(), getIntervalMillis(), pendingIntent);
            return true;
        }
    }

    private static long nextAlignedTime() {
        long interval = getIntervalMillis();
        long nextTime = alignedBaseTime() + interval;
        long now = Calendar.getInstance().getTimeInMillis();
        // At 10:20 the steps are 02:59:55, 05:59:55 and 08:59:55, ending at 11:59:55, the first
        // time not before now.
        while (nextTime < now) {
            nextTime += interval;
        }
        return nextTime;
    }

    // Start of the current day, five seconds early
    private static long alignedBaseTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        // At 09:xx, HOUR 9 minus HOUR_OF_DAY 9 is 0. At 15:xx, HOUR 3 minus 15 is -12, which the
        // lenient Calendar combines with PM to reach hour 0.
        c.set(Calendar.HOUR, c.get(Calendar.HOUR) - c.get(Calendar.HOUR_OF_DAY));
        c.add(Calendar.SECOND, -5);
        return c.getTimeInMillis();
    }

    private static long getIntervalMillis() {
        // 10,800,000 ms; the product fits in an int before it widens to long.
        return 1000 * 60 * 60 * 3;
    }
}

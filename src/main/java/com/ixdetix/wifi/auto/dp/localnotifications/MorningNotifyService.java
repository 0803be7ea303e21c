/*
 * Short-lived service that keeps a daily reminder going by setting a one-shot alarm again on every
 * start. A start with ACTION_NOTIFY, which is how its own alarm brings it back, posts the
 * notification first. Every start then schedules the next occurrence and stops. Subclasses
 * override hour, requestCode and message to run a second, independent reminder, and requestCode
 * keeps their alarms, content intents and notifications apart.
 */
package com.ixdetix.wifi.auto.dp.localnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixdetix.wifi.auto.dp.R;
import com.ixdetix.wifi.auto.dp.StartActivity;

import java.util.Calendar;

/**
 * Daily reminder: each start sets the alarm for the next reminder time, and a start by that alarm
 * first posts the reminder, which opens StartActivity.
 */
public class MorningNotifyService extends Service {

    public static final String ACTION_NOTIFY = "com.ixdetix.wifi.auto.dp.action.NOTIFY";
    static final String CHANNEL_ID = "reminders";

    /**
     * Hour of day, 0 to 23, in the device's default time zone.
     */
    int hour() {
        return 9;
    }

    /**
     * Also used as the notification id, so a new reminder replaces the previous one from the same
     * service.
     */
    int requestCode() {
        return 9009;
    }

    String message() {
        return "Good morning! Your Wi-Fi rules are ready for the day.";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null on a restart. In that case no reminder is posted and only the
        // alarm is set.
        if (intent != null && ACTION_NOTIFY.equals(intent.getAction())) {
            postReminder();
        }
        setNextAlarm();
        // Stopping by startId leaves the service running if a newer start arrived in the meantime.
        stopSelf(startId);
        // Not sticky: a killed service is not restarted by the system, because the pending alarm
        // will start it again.
        return START_NOT_STICKY;
    }

    private void setNextAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 10:30 with hour 9, today's 09:00 has passed, so the alarm moves to 09:00
        // tomorrow; at 08:59 it stays today. Exactly 09:00:00.000 also counts as passed, so the
        // start that an alarm causes does not schedule itself again for the same instant.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        Intent intent = new Intent(this, getClass()).setAction(ACTION_NOTIFY);
        // getClass() gives the subclass, so the evening alarm restarts the evening service. The
        // same request code and intent make this PendingIntent match the earlier one, so set()
        // replaces the old alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private void postReminder() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8. Creating an existing channel again is allowed,
            // so this runs on every reminder.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, StartActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode(), open, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(requestCode(), notification);
    }
}

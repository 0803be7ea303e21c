/*
 * Switches Wi-Fi each time this activity is launched, alternating on a stored "on"/"off" flag in
 * Preferences, then posts a persistent notification whose tap launches the activity again for the
 * next switch. Turning on stores a start time. Turning off stores an end time and writes one
 * DBHelper row from the saved Wi-Fi name, start time, IP, DNS and strength plus that end time. On
 * Android 10 and above the code opens the internet connectivity panel instead of setting Wi-Fi
 * itself. Both switch methods call finish(), but onCreate carries on and still posts the
 * notification.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WifiHandlerActivity extends AppCompatActivity {
    Preferences preferences;

    WifiManager wifiManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is taken from the application context, so it is not tied to this activity's
        // lifetime.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        preferences = new Preferences(this);

        // A stored "on" means the last launch turned Wi-Fi on, so this one turns it off. The
        // notification button then offers the next tap.
        if (preferences.getwifi_unable().equals("on")) {
            wifiturnoff();
            // buttonLabel is set here because createNotification reads it to label the
            // notification button.
            buttonLabel = "Turn On Wifi";
        } else {
            wifiturnon();
            buttonLabel = "Turn Off Wifi";
        }

        createNotification("");
    }

    public String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        // HH:mm:ss is a 24-hour time of day with no date, such as 14:05:09, so stored start and
        // end times carry no day.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        return timeFormat.format(c.getTime());
    }

    public void wifiturnon() {
        // The flag is written first and whatever the outcome, so the next launch always takes the
        // other branch, even if nothing is changed in the panel.
        preferences.setwifi_unable("on");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Apps can't toggle Wi-Fi here; open the connectivity panel instead
            startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY),100);
        } else {
            // setWifiEnabled is called only when Wi-Fi is not already on.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }

        String currentTime = getCurrentTime();
        // The start time is kept in preferences so that a later wifiturnoff can put it in the same
        // row as the end time.
        preferences.setWifi_st(currentTime);
        // finish() only asks for the activity to close; control returns to onCreate, which still
        // builds the notification.
        finish();
    }

    public void wifiturnoff() {
        preferences.setwifi_unable("off");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Apps can't toggle Wi-Fi here; open the connectivity panel instead
            startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY),100);
        } else{
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }
        String currentTime = getCurrentTime();

        preferences.setWifi_et(currentTime);


        // The name, IP, DNS and strength are read from preferences as they stand; this class never
        // writes them.
        String name = preferences.getWifi_Name();
        String st = preferences.getWifi_st();
        String ip = preferences.getWifi_ip();
        String dns = preferences.getWifi_dns();
        String strength = preferences.getWifi_strength();

        DBHelper db = new DBHelper(this);
        db.addDataItem(name,st,currentTime,ip,dns,strength);

        finish();
    }

    private RemoteViews mRemoteViews;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notifManager;
    Notification notification;
    String buttonLabel ="";
    public static int NOTIF_ID = 41542154;
    public void createNotification(String task_status) {
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_small);
        mRemoteViews.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher);
        mRemoteViews.setTextViewText(R.id.notif_title, getResources().getString(R.string.app_name));
        mRemoteViews.setTextViewText(R.id.notif_content, getResources().getString(R.string.content_text));
        mRemoteViews.setTextViewText(R.id.total_notify, "0");
        mRemoteViews.setTextViewText(R.id.clean_now_btn, "Start Wifi");
        // This call overwrites the "Start Wifi" text set just above, so the button shows
        // buttonLabel, which must be set before this method runs.
        mRemoteViews.setTextViewText(R.id.clean_now_btn, buttonLabel);

        String notificationCategory = getString(R.string.app_name);
        String channel_name = getString(R.string.app_name);
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The channel is created only once, on Android 8 and above; the app name serves as both
        // its id and its display name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifManager.getNotificationChannel(channel_name) == null) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channel_name, notificationCategory, importance);
            notificationChannel.setDescription("We are continue ");
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(getColor(R.color.colorPrimaryDark));
            notificationChannel.setVibrationPattern(new long[]{100, 200});
            notifManager.createNotificationChannel(notificationChannel);
        }

        // The current time in milliseconds is truncated to an int to use as the PendingIntent
        // request code, so the code changes on each call.
        int requestID = (int) Calendar.getInstance().getTimeInMillis();
        // Tapping the notification starts this activity again, which switches Wi-Fi the other way.
        Intent notificationIntent = new Intent(this, WifiHandlerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(this, channel_name)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationCategory)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                .setContent(mRemoteViews)
                .setAutoCancel(false)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notification = mBuilder.build();
        // Assigning the flags marks the notification as ongoing and not clearable, so the user
        // cannot swipe it away; the fixed NOTIF_ID makes each notify replace the earlier
        // notification instead of adding another.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notifManager.notify(NOTIF_ID, notification);
    }
}

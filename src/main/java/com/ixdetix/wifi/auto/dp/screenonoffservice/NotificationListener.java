/*
 * Runs as a NotificationListenerService to host Wi‑Fi automation; its notification callbacks do
 * nothing beyond the base class. onCreate always registers a LockScreenReceiver for screen on/off
 * and boot broadcasts. When the service switch is on, it also registers a battery receiver if the
 * low-battery rule is set, and starts a thread that polls usage stats every 500 ms if an
 * app-launch rule is set. Whenever the most recently used package changes, the poller asks
 * DBHelper whether that app should turn Wi‑Fi off or on. onDestroy reverses the registrations,
 * interrupts the thread and asks for the service to be started again.
 */
package com.ixdetix.wifi.auto.dp.screenonoffservice;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.ixdetix.wifi.auto.dp.DBHelper;
import com.ixdetix.wifi.auto.dp.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NotificationListener extends NotificationListenerService {

    /**
     * This thread is created only when the service switch is on, and started only when an
     * app-launch rule is enabled. That is why onDestroy checks it for null.
     */
    AppStartWatchThread mAppStartWatchThread;
    private UsageStatsManager mUsageStatsManager;
    BroadcastReceiver receiver;
    WifiManager wifiManager;
    Preferences preferences;
    DBHelper db;
    /** The most recent app at the last check, so each app launch is acted on once. */
    String lastApp;
    /**
     * Set only when mBatInfoReceiver was registered, so that onDestroy unregisters only that case.
     */
    boolean batteryWatched;
    /**
     * Starts at MAX_VALUE so that a first reading already at or below the threshold counts as a
     * crossing. For example, with a threshold of 20 and a first level of 15: 15 <= 20 and
     * MAX_VALUE > 20, so Wi‑Fi is turned off.
     */
    int lastBatteryLevel = Integer.MAX_VALUE;
    @Override
    public void onCreate() {
        super.onCreate();

        mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        preferences=new Preferences(this);
        //  ON OFF  background
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // This receiver is registered whatever the service switch says; LockScreenReceiver checks
        // the switch again on each broadcast.
        receiver = new LockScreenReceiver();
        registerReceiver(receiver, filter);

        if (preferences.getserviceonoff()){
            // App launch
            mAppStartWatchThread = new AppStartWatchThread();
            Log.d("aaa", "new NotificationListener.AppStartWatchThread()");
            if (preferences.getoff_switch_battery_low().contains("true")){
                Log.d("aaa", "onCreate: ACTION_BATTERY_CHANGED");
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                batteryWatched = true;
            }
            // The thread runs if either the off rule or the on rule is enabled, and checkRecentApp
            // then checks each rule on its own.
            if (preferences.getoff_app_lunch() || preferences.geton_app_lunch()){
                Log.d("aaa", "onCreate: mAppStartWatchThread");
                mAppStartWatchThread.start();
            }
        }


    }

    private class AppStartWatchThread extends Thread {
        @Override
        public void run() {
            // If an interrupt arrives while checkRecentApp is running, the interrupt flag stays
            // set and the next sleep throws at once, so the loop still ends.
            super.run();
            // Polls every 500 ms until onDestroy interrupts it.
            while (true) {
                try {
                    Thread.sleep(500);
                    checkRecentApp();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
    /**
     * Called on the watch thread, not the main thread. It reads and writes lastApp and db, and may
     * call wifiturnon or wifiturnoff.
     */
    public void checkRecentApp() {

        // Window of 200000 ms, the 200 seconds up to now.
        long now = System.currentTimeMillis();
        // Looks at usage over the last 200 seconds. If the list is empty, the map stays empty and
        // the method returns below.
        final List<UsageStats> stats =
                mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 200000, now);

        // Sort the stats by the last time used
        final SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
        for (final UsageStats usageStats : stats) {
            // Entries are keyed by last-used time, so of two apps with the same timestamp the
            // later one wins.
            mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (mySortedMap.isEmpty()) {
            return;
        }
        // lastKey is the largest last-used time, which gives the package used most recently.
        final UsageStats recentStats = mySortedMap.get(mySortedMap.lastKey());

        String runningApp = recentStats.getPackageName();
        Log.e("pkg", "" + runningApp);
        // lastApp starts as null, so the first package seen always gets past this check.
        if (runningApp.equals(lastApp)) {
            return;
        }
        lastApp = runningApp;

        // A new DBHelper is created each time a different package comes up.
        db = new DBHelper(this);
        // Reached once each time another app becomes the most recent. Off is checked before on.
        if (preferences.getoff_app_lunch()) {

            // The same literal "on" is passed to both lookups. If the app matches both lists,
            // Wi‑Fi is turned off and then on again.
            if (db.CheckExist_OFF(runningApp, "on")) {
                wifiturnoff();

            }
        }
        if (preferences.geton_app_lunch()) {
            if (db.CheckExist(runningApp, "on")) {
                wifiturnon();
            }
        }

    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("Service_started", "Service again started....");
        // When the task is removed, the service asks to be started again.
        startService(new Intent(this, NotificationListener.class));
    }

    @Override
    public void onDestroy() {
        Log.d("rb", "onDestroy: service");
        // Pairs with the registerReceiver calls and the watch thread in onCreate. The service then
        // requests its own restart.
        unregisterReceiver(receiver);
        if (batteryWatched) {
            unregisterReceiver(mBatInfoReceiver);
        }
        if (mAppStartWatchThread != null) {
            mAppStartWatchThread.interrupt();
        }
        // The restart is requested after the cleanup above and before the base onDestroy runs.
        startService(new Intent(this, NotificationListener.class));
        super.onDestroy();
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Does the same work as LockScreenReceiver.wifiturnon, using this service as the context. The
     * start time it saves is what wifiturnoff later writes as the session start.
     */
    public void wifiturnon(){
        preferences.setwifi_unable("on");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(panelIntent);
        }
        else {

            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
        String currentTime = getCurrentTime();
        preferences.setWifi_st(currentTime);

    }
    public void wifiturnoff(){
        preferences.setwifi_unable("off");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(panelIntent);
        }
        else {
            // setWifiEnabled is called only when Wi‑Fi is currently on.
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }



        // Closes the session: it saves the end time and adds one DBHelper row built from the saved
        // start time and the connection details stored in Preferences.
        String currentTime = getCurrentTime();
        preferences.setWifi_et(currentTime);
        String con_name = preferences.getWifi_Name();
        String start_time = preferences.getWifi_st();
        String end_time = currentTime;
        String local_ip = preferences.getWifi_ip();
        String dns = preferences.getWifi_dns();
        String wifi_strength = preferences.getWifi_strength();
        DBHelper dbHelper= new DBHelper(this);
        dbHelper.addDataItem(con_name,start_time,end_time,local_ip,dns,wifi_strength);




    }
    /**
     * Local 24-hour time without a date, for example 09:30:00.
     */
    public String getCurrentTime(){
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(c.getTime());
    }

    //  Battery status

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (preferences.getoff_switch_battery_low().contains("true"))
            {
                // The rule's value is split on "_" and the second part is parsed as the threshold.
                // For example, "true_20" gives a threshold of 20.
                String[] parts = preferences.getoff_switch_battery_low().split("_");
                int threshold = Integer.parseInt(parts[1]);
                // Fires once when the level falls to or below the value, even if it skips it.
                if (level <= threshold && lastBatteryLevel > threshold){
                    wifiturnoff();
                }
                // The previous level is remembered only while the rule is enabled. If the rule is
                // switched off and on again, the last level recorded before that is used for the
                // next comparison.
                lastBatteryLevel = level;
            }
        }
    };


}

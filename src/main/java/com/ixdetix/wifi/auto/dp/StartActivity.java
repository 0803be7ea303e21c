/*
 * Activity that shows the live connection and traffic, switches Wi-Fi and an ongoing notification,
 * logs Wi-Fi sessions, and sells a one-time ad removal. onCreate starts two Handler loops that
 * each run once a second. One polls the connection type, SSID and DHCP details into fields and
 * Preferences. The other turns TrafficStats deltas into download and upload figures. The three
 * main buttons act only once this app is an enabled notification listener and location permission
 * is granted, while the FastSave flag REMOVE_ADS, written by the billing callbacks, decides ads,
 * reminder services and the exit screen.
 */
package com.ixdetix.wifi.auto.dp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixdetix.wifi.auto.dp.localnotifications.EveningNotifyService;
import com.ixdetix.wifi.auto.dp.localnotifications.MorningNotifyService;
import com.ixdetix.wifi.auto.dp.localnotifications.ReBootReceiver;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implementing PurchasesUpdatedListener makes this activity the BillingClient listener, so the
 * outcome of launchBillingFlow arrives in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements
        PurchasesUpdatedListener{

    TextView connectiontype;
    Animation push_animation;
    ImageView img_info,img_ad_free;

    private BillingClient mBillingClient;

    TextView txtdownload, uploadtxt;
    TextView spdtstdownlod, spdtstupload;
    /**
     * Set only in onDestroy; the connection loop checks it at the start of each tick and stops
     * rescheduling itself once it is true.
     */
    boolean mStopHandler = false;
    String conntype = "", ssid = "";
    /**
     * Replaced in onCreate before either loop starts; both loops post to this instance, and
     * onDestroy removes mRunnable from it.
     */
    private Handler mHandler = new Handler();
    /**
     * Last total received-byte counter seen by mRunnable; each tick shows the growth since the
     * previous tick, roughly the bytes moved in one second.
     */
    private double mStartRX = 0;
    private double mStartTX = 0;
    TextView download, upload;
    WifiManager wifiManager;
    ImageView switch_wifi, switch_notification;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews mRemoteViews;
    DBHelper db;
    /**
     * Session details logged to the database when Wi-Fi is switched off; getCurrentSsid overwrites
     * the IP, DNS and strength values on each poll while Wi-Fi is connected.
     */
    String wifi_name = "wifi name", start_time = "", end_time = "", ip_address = "00.00.00", dns_id = "00.00.00", strength = "";
    RelativeLayout start_btn, notification_btn;
    DhcpInfo dhcpInfo;
    Preferences preferences;
    /**
     * One id is shared by notify in createNotification and cancel in the notification toggle, so
     * there is at most one such notification, replaced on each create.
     */
    public static int NOTIF_ID = 41542154;
    Notification notification;
    private NotificationManager notifManager;
    /**
     * Holds the most recently created instance; onBackPressed passes it to
     * EUGeneralClass.ExitDialog.
     */
    public static Activity start_activity;

    /**
     * Traffic loop: each run reads the device-wide counters, shows the change since the last run,
     * stores the new readings as the next baseline and schedules itself again after 1000 ms.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {

            double bytes = TrafficStats.getTotalRxBytes();
            double rxBytes = TrafficStats.getTotalRxBytes();
            // Subtracting the previous reading turns the cumulative counter into the amount moved
            // since the last tick.
            rxBytes = rxBytes - mStartRX;
            download.setText(new DecimalFormat("##.##").format(rxBytes ));
            spdtstdownlod.setText(" bytes");
            // Divides by 1024 once per step while the value stays at or above 1024, overwriting
            // the text each time; for example 3,500,000 bytes becomes 3417.97 KB, then 3.34, shown
            // as "3.34" with " MBs". The "##.##" pattern keeps at most two decimals.
            if (rxBytes >= 1024) {
                double rxBytes_1 = rxBytes / 1024;
                download.setText(new DecimalFormat("##.##").format(rxBytes_1 ));
                spdtstdownlod.setText(" KBs");
                if (rxBytes_1 >= 1024) {
                    double rxBytes_2 = rxBytes_1 / 1024;
                    download.setText(new DecimalFormat("##.##").format(rxBytes_2 ));
                    spdtstdownlod.setText(" MBs");
                    if (rxBytes_2 >= 1024) {
                        double rxBytes_3 = rxBytes_2 / 1024;
                        download.setText(new DecimalFormat("##.##").format(rxBytes_3 ));
                        spdtstdownlod.setText(" GBs");
                    }
                }
            }
            // Stores the first counter reading of this tick as the baseline the next tick
            // subtracts.
            mStartRX = bytes;

            double txbytes = TrafficStats.getTotalTxBytes();
            double txBytes = TrafficStats.getTotalTxBytes();
            txBytes = txBytes - mStartTX;
            upload.setText(new DecimalFormat("##.##").format(txBytes ));
            spdtstupload.setText(" bytes");
            if (txBytes >= 1024) {
                double txbytes_1 = txBytes / 1024;
                upload.setText(new DecimalFormat("##.##").format(txbytes_1 ));
                spdtstupload.setText(" KBs");
                if (txbytes_1 >= 1024) {
                    double txbytes_2 = txbytes_1 / 1024;
                    upload.setText(new DecimalFormat("##.##").format(txbytes_2 ));
                    spdtstupload.setText(" MBs");
                    if (txbytes_2 >= 1024) {
                        double txbytes_3 = txbytes_2 / 1024;
                        upload.setText(new DecimalFormat("##.##").format(txbytes_3));
                        spdtstupload.setText(" GBs");


                    }
                }
            }
            mStartTX = txbytes;

            // Reschedules without a stop check; only removeCallbacks in onDestroy ends this loop.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Published before anything else so the exit dialog reference is ready for onBackPressed.
        start_activity = this;

        MyExitView.init(this);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // The Play Billing library refuses to build a client unless enablePendingPurchases is
        // called; setListener(this) routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // Both callbacks are empty, so neither the end of setup nor a disconnect is passed on to
        // the rest of the class.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        // Reads purchases cached by the billing client and sets REMOVE_ADS when the ad-removal
        // product is owned, ahead of the REMOVE_ADS check at the end of onCreate.
        queryPurchases();

        db = new DBHelper(this);
        connectiontype = findViewById(R.id.connectiontype);
        txtdownload = findViewById(R.id.txtdownload);
        uploadtxt = findViewById(R.id.uploadtxt);
        download = findViewById(R.id.download_data);
        upload = findViewById(R.id.upload_data);
        spdtstdownlod = findViewById(R.id.spdtstdownlod);
        spdtstupload = findViewById(R.id.spdtstupload);

        switch_notification = findViewById(R.id.switch_notification);

        // Created before either loop is posted, so both loops and onDestroy use this same
        // instance.
        mHandler = new Handler();
        //start repeating your task.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopHandler) {
                    // getNetworkType throws when no network is active. The catch clears conntype,
                    // so the screen shows no connectivity, and the loop keeps going.
                    try {
                        conntype = getNetworkType(StartActivity.this);
                        ssid = getCurrentSsid(StartActivity.this);
                    } catch (Exception ex) {
                        conntype = "";
                        Log.e("net", ex.toString());
                    }

                    // conntype is "" after a failed lookup, which falls through to the
                    // no-connectivity text below.
                    if (conntype != null) {
                        // getTypeName reports "WIFI" or "MOBILE" for those network kinds; any
                        // other active type, such as Ethernet, shows as no connectivity.
                        if (conntype.equals("WIFI")) {

                            connectiontype.setText(conntype + " : " + ssid);

                            wifi_name = ssid;

                            // Saved each second so other screens can read the current network name
                            // from Preferences.
                            preferences.setWifi_Name(ssid + "");
                        } else if (conntype.equals("MOBILE")) {

                            // On mobile data the carrier name goes into wifi_name, so a session
                            // logged later may carry it.
                            String carrier = CarrierName();

                            connectiontype.setText(conntype + " : " + carrier);

                            wifi_name = carrier;

                            preferences.setWifi_Name(carrier + "");
                        } else {

                            connectiontype.setText("No Internet Connectivity");
                        }


                    }
                    // Reschedules only inside the mStopHandler check, so the loop ends after
                    // onDestroy sets the flag.
                    mHandler.postDelayed(this, 1000);
                }
            }
        });


        //for download and upload speed
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        // TrafficStats returns UNSUPPORTED (-1) when the device keeps no counters; in that case
        // the traffic loop is never started and the figures stay unchanged.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Uh Oh!");
            alert.setMessage("Your device does not support traffic stat monitoring.");
            alert.show();
        } else {
            // Delayed by a second so the first delta covers about one second after the baselines
            // read just above.
            mHandler.postDelayed(mRunnable, 1000);
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Assigned after the connection loop is posted; that loop reads it only from its first
        // tick, which runs later.
        preferences = new Preferences(StartActivity.this);

        switch_wifi = findViewById(R.id.switch_wifi);
        switch_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle first requires this app to be an enabled notification listener;
                // otherwise only the prompt dialog appears and nothing is switched.
                if (!isNotificationServiceEnabled()) {
                    GoToPermission();
                } else {

                    // Requests both location permissions, which recent Android versions require
                    // before Wi-Fi SSID reads; a denial leaves everything unchanged.
                    TedPermission.with(StartActivity.this)
                            .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // Branches on the stored "on"/"off" preference, not on the
                                    // radio's actual state, and each branch flips the preference.
                                    if (preferences.getwifi_unable().equals("on")) {

                                        wifiturnoff();

                                        switch_wifi.setImageResource(R.drawable.off);

                                        // The turn-off time is paired with the start time saved by
                                        // the previous turn-on; both come from getCurrentTime and
                                        // carry no date.
                                        end_time = getCurrentTime();

                                        preferences.setWifi_et(end_time);
                                        // Logs the session that just ended, with the start
                                        // time stored by the last turn-on.
                                        db.addDataItem(wifi_name,
                                                preferences.getWifi_st(),
                                                end_time,
                                                ip_address,
                                                dns_id,
                                                strength);
                                    } else {
                                        // Stores "on" and starts the session clock; nothing is
                                        // written to the database until the next turn-off.
                                        WiFiTurnOn();

                                        switch_wifi.setImageResource(R.drawable.on);

                                        start_time = getCurrentTime();

                                        preferences.setWifi_st(start_time);
                                    }
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {

                                }
                            })
                            .check();
                }
            }
        });
        // Restores the switch image from the saved preference, not from the actual Wi-Fi state.
        if (preferences.getwifi_unable().equals("on")) {
            switch_wifi.setImageResource(R.drawable.on);
        } else {
            switch_wifi.setImageResource(R.drawable.off);
        }

        start_btn = findViewById(R.id.start_btn);
        notification_btn = findViewById(R.id.notification_btn);

        // The button shrinks for 50 ms on press and springs back over 125 ms before the click
        // runs.
        PushDownAnim.setPushDownAnimTo(start_btn).setScale(1, 10f)
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!isNotificationServiceEnabled()) {
                            GoToPermission();
                        } else {
                            TedPermission.with(StartActivity.this)
                                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION)
                                    .setPermissionListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {

                                            // HomeActivity opens only after both the
                                            // notification-listener check and the location
                                            // permission pass.
                                            Intent i = new Intent(StartActivity.this, HomeActivity.class);
                                            startActivity(i);
                                        }

                                        @Override
                                        public void onPermissionDenied(List<String> deniedPermissions) {

                                        }
                                    })
                                    .check();

                        }
                    }
                });

        notification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isNotificationServiceEnabled()) {
                    GoToPermission();
                } else {

                    TedPermission.with(StartActivity.this)
                            .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // The flag is true while the ongoing notification should be
                                    // shown; this click flips it and either posts or cancels the
                                    // notification under NOTIF_ID.
                                    if (!preferences.getoff_notification()) {
                                        preferences.setoff_notification(true);
                                        createNotification("");
                                        switch_notification.setImageResource(R.drawable.on);
                                    } else {
                                        preferences.setoff_notification(false);
                                        NotificationManager notificationManager =
                                                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Uses the same NOTIF_ID as createNotification, so exactly
                                        // that notification is removed.
                                        notificationManager.cancel(NOTIF_ID);
                                        switch_notification.setImageResource(R.drawable.off);
                                    }
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {

                                }
                            })
                            .check();

                }

            }
        });

        // Prompts on every creation until notification access is granted; onActivityResult prompts
        // again if the user returns without granting it.
        if (!isNotificationServiceEnabled()) {
            GoToPermission();
        }

        // The switch image follows the saved flag, whether or not the notification is currently
        // posted.
        if (preferences.getoff_notification()) {
            switch_notification.setImageResource(R.drawable.on);
        } else {
            switch_notification.setImageResource(R.drawable.off);
        }

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                Intent infoActivity = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(infoActivity);
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                ConfirmPurchaseDialog();
            }
        });


        // Boot receiver and reminder services are registered only while ad removal has not been
        // bought.
        boolean removeAds = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        if (!removeAds){
            RegisterServices();
        }

    }

    public void WiFiTurnOn() {
        preferences.setwifi_unable("on");
        // From Android Q onward apps can no longer switch Wi-Fi themselves, so the connectivity
        // panel opens for the user instead; the preference is set to "on" either way, even if the
        // user changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 100);
        } else {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public void wifiturnoff() {
        preferences.setwifi_unable("off");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), 100);
        } else {

            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    /**
     * Reads the secure setting listing enabled notification listeners as flattened component names
     * separated by ":", and returns true when any of them belongs to this package. A null or empty
     * setting returns false.
     */
    private boolean isNotificationServiceEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped rather than failing the
                // whole check.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void GoToPermission() {
        //custom dialog
        final Dialog dialog = new Dialog(this);
        // The dialog offers to open the system notification-listener settings; cancel only
        // dismisses it.
        dialog.setContentView(R.layout.notification_alert_dialog);

        TextView onButton = dialog.findViewById(R.id.on_btn);
        TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
        // if on button is clicked, open the notification listener settings and close the custom dialog
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                // Request code 101 makes onActivityResult re-check access when the user returns
                // from settings.
                startActivityForResult(intent, 101);
                dialog.dismiss();
            }
        });
        // if cancel button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the notification-settings round trip is handled; the Wi-Fi panel result (code 100)
        // is ignored. Returning without access shows the dialog again.
        if (requestCode == 101) {
            if (!isNotificationServiceEnabled()) {
                GoToPermission();
            }
        }
    }

    /**
     * Returns the SSID as WifiInfo reports it, often wrapped in double quotes, or null when Wi-Fi
     * is not connected or the SSID is empty. As a side effect it refreshes ip_address, dns_id and
     * strength and saves them to Preferences.
     */
    public String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The DHCP details and signal strength are refreshed only while Wi-Fi is connected;
        // otherwise the fields keep their last values.
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null
                    && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
            // DhcpInfo packs addresses into ints with the first octet in the lowest byte, which
            // intToIp unpacks.
            dhcpInfo = wifiManager.getDhcpInfo();
            dns_id = intToIp(dhcpInfo.dns1);

            ip_address = intToIp(dhcpInfo.ipAddress);

            // Appends the unit to the RSSI text, for example "-55 dBm", or "0 dBm" when
            // getstrength fails.
            strength = getstrength(this) + " dBm";

            preferences.setWifi_strength(strength + "");
            preferences.setWifi_dns(dns_id + "");
            preferences.setWifi_ip(ip_address + "");
        }
        return ssid;
    }

    /**
     * Throws when there is no active network, because getActiveNetworkInfo then returns null; the
     * connection loop catches this and shows no connectivity.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo.getTypeName();
    }

    public String CarrierName() {
        // getNetworkOperatorName gives the name of the registered mobile operator; it can be empty
        // when none is registered.
        return ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /**
     * Reads the lowest byte first: 0x0101A8C0 gives 192.168.1.1. Masking each shifted value with
     * 0xFF keeps every part within 0 to 255, even for negative ints.
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    public String getstrength(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getRssi returns signal strength in dBm, a negative number such as -55; any exception
            // during the lookup yields "0".
            int level = wifiInfo.getRssi();
            return Integer.toString(level);
        }catch (Exception e){
           return "0";
        }

    }

    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Time of day only, 24-hour format such as "14:05:09"; a session that crosses midnight
        // therefore ends with a time earlier than its start.
        return new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
    }

    /**
     * Builds the custom small layout, makes sure the channel exists on Android O and later, and
     * posts a notification the user cannot swipe away. Tapping it opens WifiHandlerActivity.
     */
    public void createNotification(String msg) {

        mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.custom_notification_small);
        mRemoteViews.setImageViewResource(R.id.notif_icon, R.mipmap.ic_launcher);
        mRemoteViews.setTextViewText(R.id.notif_title, this.getResources().getString(R.string.app_name));
        mRemoteViews.setTextViewText(R.id.notif_content, this.getResources().getString(R.string.content_text));
        mRemoteViews.setTextViewText(R.id.total_notify, "0");

        String NOTIFICATION_CHANNEL_NAME = getString(R.string.app_name);
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The channel is looked up first so it is created only once; Android ignores later changes
        // to an existing channel's importance, vibration or light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
                notificationChannel.setDescription("We are continue ");
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(getColor(R.color.colorPrimaryDark));
                notificationChannel.setVibrationPattern(new long[]{100, 200});
                notifManager.createNotificationChannel(notificationChannel);
            }
        }

        PendingIntent pendingIntent;
        Intent intent = new Intent(StartActivity.this, WifiHandlerActivity.class);
        // The request code comes from the current time, so each call creates a separate
        // PendingIntent instead of reusing the last one.
        pendingIntent = PendingIntent.getActivity(this, (int) Calendar.getInstance().getTimeInMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(NOTIFICATION_CHANNEL_NAME)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setContent(mRemoteViews)
                .setAutoCancel(false)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notification = mBuilder.build();
        // Assigning flags replaces the builder's own flags; ongoing plus no-clear keeps the
        // notification until cancel(NOTIF_ID) is called.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notifManager.notify(NOTIF_ID, notification);

    }

    /**
     * Shows the confirmation dialog; only the Purchase button starts InAppPurchase, and both
     * buttons close the dialog.
     */
    private void ConfirmPurchaseDialog() {

        final Dialog confirm_dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
        confirm_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirm_dialog.setContentView(R.layout.dialog_rate);


        Button dialog_conform_btn_yes = confirm_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button dialog_conform_btn_no = confirm_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView dialog_conform_txt_header = confirm_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialog_conform_txt_message = confirm_dialog.findViewById(R.id.dialog_conform_txt_message);

        dialog_conform_txt_header.setText("Confirm Your In-App Purchase");
        dialog_conform_txt_message.setText("With purchasing this item all ads from application will be removed.");
        dialog_conform_btn_yes.setText("Purchase");
        dialog_conform_btn_no.setText("Cancel");

        dialog_conform_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions from starting the purchase are logged so the dialog still closes.
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                confirm_dialog.dismiss();
            }
        });

        dialog_conform_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
            }
        });
        confirm_dialog.show();
    }

    /**
     * Looks up the single ad-removal product asynchronously and launches the purchase flow for the
     * entry whose SKU matches; the result then arrives in onPurchasesUpdated.
     */
    private void InAppPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                // the list is null when the query fails, e.g. while billing is unavailable
                if (skuDetails == null) {
                    return;
                }
                for (SkuDetails skuDetails1 : skuDetails) {
                    String sku = skuDetails1.getSku();
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(sku)) {
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails1).build();
                        // The launch result is read and dropped; success or failure is reported
                        // only through onPurchasesUpdated.
                        mBillingClient.launchBillingFlow(StartActivity.this, params).getResponseCode();
                    }
                }
            }
        });
    }

    /**
     * Synchronous read of owned in-app purchases from the billing client cache; any owned purchase
     * of the ad-removal product sets REMOVE_ADS to true. Nothing here sets it back to false.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult != null) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if (purchasesList == null) {
                return;
            }
            if (!purchasesList.isEmpty()) {
                for (Purchase purchases : purchasesList) {
                    if (purchases.getSku().equals(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    }
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // On success each returned purchase goes through handlePurchase; the ITEM_ALREADY_OWNED
        // branch below grants ad removal at once without a purchase object.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Hides the ad views straight away, not waiting for the next onResume.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only completed purchases count; pending or unknown states are ignored until another
        // update arrives.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };
            // A new purchase is acknowledged first, and ad removal is granted only when the
            // acknowledgement returns OK. This branch does not check the SKU, unlike the
            // already-acknowledged branch below.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else if (purchase.getSku().equals(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                // An acknowledged purchase of the ad-removal product is granted at once, with no
                // further billing call.
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                HideViews();
            }
        }
    }

    /**
     * Enables the boot receiver, with DONT_KILL_APP so the running app is not stopped, then starts
     * the morning and evening reminder services.
     */
    private void RegisterServices(){
        ComponentName receiver = new ComponentName(this, ReBootReceiver.class);
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent i = new Intent(this, MorningNotifyService.class);
        startService(i);

        Intent i1 = new Intent(this, EveningNotifyService.class);
        startService(i1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad decision runs on every resume, so a purchase or consent change made elsewhere
        // takes effect when the screen returns.
        AdMobConsent();
    }

    /** Stops both once-a-second loops, so they end with the screen. */
    @Override
    protected void onDestroy() {
        mStopHandler = true;
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Ads are hidden when ad removal is owned or the device is offline. EEA users without stored
     * consent go to the consent flow, and all other users go on to AdsProcess.
     */
    private void AdMobConsent(){

        boolean removeAds = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        if (!removeAds){
            if (EUGeneralClass.isOnline(this)) {
                boolean eeaUser = FastSave.getInstance().getBoolean("EEA_USER", false);

                // Only EEA users need the stored consent flag before any ad is requested.
                if (eeaUser){
                    boolean adsConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);

                    if (adsConsentSet){
                        AdsProcess();
                    }else {
                        EUGeneralClass.DoConsentProcess(this,this);
                    }

                }else {

                    AdsProcess();
                }
            }else {
                HideViews();
            }
        }else {
            HideViews();
        }
    }

    /**
     * Even after consent, the banner loads only when GOOGLE_PLAY_STORE_USER_ONLY is true;
     * otherwise the ad area is hidden.
     */
    private void AdsProcess(){
        boolean googlePlayStoreUserOnly = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false);
        if (googlePlayStoreUserOnly){
            LoadAdMobBannerRectangleAd();
        }else {
            HideViews();
        }
    }

    /**
     * Looks the views up again, so it works whichever path calls it, and hides the ad area, the
     * ad-free icon and its label.
     */
    private void HideViews(){
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
        findViewById(R.id.txt_ad_free).setVisibility(View.GONE);
    }

    private void LoadAdMobBannerRectangleAd(){
        Bundle extras = new Bundle();
        // AdMob reads "npa" set to "1" as a request for non-personalized ads; the bundle is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        boolean showNonPersonalizeAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false);

        if (showNonPersonalizeAds){
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }else {
            banner_adRequest = new AdRequest.Builder()
                    .build();

        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView ad_view = new AdView(this);
        // Medium rectangle is the 300x250 dp banner size.
        ad_view.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        ad_view.loadAd(banner_adRequest);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(ad_view);
    }

    @Override
    public void onBackPressed() {
        // The native-ad exit screen is used only when ad removal is not owned, the device is
        // online and GOOGLE_PLAY_STORE_USER_ONLY is set; every other case shows EUGeneralClass's
        // exit dialog.
        boolean removeAds = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        if (!removeAds){
            if (EUGeneralClass.isOnline(this)) {
                boolean googlePlayStoreUserOnly = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false);
                if (googlePlayStoreUserOnly){
                    // removeAds is always false at this point; the consent flags are passed along
                    // so the exit screen can decide how to request its ad.
                    MyExitView.OpenExitScreen(removeAds,
                            FastSave.getInstance().getBoolean("EEA_USER", false),
                            FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false),
                            FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false),
                            EUGeneralHelper.ad_mob_native_ad_id
                    );
                }else {
                    EUGeneralClass.ExitDialog(this,start_activity );
                }
            }else {
                EUGeneralClass.ExitDialog(this,
                        start_activity);
            }
        }else {
            EUGeneralClass.ExitDialog(this,
                    start_activity);
        }
    }
}

/*
 * Turns Wi‑Fi on or off in response to broadcasts, following the rules stored in Preferences, and
 * does nothing at all unless the service switch is on. onReceive checks the rules against the
 * incoming action: power connected or disconnected, screen on or off, and the
 * "com.tester.alarmmanager" alarm with its "on" extra. wifiturnon and wifiturnoff each save an
 * "on"/"off" flag and an HH:mm:ss time in Preferences. wifiturnoff also adds a session row to
 * DBHelper that pairs the start time saved by the last wifiturnon with the current time. onReceive
 * must run before either helper, because it assigns the context, wifiManager and preferences
 * fields they use.
 */
package com.ixdetix.wifi.auto.dp.screenonoffservice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.ixdetix.wifi.auto.dp.DBHelper;
import com.ixdetix.wifi.auto.dp.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Reassigned at the start of every onReceive, together with wifiManager and preferences, so
     * the helpers always act on the latest broadcast's context.
     */
    Context context;

    WifiManager wifiManager;
    Preferences preferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.context=context;
        wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);

         preferences=new Preferences(context);
        if (preferences.getserviceonoff()){

            //  Battery setting

            if (preferences.geton_battery_status().contains("true")){
                if (preferences.geton_battery_status().equals("true_ON")){
                    if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
                        wifiturnon();
                        Toast.makeText(context, "on", Toast.LENGTH_SHORT).show();

                    }

                }else if (preferences.geton_battery_status().equals("true_OFF")){
                    if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
                        wifiturnon();
                        Toast.makeText(context, "off", Toast.LENGTH_SHORT).show();
                    }

                }

            }
            // The turn-off rule is checked separately, after the turn-on rule. If both rules match
            // the same event, Wi‑Fi is turned on and then off, which leaves it off.
            if (preferences.getoff_battery_status().contains("true")){
                if (preferences.getoff_battery_status().equals("true_ON")){
                    if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
                        wifiturnoff();

                    }
                }else if (preferences.getoff_battery_status().equals("true_OFF")){
                    if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
                        wifiturnoff();
                    }
                }
            }

            //  Unlock setting

            if (preferences.geton_device_unlock()){
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    wifiturnon();
                }
            }
            if (preferences.getoff_device_unlock()){
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    wifiturnoff();
                }
            }

            //  schedule Day setting

            // Each daily rule's alarm carries "on": true for the turn-on rule, false for turn-off.
            if (intent.getAction().equals("com.tester.alarmmanager")) {
                // An alarm without the "on" extra reads as false, so it can only trigger the
                // turn-off rule. The turn-on rule needs exactly "true", while the turn-off rule
                // only needs the value to contain "true".
                if (intent.getBooleanExtra("on", false) && preferences.geton_switch_Everyday().equals("true")) {
                    wifiturnon();
                }
                if (!intent.getBooleanExtra("on", false) && preferences.getoff_switch_Everyday().contains("true")){
                    wifiturnoff();
                }
            }


        }
    }
    /**
     * Formats the local time as 24-hour HH:mm:ss, for example 14:05:09. The result holds no date.
     */
    public String getCurrentTime(){
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(c.getTime());
    }
    public void wifiturnon(){
        preferences.setwifi_unable("on");
        // From Android Q on, this opens the system internet-connectivity panel for the user
        // instead of switching Wi‑Fi itself. The flag and the time are saved either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(panelIntent);
        }
        else {
            // setWifiEnabled is called only when Wi‑Fi is currently off.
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
            context.startActivity(panelIntent);
        }
        else {
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }



        // The session's start time is whatever the last wifiturnon saved. The name, IP, DNS and
        // strength are values saved earlier in Preferences, not read from the live connection
        // here.
        String currentTime = getCurrentTime();
        preferences.setWifi_et(currentTime);
        String con_name = preferences.getWifi_Name();
        String start_time = preferences.getWifi_st();
        String end_time = currentTime;
        String local_ip = preferences.getWifi_ip();
        String dns = preferences.getWifi_dns();
        String wifi_strength = preferences.getWifi_strength();
        // Each call opens a new DBHelper and adds exactly one row.
        DBHelper dbHelper= new DBHelper(context);
        dbHelper.addDataItem(con_name,start_time,end_time,local_ip,dns,wifi_strength);




    }

}

/*
 * Settings screen where the user picks the events that turn wifi on or off: device unlock or lock,
 * charging state, low battery, a daily time, and the launch of chosen apps. Each row flips a flag
 * in Preferences and swaps its switch icon between R.drawable.on and R.drawable.off. onCreate
 * first loads every icon and label from the stored flags, then attaches a click handler to each
 * row. The daily rules schedule an alarm to LockScreenReceiver, while the master switch and some
 * app-launch and battery-low toggles start or stop the NotificationListener service. App-launch
 * rules need usage-access permission and open AppListActivity. Each onResume decides whether a
 * banner ad is shown.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdetix.wifi.auto.dp.screenonoffservice.LockScreenReceiver;
import com.ixdetix.wifi.auto.dp.screenonoffservice.NotificationListener;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valdesekamdem.library.mdtoast.MDToast;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the time picker's listener, so a pick for either daily rule comes back to
 * onTimeSet on this activity.
 */
public class SettingsActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Times are kept as "H:mm" strings. onTimeSet writes every pick, even a refused one, into
     * both fields, so enabling a daily rule first reloads its field from the rule's label.
     */
    String time = "06:00";
    String timeoff = "22:00";
    ImageView switch_service;
    TextView service_txt;
    Preferences preferences;
    ImageView on_switch_unlock, on_switch_Everyday, on_switch_app_lunched, on_switch_charging_battery;
    ImageView off_switch_lock, off_switch_Everyday, off_switch_app_lunched, off_switch_battery_low, off_switch_charging_battery;
    RelativeLayout on_device_unlock, on_battery_charging, on_Everyday, on_app_lunch;
    LinearLayout on_battery_status, on_everyday_at;
    RelativeLayout off_device_lock, off_battery_charging, off_law_battery, off_Everyday, off_app_lunch;
    LinearLayout off_battery_status, off_battery_at, off_everyday_at;
    TextView on_battery_txt, on_Everyday_time_txt;
    TextView off_battery_charging_txt, off_law_battery_txt, off_Everyday_txt;
    /**
     * The last pick in "H:mm" form; onTimeSet compares it with the other rule's label and copies
     * it to its own label.
     */
    private String mTime;
    /**
     * Either "ontime" or "offtime"; a row click sets it just before setTime opens the picker.
     */
    String timePickerFor;
    /**
     * Opened again on each app-launch switch click and used only to check whether any app has been
     * saved for the rule.
     */
    DBHelper db;
    /**
     * Static so it can be set here before openAppList() without passing an extra. True means the
     * app list edits the turn-on list, false the turn-off list.
     */
    public static boolean app_for_on;
    /**
     * Request code passed with the usage-access settings screen; onActivityResult does not check
     * it.
     */
    int CODE_REQUEST_PERMISSION = 100;
    /**
     * False until the spinner's first onItemSelected call, so the selection that happens while the
     * screen is set up does not reset the battery-low rule.
     */
    public boolean userclick = false;
    /**
     * Looked up again by HideViews and LoadAdMobBannerAd on each call instead of once in onCreate.
     */
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must be created before anything else in onCreate, because every icon and label below
        // reads its initial state from it.
        preferences = new Preferences(SettingsActivity.this);
        service_txt = findViewById(R.id.service_txt);
        switch_service = findViewById(R.id.switch_service);
        // The master switch: turning it on stores true and starts NotificationListener, and
        // turning it off stores false and stops the service.
        switch_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!preferences.getserviceonoff()) {
                    switch_service.setImageResource(R.drawable.on);
                    preferences.setserviceonoff(true);
                    Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                    startService(i);
                } else {
                    switch_service.setImageResource(R.drawable.off);
                    preferences.setserviceonoff(false);
                    Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                    stopService(i);
                }
            }
        });
        // Sets the icon from the stored flag so the screen matches the saved state before the
        // first click.
        if (preferences.getserviceonoff()) {
            switch_service.setImageResource(R.drawable.on);
        } else {
            switch_service.setImageResource(R.drawable.off);
        }


        on_device_unlock = findViewById(R.id.on_device_unlock);
        on_battery_charging = findViewById(R.id.on_battery_charging);
        on_Everyday = findViewById(R.id.on_Everyday);
        on_app_lunch = findViewById(R.id.on_app_lunch);
        on_battery_status = findViewById(R.id.on_battery_status);
        on_everyday_at = findViewById(R.id.on_everyday_at);

        on_switch_unlock = findViewById(R.id.on_switch_unlock);
        on_switch_charging_battery = findViewById(R.id.on_switch_charging_battery);
        on_switch_Everyday = findViewById(R.id.on_switch_Everyday);
        on_switch_app_lunched = findViewById(R.id.on_switch_app_lunched);

        off_device_lock = findViewById(R.id.off_device_lock);
        off_battery_charging = findViewById(R.id.off_battery_charging);
        off_law_battery = findViewById(R.id.off_law_battery);
        off_Everyday = findViewById(R.id.off_Everyday);
        off_app_lunch = findViewById(R.id.off_app_lunch);
        off_battery_status = findViewById(R.id.off_battery_status);
        off_battery_at = findViewById(R.id.off_battery_at);
        off_everyday_at = findViewById(R.id.off_everyday_at);

        off_switch_lock = findViewById(R.id.off_switch_lock);
        off_switch_charging_battery = findViewById(R.id.off_switch_charging_battery);
        off_switch_battery_low = findViewById(R.id.off_switch_battery_low);
        off_switch_Everyday = findViewById(R.id.off_switch_Everyday);
        off_switch_app_lunched = findViewById(R.id.off_switch_app_lunched);

        on_battery_txt = findViewById(R.id.on_battery_txt);
        on_Everyday_time_txt = findViewById(R.id.on_Everyday_time_txt);

        off_battery_charging_txt = findViewById(R.id.off_battery_charging_txt);
        off_law_battery_txt = findViewById(R.id.off_law_battery_txt);
        off_Everyday_txt = findViewById(R.id.off_Everyday_txt);

        // The daily labels show the stored times, and enabling a daily rule later reads its time
        // back from these labels.
        on_Everyday_time_txt.setText(preferences.geton_switch_time());
        off_Everyday_txt.setText(preferences.getoff_switch_time());

        if (preferences.geton_device_unlock()) {
            on_switch_unlock.setImageResource(R.drawable.on);
        } else {
            on_switch_unlock.setImageResource(R.drawable.off);
        }

        if (preferences.getoff_device_unlock()) {
            off_switch_lock.setImageResource(R.drawable.on);
        } else {
            off_switch_lock.setImageResource(R.drawable.off);
        }

        // Battery-state rules are stored as strings such as "true_ON" or "false_OFF", so
        // contains("true") tests only the enabled part and ignores the state after the underscore.
        if (preferences.geton_battery_status().contains("true")) {
            on_switch_charging_battery.setImageResource(R.drawable.on);
        } else {
            on_switch_charging_battery.setImageResource(R.drawable.off);
        }

        if (preferences.getoff_battery_status().contains("true")) {
            off_switch_charging_battery.setImageResource(R.drawable.on);
        } else {
            off_switch_charging_battery.setImageResource(R.drawable.off);
        }

        if (preferences.geton_switch_Everyday().contains("true")) {
            on_switch_Everyday.setImageResource(R.drawable.on);
        } else {
            on_switch_Everyday.setImageResource(R.drawable.off);
        }

        if (preferences.getoff_switch_Everyday().contains("true")) {
            off_switch_Everyday.setImageResource(R.drawable.on);
        } else {
            off_switch_Everyday.setImageResource(R.drawable.off);
        }

        if (preferences.getoff_switch_battery_low().contains("true")) {
            off_switch_battery_low.setImageResource(R.drawable.on);
        } else {
            off_switch_battery_low.setImageResource(R.drawable.off);
        }

        if (preferences.geton_app_lunch()) {
            on_switch_app_lunched.setImageResource(R.drawable.on);
        } else {
            on_switch_app_lunched.setImageResource(R.drawable.off);
        }

        if (preferences.getoff_app_lunch()) {
            off_switch_app_lunched.setImageResource(R.drawable.on);
        } else {
            off_switch_app_lunched.setImageResource(R.drawable.off);
        }

        // Boolean rule: each click flips the stored value and sets the icon to match.
        on_device_unlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (preferences.geton_device_unlock()) {
                    preferences.seton_device_unlock(false);
                    on_switch_unlock.setImageResource(R.drawable.off);
                } else {
                    preferences.seton_device_unlock(true);
                    on_switch_unlock.setImageResource(R.drawable.on);
                }
            }
        });

        off_device_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (preferences.getoff_device_unlock()) {
                    preferences.setoff_device_unlock(false);
                    off_switch_lock.setImageResource(R.drawable.off);
                } else {
                    preferences.setoff_device_unlock(true);
                    off_switch_lock.setImageResource(R.drawable.on);
                }
            }
        });

        // Saves "true_" or "false_" followed by the label, e.g. enabling while the label reads
        // "ON" stores "true_ON", so the state the rule waits for is kept in the same value.
        on_battery_charging.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (preferences.geton_battery_status().contains("true")) {
                    preferences.seton_battery_status("false_" + on_battery_txt.getText().toString());
                    on_switch_charging_battery.setImageResource(R.drawable.off);
                } else {
                    preferences.seton_battery_status("true_" + on_battery_txt.getText().toString());
                    on_switch_charging_battery.setImageResource(R.drawable.on);
                }
            }
        });

        // Tapping the state text flips it and sets the turn-off label to the opposite, so the two
        // rules never wait for the same state: "ON" here goes with "OFF" there.
        on_battery_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (on_battery_txt.getText().toString().equals("ON")) {
                    on_battery_txt.setText("OFF");
                    off_battery_charging_txt.setText("ON");

                } else {
                    on_battery_txt.setText("ON");
                    off_battery_charging_txt.setText("OFF");
                }
                // Both battery rules are stored as disabled with their new labels and both icons
                // go off, so after changing the state the user must enable each rule again.
                preferences.seton_battery_status("false_" + on_battery_txt.getText().toString());
                on_switch_charging_battery.setImageResource(R.drawable.off);
                preferences.setoff_battery_status("false_" + off_battery_charging_txt.getText().toString());
                off_switch_charging_battery.setImageResource(R.drawable.off);

            }
        });

        off_battery_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (preferences.getoff_battery_status().contains("true")) {
                    preferences.setoff_battery_status("false_" + off_battery_charging_txt.getText().toString());
                    off_switch_charging_battery.setImageResource(R.drawable.off);
                } else {
                    preferences.setoff_battery_status("true_" + off_battery_charging_txt.getText().toString());
                    off_switch_charging_battery.setImageResource(R.drawable.on);
                }
            }
        });

        // Mirror of the turn-on state text: flips the turn-off label, sets the turn-on label to
        // the opposite, and disables both rules the same way.
        off_battery_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (off_battery_charging_txt.getText().toString().equals("ON")) {
                    off_battery_charging_txt.setText("OFF");
                    on_battery_txt.setText("ON");
                } else {
                    off_battery_charging_txt.setText("ON");
                    on_battery_txt.setText("OFF");
                }
                preferences.setoff_battery_status("false_" + off_battery_charging_txt.getText().toString());
                off_switch_charging_battery.setImageResource(R.drawable.off);

                preferences.seton_battery_status("false_" + on_battery_txt.getText().toString());
                on_switch_charging_battery.setImageResource(R.drawable.off);

            }
        });

        off_battery_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (preferences.getoff_battery_status().contains("true")) {
                    preferences.setoff_battery_status("false_" + off_battery_charging_txt.getText().toString());
                    off_switch_charging_battery.setImageResource(R.drawable.off);
                } else {
                    preferences.setoff_battery_status("true_" + off_battery_charging_txt.getText().toString());
                    off_switch_charging_battery.setImageResource(R.drawable.on);
                }
            }
        });

        // Marks the pick as the turn-on time before opening the picker, so onTimeSet updates the
        // turn-on label.
        on_everyday_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timePickerFor = "ontime";
                setTime(arg0);
            }
        });

        // Same as the turn-on row, for the turn-off label.
        off_everyday_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timePickerFor = "offtime";
                setTime(arg0);
            }
        });
        // Enabling saves the time shown on the label: the last accepted pick or the stored time.
        on_switch_Everyday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (preferences.geton_switch_Everyday().contains("true")) {
                    preferences.seton_switch_Everyday("false");
                    on_switch_Everyday.setImageResource(R.drawable.off);
                } else {
                    // Reads the label instead of the field because the field may hold a pick that
                    // was refused. Example: label "7:05" stores "7:05", splits into hour 7 and
                    // minute 5, and calls StartAlarm(7, 5, true); a label without a colon or with
                    // non-digits would make parseInt or parts[1] throw.
                    time = on_Everyday_time_txt.getText().toString();
                    preferences.seton_switch_time(time);
                    on_switch_Everyday.setImageResource(R.drawable.on);
                    preferences.seton_switch_Everyday("true");
                    String[] parts = time.split(":");
                    int hour = Integer.parseInt(parts[0]);
                    int min = Integer.parseInt(parts[1]);
                    StartAlarm(hour, min, true);
                }

            }
        });

        // Same as the turn-on daily switch, but it uses the turn-off label and calls StartAlarm
        // with on set to false.
        off_switch_Everyday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (preferences.getoff_switch_Everyday().contains("true")) {
                    preferences.setoff_switch_Everyday("false");
                    off_switch_Everyday.setImageResource(R.drawable.off);
                } else {
                    // The turn-off label is the source of the time. Example: "22:00" gives
                    // StartAlarm(22, 0, false).
                    timeoff = off_Everyday_txt.getText().toString();
                    preferences.setoff_switch_time(timeoff);
                    off_switch_Everyday.setImageResource(R.drawable.on);
                    preferences.setoff_switch_Everyday("true");
                    String[] parts = timeoff.split(":");
                    int hour = Integer.parseInt(parts[0]);
                    int min = Integer.parseInt(parts[1]);
                    StartAlarm(hour, min, false);
                }

            }
        });

        // Stores "false" when disabling and "true_" plus the percent when enabling, so the
        // threshold is only kept while the rule is on.
        off_switch_battery_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (preferences.getoff_switch_battery_low().contains("true")) {
                    // On disabling, NotificationListener is started if the master flag is off, or
                    // stopped and started again if it is on; the master flag and its icon stay as
                    // they are.
                    if (!preferences.getserviceonoff()) {
                        Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                        startService(i);
                    } else {
                        Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                        stopService(i);
                        i = new Intent(SettingsActivity.this, NotificationListener.class);
                        startService(i);
                    }
                    preferences.setoff_switch_battery_low("false");
                    off_switch_battery_low.setImageResource(R.drawable.off);
                } else {
                    off_switch_battery_low.setImageResource(R.drawable.on);
                    // The label holds the trimmed spinner item, e.g. "15 %", so splitting on a
                    // space gives "15" and the stored value becomes "true_15".
                    String[] parts = off_law_battery_txt.getText().toString().split(" ");
                    preferences.setoff_switch_battery_low("true_" + parts[0]);
                }

            }
        });

        // Builds the items "1 %" to "30 %" with padding spaces; the item at index i is i + 1
        // percent.
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) {
            list.add("    " + Integer.toString(i) + " %    ");
        }
        // Defaults to 10 percent when the rule is off, because only an enabled value carries a
        // number.
        int result = 10;
        if (preferences.getoff_switch_battery_low().contains("true")) {
            // A stored "true_15" splits into "true" and "15", so the spinner starts at 15 percent.
            String[] parts = preferences.getoff_switch_battery_low().split("_");
            result = Integer.parseInt(parts[1]);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(dataAdapter);
        // Converts percent to index: 15 percent is index 14, and the default 10 is index 9.
        spinner.setSelection(result - 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // On selecting a spinner item
                String item = arg0.getItemAtPosition(position).toString();
                // Trims the padding so the label reads like "15 %", the form that the enable
                // handler above splits.
                off_law_battery_txt.setText(item.trim());
                // Android calls this once while the spinner is first laid out; that call only sets
                // the label. Any later pick disables the rule, so the new threshold takes effect
                // only after the user enables it again.
                if (userclick) {
                    preferences.setoff_switch_battery_low("false");
                    off_switch_battery_low.setImageResource(R.drawable.off);

                }
                userclick = true;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Opens the app list for the turn-on rule, but only once usage access is allowed;
        // otherwise it asks for the permission first.
        on_app_lunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Every app-launch control is gated on the usage-stats permission checked in
                // checkIfGetPermission.
                if (!checkIfGetPermission()) {
                    showPermissionRequestDialog();
                } else {
                    app_for_on = true;
                    openAppList();
                }
            }
        });
        on_switch_app_lunched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!checkIfGetPermission()) {
                    showPermissionRequestDialog();
                } else {
                    db = new DBHelper(SettingsActivity.this);
                    // If the DBHelper check finds no app for the turn-on rule, the switch is not
                    // changed; instead a toast asks for an app and the turn-on list opens.
                    if (db.CheckExist_any_one()) {
                        if (preferences.geton_app_lunch()) {
                            preferences.seton_app_lunch(false);
                            on_switch_app_lunched.setImageResource(R.drawable.off);
                        } else {
                            // Before the rule is enabled, NotificationListener is started if the
                            // master flag is off, or stopped and started again if it is on;
                            // disabling the rule only stores false.
                            if (!preferences.getserviceonoff()) {
                                Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                                startService(i);
                            } else {
                                Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                                stopService(i);
                                i = new Intent(SettingsActivity.this, NotificationListener.class);
                                startService(i);
                            }
                            on_switch_app_lunched.setImageResource(R.drawable.on);
                            preferences.seton_app_lunch(true);
                        }

                    } else {
                        // Must be set before openAppList, since AppListActivity reads this static
                        // flag to choose which list it edits.
                        app_for_on = true;
                        MDToast.makeText(SettingsActivity.this, "Select App First when Turn on Wifi", 0, 2).show();
                        openAppList();
                    }
                }

            }
        });
        // Mirror of the turn-on app-launch switch, using CheckExist_any_one_OFF and the turn-off
        // flag.
        off_switch_app_lunched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!checkIfGetPermission()) {
                    showPermissionRequestDialog();
                } else {
                    db = new DBHelper(SettingsActivity.this);
                    if (db.CheckExist_any_one_OFF()) {
                        if (preferences.getoff_app_lunch()) {
                            preferences.setoff_app_lunch(false);
                            off_switch_app_lunched.setImageResource(R.drawable.off);
                        } else {
                            if (!preferences.getserviceonoff()) {
                                Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                                startService(i);
                            } else {
                                Intent i = new Intent(SettingsActivity.this, NotificationListener.class);
                                stopService(i);
                                i = new Intent(SettingsActivity.this, NotificationListener.class);
                                startService(i);
                            }
                            off_switch_app_lunched.setImageResource(R.drawable.on);
                            preferences.setoff_app_lunch(true);
                        }
                    } else {
                        // False sends the app list to the turn-off list, which this rule's check
                        // reads.
                        app_for_on = false;
                        MDToast.makeText(SettingsActivity.this, "Select App First when Turn on Wifi", 0, 2).show();
                        openAppList();
                    }

                }
            }
        });


        // Opens the app list for the turn-off rule once usage access is allowed.
        off_app_lunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!checkIfGetPermission()) {
                    showPermissionRequestDialog();
                } else {
                    app_for_on = false;
                    openAppList();
                }
            }
        });
    }

    /**
     * Schedules a single wake-up broadcast to LockScreenReceiver at the next hour:min. Each daily
     * rule has its own request code (23433 on, 23434 off) and tells the receiver which one it is,
     * so setting one rule replaces only that rule's previous alarm.
     */
    public void StartAlarm(int hour, int min, boolean on) {
        Intent myIntent = new Intent(SettingsActivity.this, LockScreenReceiver.class);
        // The action and the "on" extra are what LockScreenReceiver gets when the alarm fires.
        myIntent.setAction("com.tester.alarmmanager");
        myIntent.putExtra("on", on);
        // With the same request code and an equal intent, getBroadcast returns the existing
        // PendingIntent, which is why a new time for one rule replaces its earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), on ? 23433 : 23434, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Starts from now and overwrites the hour, minute and second. Example: at 22:30,
        // StartAlarm(6, 0, true) first gives 06:00 today, which has passed, so the alarm is set
        // for 06:00 tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        // A time already past today is set for tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // setExact is used from KitKat on, and plain set before it; the two checks are
        // complementary, so exactly one call is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }


    /**
     * The picker opens at the current time in 24-hour mode. The result arrives in onTimeSet, which
     * uses `timePickerFor` to decide which label it updates.
     */
    public void setTime(View v) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(SettingsActivity.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        tpd.setThemeDark(false);
        tpd.setAccentColor(getResources().getColor(R.color.pink_color));
        // Shows the dialog through the framework fragment manager under the tag
        // "Timepickerdialog".
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    private boolean checkIfGetPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports the mode for this app's uid and package instead of throwing.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        // Only MODE_ALLOWED counts as granted; any other mode, such as MODE_DEFAULT or
        // MODE_IGNORED, is treated as missing and leads to the dialog.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    private void showPermissionRequestDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose Proceed or Cancel.
        dialog.setTitle("Allow this permission").setCancelable(false).setMessage("this function need this permission !").setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Opens the system usage-access screen; when the user comes back, onActivityResult
                // checks the permission again.
                startActivityForResult(intent, CODE_REQUEST_PERMISSION);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel only shows a toast; the control that was tapped does nothing more.
                MDToast.makeText(SettingsActivity.this, "Please Allow permission to select App", 0, 0).show();
            }
        });
        dialog.create().show();
    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
                          int second) {
        // Minutes below 10 get a leading zero but the hour does not: 7 h 5 m gives "7:05", and 18
        // h 30 m gives "18:30". The seconds argument is not used.
        if (minute < 10) {
            time = hourOfDay + ":0" + minute;
            timeoff = hourOfDay + ":0" + minute;
        } else {
            time = hourOfDay + ":" + minute;
            timeoff = hourOfDay + ":" + minute;
        }

        // Gives mTime the same "H:mm" text, which is then compared and shown.
        if (minute < 10) {
            mTime = hourOfDay + ":0" + minute;
        } else {
            mTime = hourOfDay + ":" + minute;
        }

        // `timePickerFor` is set by the row click just before the picker opens, so here it is
        // always "ontime" or "offtime".
        if(timePickerFor.equals("ontime")) {
            // Refuses a turn-on time equal to the turn-off label, e.g. picking 22:00 while the off
            // label shows "22:00" only shows a toast and leaves the label as it was.
            if(off_Everyday_txt.getText().toString().equals(mTime))
            {
                MDToast.makeText(SettingsActivity.this, "Wifi turn on and turn off time will not been same please select Different time!", 0, 3).show();
            }
            else
            {
                on_Everyday_time_txt.setText(mTime);
                // An accepted pick disables the rule, so no alarm exists for the new time until
                // the user enables it again and StartAlarm runs with the time from the label.
                preferences.seton_switch_Everyday("false");
                on_switch_Everyday.setImageResource(R.drawable.off);
            }
        } else if(timePickerFor.equals("offtime")) {
            // Same check the other way: a turn-off time equal to the turn-on label is refused.
            if(on_Everyday_time_txt.getText().toString().equals(mTime))
            {
                MDToast.makeText(SettingsActivity.this, "Wifi turn on and turn off time will not been same please select Different time!", 0, 3).show();
            }
            else
            {
                off_Everyday_txt.setText(mTime);
                // Disables the turn-off rule so the user must enable it again to schedule the new
                // time.
                preferences.setoff_switch_Everyday("false");
                off_switch_Everyday.setImageResource(R.drawable.off);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any returning result; if usage access is still not allowed, the dialog shows
        // again, so the user goes around again until granting access or pressing Cancel.
        if (!checkIfGetPermission()) {
            showPermissionRequestDialog();
        }
    }

    /**
     * Takes no argument; the list shown depends on app_for_on, which callers set just before.
     */
    public void openAppList() {
        Intent intent = new Intent(SettingsActivity.this, AppListActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The ad decision is rerun on each resume, so a change to the stored flags or to
        // connectivity is picked up when the user comes back.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Order of checks: ads removed or device offline hides the ad area. An EEA user without
        // stored consent goes to the consent process. Anyone else goes to AdsProcess.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    }
                    else
                    {
                        // The consent process runs here instead of AdsProcess, so no banner is
                        // loaded on this resume.
                        EUGeneralClass.DoConsentProcess(this,this);
                    }
                }
                else
                {
                    AdsProcess();
                }
            } else {
                //-------------Hide the AdView-----------
                HideViews();
            }
        } else {
            //-------------Hide the AdView-----------
            HideViews();
        }
    }


    private void AdsProcess() {
        // Even past consent, a banner loads only when GOOGLE_PLAY_STORE_USER_ONLY is true;
        // otherwise the area is hidden.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false)) {
            LoadAdMobBannerAd();
        }
        else {
            //-------------Hide the AdView-----------
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        // GONE also removes the area from the layout, so it takes no space.
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a
        // plain request is built.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        rel_ad_layout = findViewById(R.id.ad_layout);
        // Makes the area visible again in case HideViews hid it on an earlier resume.
        rel_ad_layout.setVisibility(View.VISIBLE);
        // A new AdView is built on each call, sized for the current screen width.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    //--------------Get Adaptive Ad Size------------
    private AdSize getAdSize() {
        // Use the full screen width in dp as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // The adaptive banner height is chosen by the ads library for this width and the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed()
    {
        // Lets the default back handling run, then BackScreen calls finish on this activity.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }
}

/*
 * Exercises SettingsActivity by clicking its views and calling its time callback directly. Each
 * test then checks what the clicks wrote to Preferences, which icon drawables show, which service
 * was started or stopped, and which alarms were scheduled. Several tests call open() again to show
 * that the screen restores its state from stored preferences. Alarms are fired through
 * ShadowAlarmManager to confirm the scheduled PendingIntent reaches LockScreenReceiver. Firing
 * then applies only that one rule.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdetix.wifi.auto.dp.screenonoffservice.LockScreenReceiver;
import com.ixdetix.wifi.auto.dp.screenonoffservice.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences prefs = new Preferences(app);
    private SettingsActivity act;

    private void open() {
        // setup() runs create, start and resume; the idle then drains anything the screen posted.
        act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int image(int id) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, which is how
        // on/off icons are compared.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private String nextService(boolean started) {
        // Started and stopped services sit in separate queues; each call consumes one entry.
        Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        // null means no service was started or stopped since the last read.
        return i == null ? null : i.getComponent().getClassName();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's uid and package, which decides whether the
        // app-launch switch asks for access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void masterSwitchStartsAndStopsTheListener() {
        open();
        click(R.id.switch_service);
        assertTrue(prefs.getserviceonoff());
        assertEquals(R.drawable.on, image(R.id.switch_service));
        assertEquals(NotificationListener.class.getName(), nextService(true));
        click(R.id.switch_service);
        assertFalse(prefs.getserviceonoff());
        assertEquals(R.drawable.off, image(R.id.switch_service));
        // The second click stops the same NotificationListener the first click started.
        assertEquals(NotificationListener.class.getName(), nextService(false));
    }

    @Test
    public void ruleSwitchesStoreTheirValuesAndChargerLabelsStayOpposite() {
        open();
        click(R.id.on_device_unlock);
        // Clicking the lock row stores the off_device_unlock preference, as the next assertion
        // shows.
        click(R.id.off_device_lock);
        click(R.id.on_battery_charging);
        assertTrue(prefs.geton_device_unlock() && prefs.getoff_device_unlock());
        // Charger values combine an enabled flag and a direction, as in "true_ON".
        assertEquals("true_ON", prefs.geton_battery_status());
        click(R.id.on_battery_status);
        // After flipping the turn-on rule's direction, its label reads "OFF" and the turn-off
        // rule's label reads "ON", so the two labels stay opposite.
        assertEquals("OFF", text(R.id.on_battery_txt));
        assertEquals("ON", text(R.id.off_battery_charging_txt));
        click(R.id.off_battery_status);
        click(R.id.off_battery_status);
        // After these clicks both charger rules are disabled ("false" prefix) yet still hold
        // opposite directions.
        assertEquals("false_OFF", prefs.geton_battery_status());
        assertEquals("false_ON", prefs.getoff_battery_status());
        click(R.id.on_battery_charging);
        click(R.id.off_battery_charging);
        click(R.id.off_device_lock);
        // Re-enabling both rules keeps the directions they held while disabled.
        assertEquals("true_OFF", prefs.geton_battery_status());
        assertEquals("true_ON", prefs.getoff_battery_status());
        assertFalse(prefs.getoff_device_unlock());
        // Reopening rebuilds the screen from Preferences, so these icons prove the stored values
        // are read back.
        open();
        assertEquals(R.drawable.on, image(R.id.on_switch_unlock));
        assertEquals(R.drawable.off, image(R.id.off_switch_lock));
        assertEquals(R.drawable.on, image(R.id.off_switch_charging_battery));
    }

    @Test
    public void dailyTimeRefusesTheOtherTimeAndItsAlarmAppliesTheRule() {
        prefs.setserviceonoff(true);
        open();
        click(R.id.on_everyday_at);
        // The picker is a framework fragment found by its tag; the test then calls onTimeSet
        // itself instead of driving the dialog.
        assertNotNull(act.getFragmentManager().findFragmentByTag("Timepickerdialog"));
        act.onTimeSet(null, 7, 5, 0);
        // A second pick of 23:00 is refused with a toast, and the label keeps 7:05.
        act.onTimeSet(null, 23, 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not been same"));
        // Hours have no padding and minutes have two digits, so 7 and 5 show as "7:05".
        assertEquals("7:05", text(R.id.on_Everyday_time_txt));
        click(R.id.off_everyday_at);
        act.onTimeSet(null, 22, 30, 0);
        assertEquals("22:30", text(R.id.off_Everyday_txt));
        click(R.id.on_switch_Everyday);
        assertEquals("true", prefs.geton_switch_Everyday());
        // Enabling the daily rule copies the label's time into the stored on time and schedules
        // its alarm.
        assertEquals("7:05", prefs.geton_switch_time());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Compares minutes of the day: 7 * 60 + 5 = 425, whatever date the alarm falls on.
        assertEquals(7 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(LockScreenReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        // Firing the alarm applies the turn-on rule, because the master switch was enabled before
        // opening.
        assertEquals("on", prefs.getwifi_unable());
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void eachDailyRuleHasItsOwnAlarmAtTheNextTimeAndAppliesOnlyItself() {
        prefs.setserviceonoff(true);
        Calendar past = Calendar.getInstance();
        // An off time two minutes in the past forces that alarm onto the next day, e.g. now 10:00
        // gives 9:58 tomorrow, about 23 h 58 min ahead.
        past.add(Calendar.MINUTE, -2);
        // Same "H:mm" format the screen itself stores.
        String offTime = String.format("%d:%02d", past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        prefs.setoff_switch_time(offTime);
        open();
        click(R.id.on_switch_Everyday);
        click(R.id.off_switch_Everyday);
        assertEquals(offTime, prefs.getoff_switch_time());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each enabled daily rule gets its own alarm, so two rules give two.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The "on" extra in each alarm's intent tells which rule it belongs to.
            boolean on = shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("on", false);
            long ahead = alarm.getTriggerAtMs() - Calendar.getInstance().getTimeInMillis();
            // Every trigger must lie in the future but less than a day away.
            assertTrue(ahead > 0 && ahead < 24 * 3600 * 1000);
            alarms.fireAlarm(alarm);
            shadowOf(getMainLooper()).idle();
            assertEquals(on ? "on" : "off", prefs.getwifi_unable());
            assertNotNull(shadowOf(app).getNextStartedActivity());
            // Exactly one panel start per alarm: the second read of the queue must be empty.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void lowBatteryStoresThePickedLevelAndALaterPickTurnsItOff() {
        open();
        Spinner spinner = act.findViewById(R.id.spinner);
        // The spinner lists 30 levels.
        assertEquals(30, spinner.getCount());
        click(R.id.off_switch_battery_low);
        // Enabling with the spinner untouched stores level 10.
        assertEquals("true_10", prefs.getoff_switch_battery_low());
        spinner.setSelection(14);
        shadowOf(getMainLooper()).idle();
        assertEquals("15 %", text(R.id.off_law_battery_txt));
        // Picking a new level shows it ("15 %" at position 14) and also switches the rule off
        // until it is enabled again.
        assertEquals("false", prefs.getoff_switch_battery_low());
        assertEquals(R.drawable.off, image(R.id.off_switch_battery_low));
        click(R.id.off_switch_battery_low);
        assertEquals("true_15", prefs.getoff_switch_battery_low());
        open();
        // The stored "true_15" maps back to position 14 on reopen.
        assertEquals(14, ((Spinner) act.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("true_15", prefs.getoff_switch_battery_low());
    }

    @Test
    public void appLaunchSwitchAsksUsageAccessThenOpensTheEmptyListThenToggles() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        open();
        click(R.id.on_switch_app_lunched);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button sends the user to the system usage-access screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Set explicitly so the test can see the off switch clear this static flag; as a static,
        // it would otherwise carry over between tests in the same JVM.
        SettingsActivity.app_for_on = true;
        click(R.id.off_switch_app_lunched);
        // With access granted but no app stored for the off rule, the switch opens the app list
        // instead of enabling.
        assertEquals(AppListActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SettingsActivity.app_for_on);
        // Opening the list leaves the rule disabled.
        assertFalse(prefs.getoff_app_lunch());
        new DBHelper(app).addDataItem_OFF("com.example.mail", "on");
        // Once an app is stored for the off rule, the same click enables it and starts the
        // listener service.
        click(R.id.off_switch_app_lunched);
        assertTrue(prefs.getoff_app_lunch());
        assertEquals(R.drawable.on, image(R.id.off_switch_app_lunched));
        assertEquals(NotificationListener.class.getName(), nextService(true));
        click(R.id.off_switch_app_lunched);
        assertFalse(prefs.getoff_app_lunch());
    }
}
